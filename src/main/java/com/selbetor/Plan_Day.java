/*
 * Shows one weekday's items from the user's health plan as a list. onActivityCreated sets the
 * title and calls connectServierGetData, which starts a worker thread. That thread posts the
 * user's ids and the weekday through GetListData and sends the response body to handler on the
 * thread that built the fragment. handler either reports NET_ERROR through the activity or passes
 * the body to BindList. BindList parses the items into plan_list, and updateListViewData sorts
 * that list by time in place and binds it. A tapped row opens a detail fragment chosen by the
 * item's PlanItemType.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.adapter.Adapter_PlanDay_new;
import com.selbetor.dm.DM_PlanDay_new;
import com.selbetor.dm.User;
import com.selbetor.util.DateUtil;
import com.selbetor.util.GetUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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

/**
 * The weekday arrives through a constructor argument rather than a Bundle, which this lint
 * annotation permits; if the framework re-creates the fragment through the no-arg constructor,
 * weekday stays 1.
 */
@SuppressLint("ValidFragment")
public class Plan_Day extends Fragment
{
	MainActivity activity;

	private List<DM_PlanDay_new> plan_list;
	private ListView lv_planDay;
	private Adapter_PlanDay_new adapter;

	private User user;

	ProgressDialog pd = null;
	/**
	 * Static, so it is shared by every instance; each worker thread clears and fills it under the
	 * class lock and hands the body to the handler in its message, so a failed request reports an
	 * error instead of binding a previous day's body.
	 */
	private static String JSONResult = null;
	private static final int NET_ERROR = -100;

	/**
	 * Day of week from 1 (Monday) to 7 (Sunday), as the title switch maps it; it is also sent to
	 * the server and passed to some detail fragments.
	 */
	int weekday = 1;

	public Plan_Day()
	{
		Log.i("init:", "Plan_Day");
	}

	public Plan_Day(int iWeek)
	{
		weekday = iWeek;
		Log.i("weekday:", Integer.toString(weekday));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Inflated without a parent; onActivityCreated finds the widgets through the activity,
		// which works because this view is attached by the time that callback runs.
		return inflater.inflate(R.layout.plan_day, null);

	}
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		String strWeekday = "";
		// A weekday outside 1..7 matches no case and leaves the title empty.
		switch (weekday)
		{
			case 1:
			{
				strWeekday = "星期一";
				break;
			}
			case 2:
			{
				strWeekday = "星期二";
				break;
			}
			case 3:
			{
				strWeekday = "星期三";
				break;
			}
			case 4:
			{
				strWeekday = "星期四";
				break;
			}
			case 5:
			{
				strWeekday = "星期五";
				break;
			}
			case 6:
			{
				strWeekday = "星期六";
				break;
			}
			case 7:
			{
				strWeekday = "星期日";
				break;
			}
		}

		activity = (MainActivity) getActivity();

		// ===========页面跟踪模块===============

		user = activity.getUserInfo();

		// Turns off Umeng's automatic activity timing so the onPageStart and onPageEnd calls in
		// onResume and onPause time this fragment as its own page.
		MobclickAgent.openActivityDurationTrack(false);

		TextView title = (TextView) activity.findViewById(R.id.title_PlanDay);
		title.setText(strWeekday);

		lv_planDay = (ListView) activity.findViewById(R.id.lv_plan_day);

		// Returns at once; the list is filled later, when handler receives the worker's message.
		connectServierGetData();

