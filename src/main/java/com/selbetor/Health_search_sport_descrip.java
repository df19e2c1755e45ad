/*
 * Shows the details of one sport picked from a search list and lets the user switch to a recording
 * panel with four selectable time slots. onActivityCreated looks up the text views, starts
 * ConnService, and wires the back button, the record toggle and the slot buttons. The worker
 * thread posts the item's ID and hands the JSON reply to handler. BindList then copies the fields
 * of the "result" array into mSportInfo, and updateViewData writes them into the views.
 * mDisplaySportInfo records which panel is shown; the back button uses it to return to the info
 * panel before leaving the screen.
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
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.dm.DM_HealthSearchList;
import com.selbetor.dm.DM_HealthSearchSportInfo;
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
public class Health_search_sport_descrip extends Fragment {
	private static final int NET_ERROR = -100;

	/**
	 * Indices into foodTime. They match the order in which onActivityCreated adds the slot views,
	 * and setFoodTime uses them to choose edge or middle backgrounds.
	 */
	private static final int FOOD_ZAO = 0;
	private static final int FOOD_ZHONG = 1;
	private static final int FOOD_WAN = 2;
	private static final int FOOD_JIACAN = 3;
	/**
	 * Static, so it is shared by every instance of this class; the worker thread fills it under the
	 * class lock and hands it to the handler in the message.
	 */
	private static String JSONResult;
	private MainActivity context;
	/**
	 * The item tapped in the list. Its ID is the only request parameter, so the one-argument
	 * constructor must be used; the empty one leaves this null.
	 */
	private DM_HealthSearchList mFood;

	private DM_HealthSearchSportInfo mSportInfo;
	private TextView nameTv;
	private TextView energyTv;
	private TextView suitTV;
	private TextView levelTv;
	private TextView timeTv;
	private TextView descript_sport;
	private View mSportInfoView;
	private View mSportRecordView;
	/**
	 * True while the info panel is visible, false while the record panel is.
	 */
	private boolean mDisplaySportInfo = true;
	private TextView mSportRecordTx;
	/**
	 * Index of the highlighted slot. It starts at 0, so the first slot counts as selected before
	 * any tap.
	 */
	private int mFoodTime = 0;
	private List<TextView> foodTime;

	public Health_search_sport_descrip(DM_HealthSearchList mFoodDescrip) {
		mFood = mFoodDescrip;
	};

	public Health_search_sport_descrip() {

	}

	/**
	 * Bound to the looper of the thread that builds the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Returns early if the fragment is no longer attached, since getString in
			// updateViewData needs an attached fragment.
			if (!isAdded()) {
				return;
			}
			super.handleMessage(msg);
			String JSONResult = (String) msg.obj;
			if (JSONResult == null) {
				openDialog(NET_ERROR);
			} else {

				BindList(JSONResult);
			}
		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.health_search_sport_descrip, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity activity = (MainActivity) getActivity();
		context = activity;
		mSportInfo = new DM_HealthSearchSportInfo();
		foodTime = new ArrayList<TextView>();
		nameTv = (TextView) context.findViewById(R.id.sport_name);
		energyTv = (TextView) context.findViewById(R.id.sport_energy);
		levelTv = (TextView) context.findViewById(R.id.sport_level_tv);
		timeTv = (TextView) context.findViewById(R.id.sport_time);
		descript_sport = (TextView) context.findViewById(R.id.sport_instruct);

		// The reply comes through the main message queue, so it cannot be bound before this method
		// returns and every view below has been found.
		ConnService();

		MobclickAgent.openActivityDurationTrack(false);

		// 返回按钮
		Button bBack = (Button) activity.findViewById(R.id.b_back);

		bBack.setOnClickListener(new View.OnClickListener() {

			// In the record panel, back returns to the info panel and restores the toggle's label
			// instead of leaving the screen.
			public void onClick(View v) {
				if (mDisplaySportInfo) {
					MainActivity activity = (MainActivity) getActivity();

					activity.switchContentHome();
				} else {
					mSportInfoView.setVisibility(View.VISIBLE);
					mSportRecordView.setVisibility(View.GONE);
					String ok = getString(R.string.health_search_food_descript_record);
					mSportRecordTx.setText(ok);

					mDisplaySportInfo = true;

				}

			}

		});

		mSportInfoView = context.findViewById(R.id.sport_descript);
		mSportRecordView = context.findViewById(R.id.sport_record);
		mSportRecordTx = (TextView) context
				.findViewById(R.id.health_search_sport_descrip_record);
		// Switches to the record panel and relabels the toggle; the flag set here tells the back
		// button to return to the info panel first.
		mSportRecordTx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSportInfoView.setVisibility(View.GONE);
				mSportRecordView.setVisibility(View.VISIBLE);
				String ok = getString(R.string.health_search_food_descript_ok);
				mSportRecordTx.setText(ok);

				mDisplaySportInfo = false;
			}

		});
		// Each slot view is added to foodTime right after its listener is set, keeping the list
		// order equal to the FOOD_* indices.
		TextView food_zao = (TextView) context.findViewById(R.id.food_zao);
		food_zao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setFoodTime(FOOD_ZAO);
			}

		});
		foodTime.add(food_zao);
		TextView food_zhong = (TextView) context.findViewById(R.id.food_zhong);
		food_zhong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setFoodTime(FOOD_ZHONG);
			}

		});
		foodTime.add(food_zhong);
		TextView food_wan = (TextView) context.findViewById(R.id.food_wan);
		food_wan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setFoodTime(FOOD_WAN);
			}

		});
		foodTime.add(food_wan);
		TextView food_jiacan = (TextView) context.findViewById(R.id.food_jiacan);
		food_jiacan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setFoodTime(FOOD_JIACAN);
			}

		});
		foodTime.add(food_jiacan);
	}

	 

	/**
	 * Moves the highlight from slot mFoodTime to slot index. The old slot gets blue text and an
	 * outlined background, the new slot white text and a solid one, each with a left-edge, middle
	 * or right-edge shape by position. Example: with slot 0 highlighted, tapping slot 2 gives slot
	 * 0 the left padded outline, gives slot 2 the solid middle shape and sets mFoodTime to 2.
	 * Tapping the slot that is already highlighted leaves it solid, because the new style is
	 * applied last.
	 */
	private void setFoodTime(int index) {
		int blueColor = context.getResources().getColor(R.color.text_color_blue_3);
		int whiteColor = context.getResources().getColor(R.color.white);
		foodTime.get(mFoodTime).setTextColor(blueColor);
		foodTime.get(index).setTextColor(whiteColor);

		switch (mFoodTime) {
		case FOOD_ZAO:
			foodTime.get(mFoodTime).setBackgroundResource(
					R.drawable.bg_blue_rectangle_left_padding);
			break;
		case FOOD_ZHONG:
		case FOOD_WAN:
			foodTime.get(mFoodTime).setBackgroundResource(
					R.drawable.bg_blue_rectangle);
			break;

		case FOOD_JIACAN:
			foodTime.get(mFoodTime).setBackgroundResource(
					R.drawable.bg_blue_rectangle_right_padding);

			break;
		default:
			break;
		}
		switch (index) {
		case FOOD_ZAO:
			foodTime.get(index).setBackgroundResource(
					R.drawable.bg_blue_rectangle_left_solid);
			break;
		case FOOD_ZHONG:
		case FOOD_WAN:
			foodTime.get(index).setBackgroundResource(
					R.drawable.bg_blue_rectangle_solid);
			break;

		case FOOD_JIACAN:
			foodTime.get(index).setBackgroundResource(
					R.drawable.bg_blue_rectangle_right_solid);
			break;
		default:
			break;
		}
		mFoodTime = index;

	}

	/**
	 * 获取行为习惯
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Health_search_food_descrip");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Health_search_food_descrip");
	}

	private void ConnService() {
		new Thread() {
			public void run() {
				// The class lock serializes fetches from separate instances that share the static
				// field.
				synchronized (Health_search_sport_descrip.class) {
					// Cleared first, so a failure or a non-200 status sends null and opens the
					// network-error dialog.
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
		String urlAPI = GetUrl.GetHealthSearch_SportInfo_Url();

		HttpPost httpRequest = new HttpPost(urlAPI);

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The item's ID is sent as a UTF-8 form field.
		params.add(new BasicNameValuePair("ID", mFood.getID()));

		// 请求接口,传递ID参数，获得data信息

		try {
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

			// 返回数组
			JSONObject jsonObject = new JSONObject(strJSON);
			JSONArray aNews = new JSONArray(jsonObject.getString("result"));
			// Every element overwrites the same mSportInfo, so with several entries the last one
			// is displayed. A missing key throws, and only a log line is written.
			for (int i = 0; i < aNews.length(); i++) {
				mSportInfo.setName(aNews.getJSONObject(i).getString("name"));
				mSportInfo.setEnergy(aNews.getJSONObject(i).getString("energy"));
				mSportInfo.settime(aNews.getJSONObject(i).getString("time"));

				String level = aNews.getJSONObject(i).getString("level");

				mSportInfo.setlevel(level);
				String suit = aNews.getJSONObject(i).getString("suit");
				mSportInfo.setsuit(suit);
				String descript = aNews.getJSONObject(i).getString(
						"description");
				mSportInfo.setDescription(descript);

			}
			updateViewData(mSportInfo);

		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	/**
	 * Energy and time get a unit string from resources appended; name, level and description are
	 * shown as received.
	 */
	private void updateViewData(DM_HealthSearchSportInfo data) {

		nameTv.setText(data.getName());

		String energyValue = data.getEnergy() + getString(R.string.health_search_sport_descript_energy);
		energyTv.setText(energyValue);
	
		levelTv.setText(data.getlevel());
		
		String time = data.gettime() + getString(R.string.health_search_sport_descript_time);
		timeTv.setText(time);
	
		descript_sport.setText(data.getDescription());

	}

	/**
	 * Error codes such as NET_ERROR are passed to the activity, which shows the dialog.
	 */
	private void openDialog(int result) {
		context.openDialogBt(result);
	}
}
