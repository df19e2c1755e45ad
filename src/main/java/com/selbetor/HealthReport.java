/*
 * Loads a week of health readings for the signed-in user and draws them on four charts: blood
 * pressure (daily min and max), fasting sugar, after-meal sugar and weight. onActivityCreated
 * reads the user and the chart views from the host activity, then starts four worker threads. Each
 * thread POSTs the user id, stores the response body in its own static string and posts a message
 * whose what code, 0 to 3, names the series. The handler parses that series' "result" array into a
 * seven-slot array and passes it to its chart. The threads may finish in any order.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbetor.dm.User;
import com.selbetor.util.GetUrl;
import com.selbetor.widget.GridChart;
import com.selbetor.widget.PressureGridChart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class HealthReport extends Fragment {

	/**
	 * Holds the id sent with every request. It is read in onActivityCreated before any thread
	 * starts, because the Get methods read it on the worker threads.
	 */
	private User user;
    private MainActivity context;
	/**
	 * Each series array has seven slots, filled in the order of the "result" array. A shorter
	 * response leaves the trailing slots null, and they are passed to the chart as they are.
	 */
	private String[] pressureMinVaules;
	private String[] pressureMaxVaules;
	private String[] sugarVaules;
	private String[] sugarValuesAfter;
	private String[] weightVaules;
	private PressureGridChart bloodPressure;
	private GridChart sugarChartBefore;
	private GridChart sugarChartAfter;
	private GridChart weightChart;
	/**
	 * These results are static, so they outlive the fragment and are shared by every instance; each
	 * request clears its own first, so a failed request leaves it null.
	 */
	private static String JSONResultPressure;
	private static String JSONResultSugarBefore;
	private static String JSONResultSugarAfter;
	private static String JSONResultWeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.health_report, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arrays are allocated before the threads start, so each bind step has somewhere to
		// write when its message arrives.
		pressureMinVaules = new String[7];
		pressureMaxVaules = new String[7];
		sugarVaules = new String[7];
		sugarValuesAfter = new String[7];
		weightVaules = new String[7];

		// The cast means this fragment can only be hosted by MainActivity; any other host throws
		// ClassCastException here.
		context = (MainActivity) getActivity();
        user = context.getUserInfo();

		// The charts must be looked up before connectServerGetData runs, because the handler
		// writes to these fields as soon as a message arrives.
		bloodPressure = (PressureGridChart) context.findViewById(R.id.health_report_press_chart);
		sugarChartBefore = (GridChart) context.findViewById(R.id.health_report_sugar_before_chart);
		sugarChartAfter = (GridChart) context.findViewById(R.id.health_report_sugar_after_chart);
		weightChart = (GridChart) context.findViewById(R.id.health_report_weight_chart);

		connectServerGetData();
	}

	private void connectServerGetData() {

		// Each series gets its own thread. The what code set below must match the handler case
		// that reads the same static result and fills the same chart.
		new Thread() {
			public void run() {
				try {
					GetBloodPressureeData();
				} catch (IOException e) {
					e.printStackTrace();
				}				
				// The message is sent even when the request failed, so the bind step may receive a
				// null static result and must cope with it.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}.start();

		new Thread() {
			public void run() {
				try {
					GetSugarBeforeData();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
		
		new Thread() {
			public void run() {
				try {
					GetSugarAfterData();
				} catch (IOException e) {
					e.printStackTrace();
				}				
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}.start();
		
		new Thread() {
			public void run() {
				try {
					GetWeightData();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
	 * parsing and the chart updates run there, not on the worker threads. The handler takes each
	 * result from the static field when the message arrives, not from the message.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				BindBloodPressureValue(JSONResultPressure);
				break;
			case 1:
				BindSugarBeforeValue(JSONResultSugarBefore);
				break;
			case 2:
				BindSugarAfterValue(JSONResultSugarAfter);
				break;
			case 3:
				BindWeightValue(JSONResultWeight);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取血压数据(每天最高,最低血压值)
	 * @throws IOException
	 */
	private void GetBloodPressureeData() throws IOException {
		JSONResultPressure = null;
		String userID = String.valueOf(user.getUserId());
		String httpUrl = GetUrl.Report_GetBP_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The form body has a single UTF-8 encoded field, userID.
		params.add(new BasicNameValuePair("userID", userID));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// The body is stored only on status 200. Any other status leaves the field null, and
			// the bind step then receives null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResultPressure = EntityUtils.toString(httpResponse.getEntity());
				Log.d("ROWAN", "JSONResultPressure =" + JSONResultPressure);
			}
		} catch (Exception e) {
			// Because this catches Exception, I/O failures from setEntity, execute and toString
			// all end here. None of them reaches the IOException catch in the calling thread.
			Log.e("error:", e.toString());
		}
	}

	/**
	 * Expects a "result" array with "min" and "max" per entry. Only the first seven entries fit
	 * the arrays; an eighth throws ArrayIndexOutOfBoundsException, which the catch does not
	 * handle. A null input, or a missing "result" key, is caught and logged, and the
	 * chart is then left unchanged.
	 */
	private void BindBloodPressureValue(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			// getString returns the "result" value as JSON text whether the server sent an array
			// or a string holding an array, and JSONArray re-parses it either way.
			JSONArray aNews = new JSONArray(jsonObject.getString("result"));
			for (int i = 0; i < aNews.length(); i++) {
				// For example, [{"min":"70","max":"120"}] puts "70" in pressureMinVaules[0] and
				// "120" in pressureMaxVaules[0].
				pressureMinVaules[i] = aNews.getJSONObject(i).getString("min");
				pressureMaxVaules[i] = aNews.getJSONObject(i).getString("max");
			}
			// The chart is updated only after the whole loop succeeds. A parse error part-way
			// leaves some array slots filled, but the chart is not touched.
			updateBloodPressureValue();
		} catch (JSONException | NullPointerException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	private void updateBloodPressureValue() {
		String[] values = context.getResources().getStringArray(
				R.array.grid_chart_pressure_value);
		// The max series goes in together with the label strings from resources. The min series is
		// added afterwards through setResultValuesBlue, with the same 200 argument.
		bloodPressure.setResultValues(pressureMaxVaules, 200, values);
		bloodPressure.setResultValuesBlue(pressureMinVaules, 200);
	}
	
	/**
	 * 获取空腹血糖数据
	 * @throws IOException
	 */
	private void GetSugarBeforeData() throws IOException {
		JSONResultSugarBefore = null;
		String userID = String.valueOf(user.getUserId());
		//1:代表血糖饭前，0:代表血糖饭后
		String isGLUAC = "1";
		String httpUrl = GetUrl.Report_GetBG_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userID", userID));
		params.add(new BasicNameValuePair("isGLUAC", isGLUAC));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResultSugarBefore = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d("ROWAN", "JSONResultSugarBefore =" + JSONResultSugarBefore);
			} 
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}

	private void BindSugarBeforeValue(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			JSONArray aNews = new JSONArray(jsonObject.getString("result"));
			for (int i = 0; i < aNews.length(); i++) {
				// Sugar entries are read from the "value" key, not "min" and "max".
				sugarVaules[i] = aNews.getJSONObject(i).getString("value");
			}
			updateSugarCharBeforeValue();
		} catch (JSONException | NullPointerException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	private void updateSugarCharBeforeValue() {
		String[] values = context.getResources().getStringArray(
				R.array.grid_chart_sugar_value);
		// Both sugar charts are given 20 here, where the pressure and weight charts are given 200.
		sugarChartBefore.setResultValues(sugarVaules, 20, values);
	}
	
	/**
	 * 获取餐后血糖数据
	 * @throws IOException
	 */
	private void GetSugarAfterData() throws IOException {
		JSONResultSugarAfter = null;
		String userID = String.valueOf(user.getUserId());
		//1:代表血糖饭前，0:代表血糖饭后
		String isGLUAC = "0";
		String httpUrl = GetUrl.Report_GetBG_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userID", userID));
		params.add(new BasicNameValuePair("isGLUAC", isGLUAC));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResultSugarAfter = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d("ROWAN", "JSONResultSugarAfter =" + JSONResultSugarAfter);
			} 
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}

	private void BindSugarAfterValue(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			JSONArray aNews = new JSONArray(jsonObject.getString("result"));
			for (int i = 0; i < aNews.length(); i++) {
				sugarValuesAfter[i] = aNews.getJSONObject(i).getString("value");
			}
			updateSugarCharAfterValue();
		} catch (JSONException | NullPointerException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	private void updateSugarCharAfterValue() {
		String[] values = context.getResources().getStringArray(
				R.array.grid_chart_sugar_value);
		// The after-meal chart uses the same label resource as the fasting chart.
		sugarChartAfter.setResultValues(sugarValuesAfter, 20, values);
	}
	
	/**
	 * 获取体重数据
	 * @throws IOException
	 */
	private void GetWeightData() throws IOException {
		JSONResultWeight = null;
		String userID = String.valueOf(user.getUserId());
		String httpUrl = GetUrl.Report_GetWeight_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userID", userID));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResultWeight = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d("ROWAN", "JSONResultWeight =" + JSONResultWeight);
			} 
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}

	private void BindWeightValue(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			JSONArray aNews = new JSONArray(jsonObject.getString("result"));
			for (int i = 0; i < aNews.length(); i++) {
				// Weight entries are read from the "weight" key.
				weightVaules[i] = aNews.getJSONObject(i).getString("weight");
			}
			updateWeightValue();
		} catch (JSONException | NullPointerException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	private void updateWeightValue() {
		String[] values = context.getResources().getStringArray(
				R.array.grid_chart_weight_value);
		weightChart.setResultValues(weightVaules, 200, values);
	}
}
