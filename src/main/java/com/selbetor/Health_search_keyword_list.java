/*
 * Shows search results for one keyword as a tappable list. onActivityCreated wires the views,
 * shows the progress bar and calls ConnService. ConnService's worker thread posts the keyword to
 * an endpoint picked by classify and passes the raw JSON reply to the main thread through handler.
 * BindList turns the reply's "result" array into list items, and updateListViewData shows them,
 * hides the progress bar and opens a food or sport detail screen on tap. The two-argument
 * constructor supplies keyword and classify; the empty one leaves classify at 0, which selects no
 * endpoint.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.adapter.Adapter_Health_search_food_item;
import com.selbetor.dm.DM_HealthSearchList;
import com.selbetor.util.GetUrl;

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

@SuppressLint("ValidFragment")
public class Health_search_keyword_list extends Fragment {
	/**
	 * Values for classify. Only FOOD and SPORT select an endpoint and a detail screen; DISEACE is
	 * matched nowhere in this class.
	 */
	private static final int DISEACE = 0x1;
	private static final int FOOD = 0x2;
	private static final int SPORT = 0x3;
	/**
	 * Static, so it is shared by every instance of this class; the worker thread fills it under the
	 * class lock and hands it to the handler in the message.
	 */
	private static String JSONResult;
	private MainActivity context;

	private String keyword;
	private int classify;
	private ListView mFoodListView;

	private String urlAPI;
	private static final int NET_ERROR = -100;
	/**
	 * Filled by BindList and read again on item clicks, so adapter positions index straight into
	 * it.
	 */
	private List<DM_HealthSearchList> mFoodList;
	private ProgressBar mProgress;
	public Health_search_keyword_list() {
	};

	/**
	 * screen is stored as classify and must be FOOD or SPORT for a request to be built and for
	 * taps to navigate.
	 */
	public Health_search_keyword_list(String keyword, int screen) {
		this.keyword = keyword;
		classify = screen;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. A null payload means no 200
	 * reply arrived, so the spinner is hidden here and a network-error dialog opens; otherwise
	 * BindList hides the spinner once the list is set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The string comes from the message, not the static field, so a later fetch that
			// resets the field cannot change what is bound here.
			String JSONResult = (String) msg.obj;
			if (JSONResult == null) {
				mProgress.setVisibility(View.GONE);
				openDialog(NET_ERROR);
			} else {

				BindList(JSONResult);
			}
		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.health_search_list, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity activity = (MainActivity) getActivity();
		context = activity;
		mProgress = (ProgressBar)context.findViewById(R.id.progressbar);
		mProgress.setVisibility(View.VISIBLE);

		TextView titleTx = (TextView) context
				.findViewById(R.id.health_search_list_title);
		String title = getString(R.string.health_search_result_title);

		titleTx.setText(title);

		MobclickAgent.openActivityDurationTrack(false);

		// 返回按钮
		Button bBack = (Button) activity.findViewById(R.id.b_back);

		bBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();

				activity.switchContentHome();
			}

		});
		mFoodListView = (ListView) context
				.findViewById(R.id.health_search_food_list);
		ConnService();

	}

	/**
	 * 获取行为习惯
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Health_search_food_list");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Health_search_food_list");
	}

	private void ConnService() {
		new Thread() {
			public void run() {
				// The class lock keeps fetches from different instances from interleaving their
				// reset, fill and send on the shared static field.
				synchronized (Health_search_keyword_list.class) {
					// Reset first so that a failed or non-200 request sends null and the handler
					// reports a network error.
					JSONResult = null;
					try {
						InitThisView();
					} catch (IOException e) {
						e.printStackTrace();
					}
					handler.obtainMessage(0, JSONResult).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * 初始化信息
	 * 
	 * @throws IOException
	 */

	private void InitThisView() throws IOException {
		HttpPost httpRequest = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only FOOD and SPORT build a request; in both cases the keyword is sent as the same form
		// field.
		switch (classify) {
		case FOOD:
			urlAPI = GetUrl.GetHealthSearch_keyword_food_Url();

			httpRequest = new HttpPost(urlAPI);
			break;
		case SPORT:
			urlAPI = GetUrl.GetHealthSearch_keyword_Url();
			httpRequest = new HttpPost(urlAPI);
			break;
		default:
			break;
		}
		params.add(new BasicNameValuePair("keyword", keyword));

		// 请求接口,传递keyword参数，获得data信息

		try {
			// The form body is URL-encoded as UTF-8, so non-ASCII keywords are sent intact.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); // 设置编码方式
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);

			// 响应码是否为200
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity()); // 接收返回的字符串
			}
		} catch (Exception e) {

		}

	}

	/**
	 * 绑定列表
	 * 
	 * @param strJSON
	 */
	private void BindList(String strJSON) {
		try {
			Log.d("SIMMON", "BindList  1");
			mFoodList = new ArrayList<DM_HealthSearchList>();

			// 返回数组
			JSONObject jsonObject = new JSONObject(strJSON);
			// The "result" value is read as a string and parsed again as an array. Each element
			// needs ID, name and energy; if one is missing, getString throws and only a log line
			// is written.
			JSONArray aNews = new JSONArray(jsonObject.getString("result"));
			for (int i = 0; i < aNews.length(); i++) {
				DM_HealthSearchList mFood = new DM_HealthSearchList();
				mFood.setID(aNews.getJSONObject(i).getString("ID"));
				mFood.setTitle(aNews.getJSONObject(i).getString("name"));
				mFood.setenergy(aNews.getJSONObject(i).getString("energy"));
				Log.d("SIMMON",
						" NAME="
								+ aNews.getJSONObject(i).getString("name"));
				mFoodList.add(mFood);
			}
			Log.d("SIMMON", "BindList aNews.length()= " + aNews.length());
			updateListViewData(mFoodList);

		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}


	private void updateListViewData(List<DM_HealthSearchList> datas) {
		// Hides the spinner shown in onActivityCreated now that data has arrived.
		mProgress.setVisibility(View.GONE);
		Adapter_Health_search_food_item adapter = new Adapter_Health_search_food_item(
				context, datas);

		mFoodListView.setAdapter(adapter);
		mFoodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// classify picks the detail screen, and the tapped item's DM_HealthSearchList goes
				// to its constructor.
				switch (classify) {
				case FOOD:
					Health_search_food_descrip mNextScreen = new Health_search_food_descrip(
							mFoodList.get(pos));
					context.switchContent(mNextScreen);
					break;
				case SPORT:
					Health_search_sport_descrip mNextScreen3 = new Health_search_sport_descrip(
							mFoodList.get(pos));
					context.switchContent(mNextScreen3);
					break;
				default:
					break;

				}

			}

		});
	}

	/**
	 * Error codes such as NET_ERROR are handed to the activity, which shows the dialog.
	 */
	private void openDialog(int result) {
		context.openDialogBt(result);
	}

}
