/*
 * Shows one sport item of a day plan and lets the user mark it done, switch its reminder on or
 * off, and change the reminder time. onActivityCreated binds the views and starts loading the
 * sport details. Each server call runs on its own thread while holding the class lock, stores the
 * response body in the static JSONResult and posts it to handler with a request code: 0 for
 * details, 1 for remind state, 2 for remind time and 4 for the done flag. The handler runs on the
 * main thread and drops results once the fragment is detached. It shows a network error for a null
 * body and otherwise passes the body to the matching parser, which changes views or fields only
 * when the server's "result" is "1".
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selbetor.dm.DM_HealthSearchSportInfo;
import com.selbetor.dm.DM_PlanDay_new;
import com.selbetor.util.GetUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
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
public class plan_day_info_sport_descrip extends Fragment {

	private MainActivity context;
	private TextView nameTv;
	private TextView suitTV;
	private TextView levelTv;
	private TextView energyTv;
	private TextView timeTv;
	private TextView descript_sport;
	/**
	 * Filled by BindList from the sport details response; the one instance is reused, so later
	 * array entries overwrite earlier ones.
	 */
	private DM_HealthSearchSportInfo mSportInfo;
	/**
	 * Shared by the worker threads of all instances. Each holds the class lock while it clears this
	 * slot, makes its request and hands the body to the handler in its message.
	 */
	private static String JSONResult;
	/**
	 * Error code passed to the activity's dialog when a request yields no body or the server does
	 * not answer "1".
	 */
	private static final int NET_ERROR = -100;

	/**
	 * Sport ID sent with the details request; ID is the plan item's ID, sent with the done,
	 * remind-state and remind-time requests.
	 */
	private String mSportID;
	private String ID;
	private DM_PlanDay_new mPlan;
	private CheckBox mRemindCB;
	private boolean isCompleted = false;
	private String state = "0";
	private ImageButton mRemindTimeSet;
	private TextView mRemindTime;
	private AlertDialog mDialog;
	/**
	 * Time picked in the dialog, kept here so the worker thread can post it and the label can show
	 * it once the server accepts it.
	 */
	private String mRemindTimeNew;
	/**
	 * Plan day compared with today's day in the done-flag click handler, where Monday is 1 and
	 * Sunday is 7.
	 */
	private int weekday;

	/**
	 * Leaves mPlan null; onActivityCreated reads mPlan, so the fragment is expected to be built
	 * with the two-argument constructor.
	 */
	public plan_day_info_sport_descrip() {

	}

	public plan_day_info_sport_descrip(DM_PlanDay_new item, int weekday) {
		mPlan = item;
		mSportID = mPlan.getcontentIDs();
		ID = mPlan.getID();
		// The remind state posted to the server; the remind checkbox overwrites it with "1" or "0".
		state = mPlan.getisRemind();
		// Any completion value other than "0" counts as done.
		if (mPlan.getisCompleted().equals("0")) {
			isCompleted = false;
		} else {
			isCompleted = true;
		}
		this.weekday = weekday;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.plan_day_info_sport_descrip, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final MainActivity activity = (MainActivity) getActivity();
		context = activity;
		mSportInfo = new DM_HealthSearchSportInfo();
		nameTv = (TextView) context.findViewById(R.id.sport_name);
		energyTv = (TextView) context.findViewById(R.id.sport_energy);
		levelTv = (TextView) context.findViewById(R.id.sport_level_tv);
		timeTv = (TextView) context.findViewById(R.id.sport_time);
		descript_sport = (TextView) context.findViewById(R.id.sport_instruct);

		// The details arrive later through the handler on the main thread, so starting the load
		// before the remaining views are wired does not race with the setup below.
		ConnService();
		TextView title = (TextView) activity.findViewById(R.id.header_title);
		String titlename = activity.getString(R.string.play_day_info);
		title.setText(titlename);
		Button bBack = (Button) activity.findViewById(R.id.header_bBack);
		bBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.switchContentHome();

			}
		});
		TextView mDoFlag = (TextView) activity.findViewById(R.id.sport_do_flag);
		mDoFlag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String result;
				if (isCompleted) {
					result = getString(R.string.play_day_info_do_flag_fail);
					context.openDialogTitle("\u63d0\u793a", result, "\u786e\u5b9a");
				} else {
					Calendar ca = Calendar.getInstance();
					// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7; Sunday is moved to 8 so
					// that subtracting one gives Monday 1 to Sunday 7. Wednesday gives 4, then 3;
					// Sunday gives 1, then 8, then 7.
					String strDate = String.valueOf(ca.get(Calendar.DAY_OF_WEEK));
					int mWayValue = Integer.valueOf(strDate);
					Log.d("SIMMON", "  mWayValue=" + mWayValue);
					Log.d("SIMMON", "  weekday=" + weekday);
					if (mWayValue == 1) {
						mWayValue = 8;
					}
					if ((mWayValue-1) == weekday) {
						connectServierDoFlagData();
					} else {
						result = getString(R.string.play_day_info_do_flag_error_time);
						context.openDialogTitle("\u63d0\u793a", result, "\u786e\u5b9a");
					}
				}
			}
		});
		
		mRemindCB = (CheckBox) activity.findViewById(R.id.remind_time_cb);
		// Sets the box from the plan's remind state before the listener is attached, so this first
		// check posts nothing to the server.
		updateCheckBoxState();
		mRemindCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean stateB) {
				Log.d("SIMMON", "stateB=" + stateB);
				// Each user toggle posts the new state; on success UpdateRemind calls
				// updateCheckBoxState, which finds the box already matching and so does not fire
				// this listener again.
				if (stateB) {
					state = "1";
				} else {
					state = "0";
				}
				connectServierUpdateData();
			}
		});
		mRemindTime = (TextView) activity.findViewById(R.id.remind_time_tv);
		String time = mPlan.getRemindTime();
		mRemindTime.setText(time);
		mRemindTimeSet = (ImageButton) activity.findViewById(R.id.remind_time_bt);
		mRemindTimeSet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openSetTimeDialog();
			}
		});
	}

	private void ConnService() {

		new Thread() {
			public void run() {
				// The class lock serialises the request threads of every instance, so one thread's
				// clearing, request and read of the static JSONResult are not interleaved with
				// another's.
				synchronized (plan_day_info_sport_descrip.class) {
					JSONResult = null;
					try {
						InitThisView();
					} catch (IOException e) {
						e.printStackTrace();
					}

					Message msg = new Message();
					msg.what = 0;
					// The body is copied into the message while the lock is held, so a later
					// thread clearing JSONResult does not change what the handler receives.
					msg.obj = JSONResult;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	private void connectServierUpdateData() {

		new Thread() {
			public void run() {
				synchronized (plan_day_info_sport_descrip.class) {
					JSONResult = null;
					try {
						UpdateRemindState();
					} catch (IOException e) {
						e.printStackTrace();
					}

					Message msg = new Message();
					msg.what = 1;
					msg.obj = JSONResult;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	private void connectServierDoFlagData() {
		new Thread() {
			public void run() {
				synchronized (plan_day_info_sport_descrip.class) {
					JSONResult = null;
					try {
						doFlagForInfo();
					} catch (IOException e) {
						e.printStackTrace();
					}

					Message msg = new Message();
					msg.what = 4;
					msg.obj = JSONResult;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Posts the plan item ID; only a 200 response sets JSONResult, so any other status or an
	 * exception leaves it null and the handler shows NET_ERROR.
	 */
	private void doFlagForInfo() throws IOException {
		String httpUrl = GetUrl.Plan_CompleteItem_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ID", ID));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "  JSONResult= " + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}
	
	/**
	 * Marks the item done locally only when the server answers "1", so a later click on the done
	 * label shows the already-done message instead of posting again. A body that is not JSON or
	 * lacks a "result" key is only logged.
	 */
	private void UpdateDoFlagView(String strJSON) {
		try{
			JSONObject jsonObject = new JSONObject(strJSON);
			String resultState = jsonObject.getString("result");
			if (resultState.equals("1")) {
				isCompleted = true;
				String dialog = getString(R.string.play_day_info_do_flag_sucess);
				context.openDialog(dialog, "\u597d\u7684");
			} else {
				context.openDialogBt(NET_ERROR);
			}
		} catch (JSONException e) {
			 Log.e("JSON Error: ", e.toString());
		}
	}
	
	/**
	 * Runs on the worker thread and reads state when the request is built, so it sends the value
	 * the checkbox listener set just before.
	 */
	private void UpdateRemindState() throws IOException {
		String httpUrl = GetUrl.Plan_UpdateRemindState_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Log.d("SIMMON", "  itemID= " + ID);
		params.add(new BasicNameValuePair("id", ID));
		params.add(new BasicNameValuePair("state", state));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "Plan_Day2  JSONResult=" + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}
	
	private void UpdateRemind(String strJSON) {
		try{
			JSONObject jsonObject = new JSONObject(strJSON);
			// This local holds the server's answer and hides the state field, which keeps the
			// value just posted.
			String state = jsonObject.getString("result");
			if (state.equals("1")) {
				updateCheckBoxState();
			} else {
				context.openDialogBt(NET_ERROR);
			}
		} catch (JSONException e) {
			 Log.e("JSON Error: ", e.toString());
		}
	}
	
	/**
	 * As with the other requests, a non-200 status or any exception leaves JSONResult null, which
	 * the handler turns into NET_ERROR.
	 */
	private void InitThisView() throws IOException {

		String urlAPI = GetUrl.GetHealthSearch_SportInfo_Url();
		HttpPost httpRequest = new HttpPost(urlAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ID", mSportID));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
		}
	}

	// Dispatches the server response to the matching update method by request type
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Results that arrive after the fragment is detached are dropped, since the parsers
			// call getString and the activity's dialogs.
			if (!isAdded()) {
				return;
			}
			String JSONResult = (String) msg.obj;
			if (JSONResult == null) {
				openDialog(NET_ERROR);
			} else {

				switch (msg.what) {
				case 0:
					BindList(JSONResult);
					break;
				case 1:
					UpdateRemind(JSONResult);
					break;
				case 2:
					UpdateRemindTime(JSONResult);
					break;
				case 4:
					UpdateDoFlagView(JSONResult);
					break;
				default:
					break;
				}
			}
		}
	};

	private void BindList(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			// "result" holds the array as a string, so it is read with getString and parsed again.
			// With several entries the last one is shown; with none, the views get the fields of
			// the fresh, unfilled object.
			JSONArray aNews = new JSONArray(jsonObject.getString("result"));
			for (int i = 0; i < aNews.length(); i++) {
				mSportInfo
						.setName(aNews.getJSONObject(i).getString(
								"name"));
				mSportInfo.setEnergy(aNews.getJSONObject(i)
						.getString("energy"));
				mSportInfo.settime(aNews.getJSONObject(i)
						.getString("time"));
				String level = aNews.getJSONObject(i).getString(
						"level");
				mSportInfo.setlevel(level);
				String suit = aNews.getJSONObject(i).getString(
						"suit");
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

	private void updateViewData(DM_HealthSearchSportInfo data) {
		nameTv.setText(data.getName());
		// The energy and time values are shown with a unit string from resources appended.
		String energyValue = data.getEnergy()
				+ getString(R.string.health_search_sport_descript_energy);
		energyTv.setText(energyValue);
		levelTv.setText(data.getlevel());
		String time = data.gettime()
				+ getString(R.string.health_search_sport_descript_time);
		timeTv.setText(time);
		descript_sport.setText(data.getDescription());

	}

	private void openDialog(int result) {
		context.openDialogBt(result);
	}
	
	/**
	 * Any state other than "1" leaves the box unchecked.
	 */
	private void updateCheckBoxState(){
		if (state.equals("1")) {
			mRemindCB.setChecked(true);
		} else {
			mRemindCB.setChecked(false);
		}
	}
	
	private void openSetTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.set_time_dialog, null);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

		builder.setView(view);
		// 获取当前时间
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// 设置24小时制显示
		timePicker.setIs24HourView(true);
		// The picker is opened in 24-hour mode at the current time of the day.
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		TextView leftBt = (TextView) view.findViewById(R.id.dialog_self_left_bt);
		leftBt.setText("\u53d6\u6d88");
		leftBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mDialog is assigned below before show, so it is set by the time either button
				// can be clicked.
				mDialog.cancel();
			}
		});
		TextView rightBt = (TextView) view.findViewById(R.id.dialog_self_right_bt);
		rightBt.setText("\u786e\u5b9a");
		rightBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

		        StringBuffer sb = new StringBuffer();
		        // Hour and minute are appended as plain integers, so 9 and 5 give "9:5" and 14 and
		        // 30 give "14:30".
		        sb.append(timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute());
		        mRemindTimeNew = sb.toString();
		        // The label keeps the old time until the server accepts the new one and
		        // updateRemindTimeView runs.
		        connectServierUpdateRemindTime();
				mDialog.dismiss();
			}
		});
		mDialog = builder.create();
		mDialog.show();
	}
	
	private void connectServierUpdateRemindTime() {
		new Thread() {
			public void run() {
				synchronized (plan_day_info_sport_descrip.class) {
					JSONResult = null;
					try {
						UpdateRemindTime();
					} catch (IOException e) {
						e.printStackTrace();
					}

					Message msg = new Message();
					msg.what = 2;
					msg.obj = JSONResult;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void UpdateRemindTime() throws IOException {
		String httpUrl = GetUrl.Plan_UpdateRemindTime_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", ID));
		params.add(new BasicNameValuePair("time", mRemindTimeNew));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "  JSONResult= " + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}
	
	/**
	 * Changes the label only on "1"; on failure mRemindTimeNew keeps the rejected value while the
	 * label still shows the previous time.
	 */
	private void UpdateRemindTime(String strJSON) {
		try{
			JSONObject jsonObject = new JSONObject(strJSON);
			String state = jsonObject.getString("result");
			if (state.equals("1")) {
				updateRemindTimeView();
			} else {
				context.openDialogBt(NET_ERROR);
			}
		} catch (JSONException e) {
			 Log.e("JSON Error: ", e.toString());
		}
	}
	
	private void updateRemindTimeView(){
		mRemindTime.setText(mRemindTimeNew);
	}

}
