/*
 * Loads one day's plan item from a server and lets the user turn its reminder on or off, set the
 * reminder time, swap in another menu and mark it done. Each action starts a worker thread that
 * posts a form with itemID to a URL from GetUrl and stores the reply body in the static JSONResult
 * while holding the class lock. The thread then sends the body to handler with a code from 0 to 4.
 * The handler runs the parser for that code, and the parsers fill or patch planInfo and the
 * widgets. onActivityCreated must run first, because it binds the widgets that those parsers write
 * to.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.adapter.Adapter_PlanDay_info_new;
import com.selbetor.dm.DM_PlanDay_info_new;
import com.selbetor.util.GetUrl;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check that flags fragments with non-default constructors, because the item
 * data arrives through the three-argument constructor and not through fragment arguments.
 */
@SuppressLint("ValidFragment")
public class Plan_Day_info extends Fragment {
	/**
	 * Passed to the activity's openDialogBt whenever a request returns nothing or the server's
	 * result is not "1".
	 */
	private static final int NET_ERROR = -100;
	/**
	 * Set in onActivityCreated and used for view lookups, dialogs and navigation, so it is null
	 * before then.
	 */
	MainActivity activity;
	private DM_PlanDay_info_new planInfo;

	/**
	 * Plan item key sent with every request: as "ID" by the complete and change-menu requests, and
	 * as "id" by the others.
	 */
	private String itemID;
	/**
	 * Day of the plan, compared with today on a scale where Monday is 1 and Sunday is 7.
	 */
	private int weekday;
	/**
	 * Values are "1" for checked and "0" for unchecked; the state request sends this value and its
	 * success handler copies it into planInfo.
	 */
	private String state = "0";// 是否点击提醒
	/**
	 * While true, the done button only shows a message; it becomes true from the constructor or
	 * when the server confirms completion.
	 */
	private boolean isCompleted = false;// 当前日期是否已完成

	/* 定义控件 */
	private ListView lv_planDay;
	private ImageButton mRemindTimeSet;
	private TextView mCarbTV, mFatTV, mProteinTV, mCelluloseTV, mRemindTime,
			mChangeInfoTv;
	private CheckBox mRemindCB;
	private TextView mDoFlag;

	/**
	 * Kept in a field so that the dialog's own views can cancel or dismiss it.
	 */
	private AlertDialog mDialog;
	/**
	 * Written by the dialog's confirm view before the request thread starts, then read both by
	 * that request and by the success handler that copies it into planInfo.
	 */
	private String mRemindTimeNew;
	private boolean mShowingRemind;// updateCheckBoxState is setting the box

	/**
	 * Empty constructor for the framework; with it, itemID stays null, weekday is 0 and
	 * isCompleted is false.
	 */
	public Plan_Day_info() {

	}

	/**
	 * The state argument only decides isCompleted: "0" means not done and any other value means
	 * done. It leaves the reminder field state at "0", and a null argument throws
	 * NullPointerException.
	 */
	public Plan_Day_info(String ID, String state, int weekday) {
		this.itemID = ID;
		if (state.equals("0")) {
			isCompleted = false;
		} else {
			isCompleted = true;
		}
		this.weekday = weekday;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The widgets in this layout are looked up later through the activity, in
		// onActivityCreated.
		View view = inflater.inflate(R.layout.plan_day_info, null);
		return view;
	}