		Button bBack = (Button) activity.findViewById(R.id.bBack_PlanDay);
		bBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				activity.switchContentHome();
			}
		});
	}

	private void connectServierGetData()
	{

		new Thread(){
			@Override
			public void run()
			{
				// Taken from handler so the message is delivered on the handler's thread, where
				// views may be touched, and not on this worker thread.
				android.os.Message msg = handler.obtainMessage(0);
				synchronized (Plan_Day.class)
				{
					JSONResult = null;
					try
					{
						GetListData();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					msg.obj = JSONResult;
				}
				// Sent after the lock is released; a null obj makes the handler report NET_ERROR
				// instead of binding.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Posts userID, recommendID and weekday as a UTF-8 form; only a 200 response updates
	 * JSONResult, other codes and exceptions leave it null, as the thread cleared it.
	 */
	private void GetListData() throws IOException
	{
		// Runs on the worker thread using the user read in onActivityCreated; the recommendation
		// id is sent as the string it already is.
		String userID = String.valueOf(user.getUserId());
		String RecommendId = user.getRecommendID();
		String httpUrl = GetUrl.Plan_GetHealthDay();
		HttpPost httpRequest = new HttpPost(httpUrl);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userID", userID));
		params.add(new BasicNameValuePair("recommendID", RecommendId));
		String weekdayStr = String.valueOf(weekday);

		params.add(new BasicNameValuePair("weekday", weekdayStr));

		Log.d("SIMMON", "Plan_Day  userID=" + userID);
		Log.d("SIMMON", "Plan_Day  RecommendId=" + RecommendId);
		Log.d("SIMMON", "Plan_Day  weekdayStr=" + weekdayStr);

		try
		{

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{

				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "Plan_Day  JSONResult=" + JSONResult);
			}
		}
		catch (Exception e)
		{
			Log.e("error:", e.toString());
		}

	}

	// 解析健康方案中当天的计划项列表
	private void BindList(String strJSON)
	{
		try
		{
			plan_list = new ArrayList<DM_PlanDay_new>();

			// The body must be an object whose "result" member holds the items; that member is
			// read as a string and parsed again as an array.
			JSONObject jsonObject = new JSONObject(strJSON);
			JSONArray aNews = new JSONArray(jsonObject.getString("result"));
			for (int i = 0; i < aNews.length(); i++)
			{
				DM_PlanDay_new playDay = new DM_PlanDay_new();

				// Every key is required; a missing key throws JSONException, which skips
				// updateListViewData, so the list view is not rebound.
				playDay.setID(aNews.getJSONObject(i).getString("ID"));
				playDay.setTime(aNews.getJSONObject(i).getString("time"));
				playDay.setPlanItemType(aNews.getJSONObject(i).getString("PlanItemType"));
				playDay.setPlanItemTypeName(aNews.getJSONObject(i).getString("PlanItemTypeName"));
				playDay.setPlanContent(aNews.getJSONObject(i).getString("planContent"));
				playDay.setcontentIDs(aNews.getJSONObject(i).getString("contentIDs"));
				playDay.setcontentValues(aNews.getJSONObject(i).getString("contentValues"));
				playDay.setisRemind(aNews.getJSONObject(i).getString("isRemind"));
				playDay.setRemindTime(aNews.getJSONObject(i).getString("remindTime"));
				playDay.setisCompleted(aNews.getJSONObject(i).getString("isCompleted"));

				plan_list.add(playDay);

			}
			Log.d("SIMMON", "BindList aNews.length()= " + aNews.length());
			// plan_list itself is passed, so the in-place sort also reorders the list that the
			// click listener indexes.
			updateListViewData(plan_list);
		}
		catch (JSONException e)
		{
			Log.e("JSON Error: ", e.toString());
		}

	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message paramMessage)
		{
			// This local shadows the static field, so only the body carried by this message is
			// used.
			String JSONResult = (String) paramMessage.obj;
			if (JSONResult != null)
			{
				BindList(JSONResult);
			}
			else
			{
				activity.openDialogBt(NET_ERROR);
			}
		}
	};

	private void updateListViewData(List<DM_PlanDay_new> datas)
	{

		ComparatorTime(datas);
		// The adapter shows datas in sorted order, so position pos in the listener matches
		// plan_list.get(pos).
		Adapter_PlanDay_new adapter = new Adapter_PlanDay_new(activity, datas);
		lv_planDay.setAdapter(adapter);
		lv_planDay.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{

				// PlanItemType 如果是在3~8之间，那么就进入选择为完成计划项页面
				int planItemTypeValue = Integer.valueOf(plan_list.get(pos).getPlanItemType());
				// Types 4 through 7 open Plan_Day_info; for example, 5 lands here and 8 falls to
				// the next branch. Types 0 or below and above 12 match no branch, so the tap does
				// nothing.
				if (planItemTypeValue < 8 && planItemTypeValue > 3)
				{

					Plan_Day_info planinfo =
						new Plan_Day_info(plan_list.get(pos).getID(), plan_list.get(pos).getisCompleted(), weekday);
					activity.switchContent(planinfo);
				}

				// PlanItemType
				// 如果在8~12之间，那么就进入记录运动项页面
				else if (planItemTypeValue >= 8 && planItemTypeValue < 12)
				{

					// Types 8 to 11 pass the whole item plus the weekday; the record pages below
					// receive only the item.
					plan_day_info_sport_descrip planinfo = new plan_day_info_sport_descrip(plan_list.get(pos), weekday);
					activity.switchContent(planinfo);
				}

				// PlanItemType 如果是12，那么就进入体重记录项页面
				else if (planItemTypeValue == 12)
				{

					Plan_Day_record_weight planinfo = new Plan_Day_record_weight(plan_list.get(pos));
					activity.switchContent(planinfo);
				}

				// PlanItemType 如果是1，那么就进入血压记录项页面
				else if (planItemTypeValue == 1)
				{

					Plan_Day_record_blood_pressure planinfo = new Plan_Day_record_blood_pressure(plan_list.get(pos));
					activity.switchContent(planinfo);
				}

				// PlanItemType 如果是2或3，那么就进入血糖记录项页面
				else if (planItemTypeValue == 2 || planItemTypeValue == 3)
				{

					Plan_Day_record_blood_sugar planinfo = new Plan_Day_record_blood_sugar(plan_list.get(pos));
					activity.switchContent(planinfo);
				}

			}
		});
	}

	// 根据时间升序排列
	private void ComparatorTime(List<DM_PlanDay_new> datas)
	{
		// Equal times compare as 0; a time DateUtil cannot parse returning null would throw here.
		Collections.sort(datas, new Comparator<DM_PlanDay_new>()
		{
			// Returns 1 when time2 is earlier than time1, so earlier times sort first: if the
			// first item is later than the second, it returns 1 and the second goes ahead.
			public int compare(DM_PlanDay_new time1, DM_PlanDay_new time2)
			{

				Date rdate = DateUtil.stringToDate(time1.getTime());
				Date ldate = DateUtil.stringToDate(time2.getTime());
				if (ldate.before(rdate))
				{
					return 1;
				}
				else if (rdate.before(ldate))
				{
					return -1;
				}
				return 0;

			}

		});
	}

	/**
	 * Paired with onPageStart in onResume under the same page name; Umeng needs both to measure
	 * time on the page.
	 */
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("Plan_Day");
	}

	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("Plan_Day");
	}

}
