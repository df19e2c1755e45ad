/*
 * Shows one weekday's plan items in a list and lets the user edit them in memory.
 * onActivityCreated sets the title and row listener, then calls GetListData, which shows a
 * progress dialog and runs a DoTask for a URL built from the user and the weekday. handler
 * dismisses the dialog and either shows a connection-error toast or parses the reply into
 * plan_list and binds it. Tapping a row stores it in mOnclickItem and opens a PlayDayDialog of
 * actions. The time and completion actions change that item and refresh the adapter, with no
 * request to the server.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.adapter.Adapter_PlanDay;
import com.selbetor.dm.DM_PlanDay;
import com.selbetor.dm.User;
import com.selbetor.parse.ParseJson;
import com.selbetor.util.DoTask;
import com.selbetor.util.GetUrl;

import java.util.Calendar;
import java.util.List;

/**
 * The weekday comes through a constructor argument rather than a Bundle; a fragment re-created
 * through the no-arg constructor keeps weekday at 1.
 */
@SuppressLint("ValidFragment")
public class Plan_Day_Old extends Fragment
{
	MainActivity activity;

	private List<DM_PlanDay> plan_list;
	private ListView lv_planDay;
	private Adapter_PlanDay adapter;
	private DM_PlanDay mOnclickItem;

	private PlayDayDialog playdayDialog;
	/**
	 * Indexes of the matching labels in playday_select; the action dialog's row index is compared
	 * with them, so the array order and these values must agree.
	 */
	private static final int CHANGE_TIME = 0;
	private static final int CHANGE_RECIPE = 1;
	private static final int TAG_COMPLE = 2;
	private static final int CANCLE = 3;
	private String[] playday_select =
		{
			"修改提醒时间", "修改食谱", "标记完成", "取消"
		};

	ProgressDialog pd = null;

	int weekday = 1;

	public Plan_Day_Old()
	{
		Log.i("init:", "Plan_Day");
	}

	public Plan_Day_Old(int iWeek)
	{
		weekday = iWeek;
		Log.i("weekday:", Integer.toString(weekday));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		return inflater.inflate(R.layout.plan_day, null);

	}
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		String strWeekday = "";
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

		MobclickAgent.openActivityDurationTrack(false);

		TextView title = (TextView) activity.findViewById(R.id.title_PlanDay);
		title.setText(strWeekday);

		lv_planDay = (ListView) activity.findViewById(R.id.lv_plan_day);
		// index maps straight into plan_list, the same list the adapter shows, and the chosen item
		// becomes the target of every later action.
		lv_planDay.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int index, long id)
			{
				mOnclickItem = plan_list.get(index);

				openSelectDialog();
			}
		});
		GetListData();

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

	public void GetListData()
	{
		// The logged-in user's id and current plan, as Plan_Day sends them.
		User user = activity.getUserInfo();
		// The recommendation id is parsed as an int, so a non-numeric value throws
		// NumberFormatException before any request is made.
		String getShopListUrl =
			GetUrl.Plan_GetDay(user.getUserId(), Integer.valueOf(user.getRecommendID()), weekday);
		DoTask getDrListTask = new DoTask(activity, handler);
		// Not cancelable by the user; only handler dismisses it, when the reply arrives.
		pd = ProgressDialog.show(activity, "请稍候", "正在获取数据...", false);
		getDrListTask.execute(getShopListUrl);
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message paramMessage)
		{
			pd.dismiss();
			// The reply comes in the message bundle under "msg"; the string "1" means the
			// connection failed, and anything else is parsed as the plan list.
			String msginfo = paramMessage.getData().getString("msg");

			// 服务器连接错误
			if (msginfo.equals("1"))
			{
				Toast.makeText(activity, "网络连接失败,稍后重试", Toast.LENGTH_LONG).show();
			}
			else
			{
				// adapter is replaced on each successful load; the edit dialogs call
				// notifyDataSetChanged on it, so they depend on a load having finished.
				plan_list = ParseJson.GetPlanList(msginfo);
				adapter = new Adapter_PlanDay(activity, plan_list);
				lv_planDay.setAdapter(adapter);
			}

		}
	};

	/**
	 * 弹出计划项操作选择对话框
	 */
	private void openSelectDialog()
	{
		MainActivity context = (MainActivity) getActivity();
		PlaydayListOnItemClickListener playdatOnItemClickListener = new PlaydayListOnItemClickListener();
		playdayDialog =
			new PlayDayDialog(context, R.style.selectDepartDialog, playdatOnItemClickListener, playday_select);

		String title = context.getResources().getString(R.string.playday_dialog_title);
		playdayDialog.setTitle(title);
		playdayDialog.show();
	}

	class PlaydayListOnItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int index, long id)
		{
			// index is the row chosen in the action dialog, compared against the positions of
			// playday_select.
			switch (index)
			{
				case CHANGE_TIME:
				{
					// The action dialog stays open here; the time dialog's OK button cancels it.
					openSetTimeDialog();
				}
					break;
				case CHANGE_RECIPE:
				{

				}
					break;
				case TAG_COMPLE:
				{
					tagItemComple();
					playdayDialog.dismiss();
				}
					break;
				case CANCLE:
				{
					playdayDialog.dismiss();
				}
				default:
					break;
			}
		}

	}

	/**
	 * Opens a 24-hour TimePicker preset to the current hour; OK writes the picked time into
	 * mOnclickItem and closes the action dialog.
	 */
	private void openSetTimeDialog()
	{
		Context context = activity;
		String title = getString(R.string.change_time);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.set_time_dialog, null);

		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

		builder.setView(view);
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);

		builder.setTitle(title);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				StringBuffer sb = new StringBuffer();
				// Hour and minute are joined without zero padding; for example, 9 and 5 give
				// "9:5".
				sb.append(timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute());
				String text = sb.toString();
				// Changes only the item held in memory; the adapter refresh redraws its row.
				mOnclickItem.setTime(text);
				adapter.notifyDataSetChanged();
				playdayDialog.cancel();
			}
		});

		builder.show();
	}

	private void resetTime()
	{
		AlertDialog.Builder mDialog = new AlertDialog.Builder(activity);
		String title = getString(R.string.change_time);
		String ok = getString(R.string.ok);
		mDialog.setTitle(title);
		mDialog.setIcon(android.R.drawable.ic_dialog_info);
		final EditText et = new EditText(activity);
		String defaul_time = mOnclickItem.getTime();
		et.setHint(defaul_time);
		mDialog.setView(et);
		mDialog.setPositiveButton(ok, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				String fingerName = et.getText().toString().trim();
				if (fingerName.length() == 0)
				{
					fingerName = defaul_time;
				}
				mOnclickItem.setTime(fingerName);
				adapter.notifyDataSetChanged();
			}
		});
		mDialog.show();
	}

	/**
	 * Flips the item's state and redraws the list: 0 becomes 1, and any other value, such as 1 or
	 * 2, becomes 0.
	 */
	private void tagItemComple()
	{
		// 0 未完成，1 完成状态
		int state = mOnclickItem.getState();
		if (state == 0)
		{
			mOnclickItem.setState(1);
		}
		else
		{
			mOnclickItem.setState(0);
		}
		adapter.notifyDataSetChanged();
	}

	public void onPause()
	{
		super.onPause();
		// Uses the same page name, "Plan_Day", as the newer fragment, so analytics count both
		// under one page.
		MobclickAgent.onPageEnd("Plan_Day");
	}

	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("Plan_Day");
	}

}