	/**
	 * Activity创建时完成界面初始化设置
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be MainActivity; the header title and back button below
		// are found in that activity's layout.
		activity = (MainActivity) getActivity();
		// Turns off the analytics agent's automatic per-activity duration tracking, leaving page
		// timing to the calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		/* 绑定顶部标题和按钮 */
		TextView title = (TextView) activity.findViewById(R.id.header_title);
		String titlename = activity.getString(R.string.play_day_info);
		title.setText(titlename);
		Button bBack = (Button) activity.findViewById(R.id.header_bBack);
		bBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the home content by asking the activity to switch.
				activity.switchContentHome();
			}
		});

		/* 绑定控件 */
		lv_planDay = (ListView) activity.findViewById(R.id.play_day_info_list);
		mCarbTV = (TextView) activity
				.findViewById(R.id.food_carbohydrate_value);
		mFatTV = (TextView) activity.findViewById(R.id.food_fat_value);
		mProteinTV = (TextView) activity.findViewById(R.id.food_protein_value);
		mCelluloseTV = (TextView) activity
				.findViewById(R.id.food_cellulose_value);
		mRemindCB = (CheckBox) activity.findViewById(R.id.remind_time_cb);
		mRemindCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean stateB) {
						Log.d("SIMMON", "stateB=" + stateB);
						// Returning here keeps the setChecked calls made by updateCheckBoxState
						// from being sent back to the server.
						if (mShowingRemind) {
							return;
						}
						if (stateB) {
							state = "1";
						} else {
							state = "0";
						}
						// A change made by updateCheckBoxState returned above, so only the user's
						// tap sends a state update.
						connectServierUpdateData();
					}
				});

		mRemindTime = (TextView) activity.findViewById(R.id.remind_time_tv);
		mRemindTimeSet = (ImageButton) activity
				.findViewById(R.id.remind_time_bt);
		mRemindTimeSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opening the picker changes nothing; a request is sent only from the dialog's
				// confirm view.
				openSetTimeDialog();
			}
		});
		mChangeInfoTv = (TextView) activity.findViewById(R.id.change_info_tv);
		mChangeInfoTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Asks the server for another menu; on success the handler reloads the whole
				// detail.
				connectServierChangeData();
			}
		});

		mDoFlag = (TextView) activity.findViewById(R.id.do_flag_tv);
		mDoFlag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String result;
				// A day that is already done only shows the fail message and sends nothing.
				if (isCompleted) {
					result = getString(R.string.play_day_info_do_flag_fail);
					activity.openDialogTitle("提示", result, "确定");
				} else {
					Calendar calendar = Calendar.getInstance();
					String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
					int mWayValue = Integer.valueOf(mWay);
					// 获取指定日期转换成星期几
					if (mWayValue == 1) { // 周日 需要特殊处理
						mWayValue = 8;
					}
					Log.d("SIMMON", "  mWayValue=" + mWayValue);
					Log.d("SIMMON", "  weekday=" + weekday);
					// Calendar numbers Sunday as 1 through Saturday as 7. After Sunday is moved to
					// 8, subtracting one gives Monday 1 through Sunday 7. On a Wednesday,
					// DAY_OF_WEEK is 4, so only weekday 3 passes; on a Sunday, only weekday 7
					// passes.
					if ((mWayValue - 1) == weekday) {
						// The completion request is sent only on the plan's own weekday; on other
						// days the user gets the wrong-time message.
						connectServierDoFlagData();
					} else {
						result = getString(R.string.play_day_info_do_flag_error_time);
						activity.openDialogTitle("提示", result, "确定");
					}
				}
			}
		});
		/* 绑定数据 */
		connectServierGetData();
	}

	/***
	 * 点击设置时间进行点击后动作
	 */
	private void openSetTimeDialog() {
		Context context = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog uses a custom layout whose left and right views act as cancel and confirm, so
		// no builder buttons are set.
		View view = View.inflate(context, R.layout.set_time_dialog, null);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);

		builder.setView(view);

		// The picker starts at the current time in 24-hour form.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		TextView leftBt = (TextView) view
				.findViewById(R.id.dialog_self_left_bt);
		leftBt.setText("取消");
		leftBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.cancel();
			}
		});

		TextView rightBt = (TextView) view
				.findViewById(R.id.dialog_self_right_bt);
		rightBt.setText("确定");
		rightBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hour and minute are appended as integers joined by a colon, so 21 and 30 give
				// "21:30".
				StringBuffer sb = new StringBuffer();
				sb.append(timePicker.getCurrentHour()).append(":")
						.append(timePicker.getCurrentMinute());
				mRemindTimeNew = sb.toString();
				connectServierUpdateRemindTime();
				// The dialog closes at once; the label changes only when the handler receives a
				// confirming reply.
				mDialog.dismiss();
			}
		});
		// mDialog is assigned before show, so the listeners above find it set when tapped.
		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * 注册线程建立连接，并进行提取数据显示
	 */
	private void connectServierGetData() {
		// Network calls run off the main thread. The result is handed back in the handler message.
		new Thread() {
			@Override
			public void run() {
				// All five request threads lock the class object, so requests from any instance
				// run one at a time and each message carries the body from its own request.
				synchronized (Plan_Day_info.class) {
					JSONResult = null;
					try {
						GetListData();
					} catch (IOException e) {
						e.printStackTrace();
					}

					Message msg = new Message();
					// Code 0 makes the handler parse the body with BindList.
					msg.what = 0;
					msg.obj = JSONResult;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 注册线程建立连接，发送更新提醒状态请求
	 */
	private void connectServierUpdateData() {
		new Thread() {
			@Override
			public void run() {
				synchronized (Plan_Day_info.class) {
					JSONResult = null;
					try {
						UpdateRemindState();
					} catch (IOException e) {
						e.printStackTrace();
					}

					Message msg = new Message();
					// Code 1 makes the handler run UpdateRemind.
					msg.what = 1;
					msg.obj = JSONResult;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 注册线程建立连接，发送更新提醒时间请求
	 */
	private void connectServierUpdateRemindTime() {
		new Thread() {
			@Override
			public void run() {
				synchronized (Plan_Day_info.class) {
					JSONResult = null;
					try {
						UpdateRemindTime();
					} catch (IOException e) {
						e.printStackTrace();
					}

					Message msg = new Message();
					// Code 2 makes the handler run the UpdateRemindTime overload that takes the
					// reply.
					msg.what = 2;
					msg.obj = JSONResult;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 更换食谱
	 */
	private void connectServierChangeData() {
		new Thread() {
			@Override
			public void run() {
				synchronized (Plan_Day_info.class) {
					JSONResult = null;
					try {
						changeInfoData();
					} catch (IOException e) {
						e.printStackTrace();
					}

					Message msg = new Message();
					// Code 3 makes the handler run UpdatePlanInfoNewData.
					msg.what = 3;
					msg.obj = JSONResult;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 标记完成
	 */
	private void connectServierDoFlagData() {
		new Thread() {
			@Override
			public void run() {
				synchronized (Plan_Day_info.class) {
					JSONResult = null;
					try {
						doFlagForInfo();
					} catch (IOException e) {
						e.printStackTrace();
					}

					Message msg = new Message();
					// Code 4 makes the handler run UpdateDoFlagView.
					msg.what = 4;
					msg.obj = JSONResult;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Posts the item ID to the completion URL. The body is kept only for HTTP 200, and any
	 * exception is logged and swallowed, so both kinds of failure leave JSONResult null for the
	 * caller's message.
	 */
	private void doFlagForInfo() throws IOException {
		String httpUrl = GetUrl.Plan_CompleteItem_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("ID", itemID));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "  JSONResult= " + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}

	/**
	 * A result of "1" sets isCompleted, so later taps on the done button show the already-done
	 * message; any other result shows the network error. A body that is not JSON or has no
	 * "result" is only logged, and no dialog appears.
	 */
	private void UpdateDoFlagView(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			String resultNews = jsonObject.getString("result");
			if (resultNews.equals("1")) {
				isCompleted = true;
				String dialog = getString(R.string.play_day_info_do_flag_sucess);
				activity.openDialog(dialog, "好的");
			} else {
				activity.openDialogBt(NET_ERROR);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	/**
	 * Same request shape as doFlagForInfo, but sent to the change-menu URL.
	 */
	private void changeInfoData() throws IOException {
		String httpUrl = GetUrl.Plan_ChangeRandomMenu_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("ID", itemID));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "  JSONResult= " + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}

	/**
	 * On success, the whole detail is fetched again, which rebuilds planInfo and every label from
	 * the new menu.
	 */
	private void UpdatePlanInfoNewData(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			String resultNews = jsonObject.getString("result");
			if (resultNews.equals("1")) {
				connectServierGetData();
			} else {
				activity.openDialogBt(NET_ERROR);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	/**
	 * Sends the time chosen in the dialog under "time" and the item under "id"; only a 200 reply
	 * is kept.
	 */
	private void UpdateRemindTime() throws IOException {
		String httpUrl = GetUrl.Plan_UpdateRemindTime_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Log.d("SIMMON", "  itemID= " + itemID);
		Log.d("SIMMON", "  mRemindTimeNew= " + mRemindTimeNew);
		params.add(new BasicNameValuePair("id", itemID));
		params.add(new BasicNameValuePair("time", mRemindTimeNew));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "  JSONResult= " + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}

	/**
	 * Sends the current value of the state field, so the checkbox listener sets state before it
	 * starts this thread.
	 */
	private void UpdateRemindState() throws IOException {
		String httpUrl = GetUrl.Plan_UpdateRemindState_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Log.d("SIMMON", "  itemID= " + itemID);
		params.add(new BasicNameValuePair("id", itemID));
		params.add(new BasicNameValuePair("state", state));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "Plan_Day2  JSONResult=" + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}

	/**
	 * Static, so one slot serves every request thread of all instances. Each thread holds the class
	 * lock while it clears the slot, makes its request and hands the body over in its message, so a
	 * failed request gives null and shows the network error instead of reusing a previous body.
	 */
	private static String JSONResult;
	/**
	 * Receives replies from the request threads, with codes 0 to 4 matching the connect methods.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment is detached is dropped, because getString
			// and the views need an attached fragment.
			if (!isAdded()) {
				return;
			}
			// This local variable shadows the static field; the message's copy is used because a
			// later request may already have cleared the field.
			String JSONResult = (String) msg.obj;
			if (JSONResult != null) {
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
				case 3:
					UpdatePlanInfoNewData(JSONResult);
					break;
				case 4:
					UpdateDoFlagView(JSONResult);
					break;
				default:
					break;
				}
			} else {
				// A null body, from a failed or non-200 request, shows the network error whatever
				// the code.
				activity.openDialogBt(NET_ERROR);
			}
		}
	};

	/**
	 * This overload handles the reply; the overload without arguments sends the request.
	 */
	private void UpdateRemindTime(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			String resultNews = jsonObject.getString("result");
			if (resultNews.equals("1")) {
				// The local model and the label are updated only after the server confirms.
				// mRemindTimeNew is the value that was sent. Before the detail has loaded there is
				// no model yet, and the load brings the stored time.
				if (planInfo != null) {
					planInfo.setRemindTime(mRemindTimeNew);
					updateRemindTime();
				}
			} else {
				activity.openDialogBt(NET_ERROR);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	private void UpdateRemind(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			String resultNews = jsonObject.getString("result");
			if (resultNews.equals("1")) {
				// Before the detail has loaded there is no model yet, and the load brings the stored
				// state.
				if (planInfo != null) {
					planInfo.setisRemind(state);
					// updateCheckBoxState sets the box under the mShowingRemind guard, so this
					// step does not send another request.
					updateCheckBoxState();
				}
			} else {
				activity.openDialogBt(NET_ERROR);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	/**
	 * 获取服务器上的数据，联网
	 * 
	 * @throws IOException
	 */
	private void GetListData() throws IOException {
		// Fetches the plan detail for itemID; the handler passes the body to BindList.
		String httpUrl = GetUrl.Plan_GetPlanDetail_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Log.d("SIMMON", "  itemID= " + itemID);
		params.add(new BasicNameValuePair("id", itemID));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "Plan_Day  JSONResult=" + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}

	/**
	 * 解析服务器返回的数据并绑定到界面
	 * 
	 * @param strJSON
	 *            从网络请求上获取到的数据集合
	 */
	private void BindList(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			// The "result" value is read as a string and then parsed as an array, so it may arrive
			// either as a JSON array or as a string that holds one.
			JSONArray aNews = new JSONArray(jsonObject.getString("result"));
			// Each element replaces planInfo, so only the last element of the result array is kept
			// for display. An empty array leaves planInfo unchanged, and null when nothing has
			// loaded, so there is nothing to show.
			for (int i = 0; i < aNews.length(); i++) {
				planInfo = new DM_PlanDay_info_new();
				// getString throws JSONException for a missing key, which ends the bind before any
				// view is updated.
				String planType = aNews.getJSONObject(i).getString("planType");
				planInfo.setplanType(planType);
				String foodIDs = aNews.getJSONObject(i).getString("foodIDs");
				planInfo.setfoodIDs(foodIDs);
				String foodNames = aNews.getJSONObject(i)
						.getString("foodNames");
				planInfo.setfoodNames(foodNames);
				String energy = aNews.getJSONObject(i).getString("energy");
				planInfo.setenergye(energy);
				String weight = aNews.getJSONObject(i).getString("weight");
				planInfo.setweight(weight);
				String isRemind = aNews.getJSONObject(i).getString("isRemind");
				planInfo.setisRemind(isRemind);
				String remindTime = aNews.getJSONObject(i).getString(
						"remindTime");
				planInfo.setRemindTime(remindTime);
				
				
				String sum_carbohydrate = aNews.getJSONObject(i).getString(
						"sum_carbohydrate");
				// Each nutrient sum is rounded half-up to two decimals, for example "12.345"
				// becomes "12.35". A value that is not numeric throws NumberFormatException, which
				// is handled like malformed JSON.
				BigDecimal sum_carbohydrate_result = new BigDecimal(
						sum_carbohydrate);
				sum_carbohydrate = sum_carbohydrate_result.setScale(2,
						BigDecimal.ROUND_HALF_UP).toString();
				planInfo.setSum_carbohydrate(sum_carbohydrate);
				String sum_cellulose = aNews.getJSONObject(i).getString(
						"sum_cellulose");
				
				BigDecimal sum_cellulose_result = new BigDecimal(sum_cellulose);
				sum_cellulose_result =sum_cellulose_result.setScale(2,
						BigDecimal.ROUND_HALF_UP);
				sum_cellulose = sum_cellulose_result.toString();
				planInfo.setSum_cellulose(sum_cellulose);
				
				String sum_fat = aNews.getJSONObject(i).getString("sum_fat");
				BigDecimal sum_fat_result = new BigDecimal(sum_fat);
				sum_fat = sum_fat_result.setScale(2,
						BigDecimal.ROUND_HALF_UP).toString();
				planInfo.setSum_fat(sum_fat);
				String sum_protein = aNews.getJSONObject(i).getString(
						"sum_protein");
				BigDecimal sum_protein_result = new BigDecimal(sum_protein);
				sum_protein_result =sum_protein_result.setScale(2,
						BigDecimal.ROUND_HALF_UP);
				sum_protein = sum_protein_result.toString();
				planInfo.setSum_protein(sum_protein);
			}
			if (planInfo != null) {
				updateViewData();
			}
		} catch (JSONException | NumberFormatException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	/**
	 * Builds a new adapter from the food names, energies and plan content, then fills the four
	 * sums, the checkbox and the reminder time.
	 */
	private void updateViewData() {
		Adapter_PlanDay_info_new adapter = new Adapter_PlanDay_info_new(
				activity, planInfo.getfoodNames(), planInfo.getenergy(),
				planInfo.getPlanContent());
		lv_planDay.setAdapter(adapter);
		lv_planDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long pos2) {
				// The tapped row's position indexes the food ID array, so the IDs must be in the
				// same order as the rows. planInfo is read at tap time, so after a reload the
				// newest model is used.
				String[] foodIDs = planInfo.getfoodIDs();
				Plan_day_info_food_descrip nextScreen = new Plan_day_info_food_descrip(
						foodIDs[pos]);
				activity.switchContent(nextScreen);
			}
		});
		mCarbTV.setText(planInfo.getSum_carbohydrate());
		mFatTV.setText(planInfo.getSum_fat());
		mProteinTV.setText(planInfo.getSum_protein());
		mCelluloseTV.setText(planInfo.getSum_cellulose());
		updateCheckBoxState();
		updateRemindTime();
	}

	/**
	 * Requires a loaded planInfo; "1" checks the box and any other value clears it.
	 */
	private void updateCheckBoxState() {
		// The flag makes the checkbox listener return early while setChecked runs, so displaying
		// server data never sends a request back.
		mShowingRemind = true;
		if (planInfo.getisRemind().equals("1")) {
			mRemindCB.setChecked(true);
		} else {
			mRemindCB.setChecked(false);
		}
		mShowingRemind = false;
		// The label is the plan type followed by a fixed suffix.
		String remindStr = planInfo.getplanType() + "提醒";
		mRemindCB.setText(remindStr);

	}

	private void updateRemindTime() {
		// Shows the stored time string as it is, whether it came from the load or from a confirmed
		// update.
		mRemindTime.setText(planInfo.getRemindTime());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page timing that onResume started under the same page name.
		MobclickAgent.onPageEnd("Plan_Day");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Plan_Day");
	}
}
