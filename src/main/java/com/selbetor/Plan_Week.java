/*
 * Shows a user's progress for seven days of a recommended plan and lets the user switch plans. On
 * start it reads the user and the current plan id from the host activity. A worker thread then
 * posts form fields to the server, and the handler parses the reply into seven progress bars and
 * percent labels. A plan change chains four steps through the same handler: fetch the plan names,
 * show a picker, post the new plan id, then create the user's plan, and only then reload the week.
 * Each worker thread holds the class lock around the shared static result and passes the body on
 * with message code 0x00 to 0x03.
 */
package com.selbetor;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.dm.User;
import com.selbetor.util.DataManger;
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

public class Plan_Week extends Fragment{
	/**
	 * Percent values for the seven days, index 0 for Monday through 6 for Sunday, as parsed by
	 * BindWeekData.
	 */
	private int[] mProgress = new int[7];
	/**
	 * One bar per day in the same order; each opens a Plan_Day for its day number, which is the
	 * index plus one.
	 */
	private ProgressBar []bGoWeek = new ProgressBar[7];
	/**
	 * Labels beside the bars, set to the parsed value followed by a percent sign.
	 */
	private TextView []mProgressValue = new TextView[7];
	/**
	 * Shared by every instance and every worker thread in this class. Each request thread clears
	 * and fills it under the class lock and hands the body to the handler in its message, so two
	 * requests in flight at once each keep their own response.
	 */
	private static String JSONResult = null;
	/**
	 * Host, cached in onActivityCreated; the plan update and create handlers use it for dialogs
	 * even after the fragment has been detached.
	 */
	private MainActivity activity;
	/**
	 * Plan id as a decimal string. It is read from DataManger at start and overwritten by the
	 * picker before the update and create requests send it.
	 */
	private String	mPlanId;
	/** 用户信息 */
	private User user;
	
	/**
	 * Keeps the current plan id across screens; this class writes it only after the server
	 * confirms an update or a create.
	 */
	private DataManger mDataManger;
	private SelectPlanDialog selectPlanDialog;
	private TextView planName;
	private Button setPlanID;
	/**
	 * Plan names for the picker, first loaded from a string resource and then overwritten in place
	 * by names from the server.
	 */
	private String [] mPlans;
	public Plan_Week(){
		Log.i("init:", "plan_week");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.plan_week,null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every call below needs the host to be MainActivity; the cast throws ClassCastException
		// otherwise.
		activity = (MainActivity)getActivity();
		user = activity.getUserInfo();
		mDataManger = activity.getDataManger();
		mPlanId = mDataManger.getRecommendID();
		planName = (TextView) activity.findViewById(R.id.plan_week_recommond_plan_tv);
		// Integer.valueOf throws NumberFormatException unless the stored id is a decimal integer
		// string.
		int planid = Integer.valueOf(mPlanId);
		UpdatePlanNameTextView(planid);
		MobclickAgent.openActivityDurationTrack(false);//禁止默认的页面统计方式
		// The reply is bound by the handler, not here. When the handler runs on the main thread,
		// it cannot run before this method returns, so the bar and label arrays filled below are
		// set by then.
		connectServerForWeekData();
		Button bBack = (Button) activity.findViewById(R.id.bBack_PlanWeek);
		bBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.switchContentHome();
			}
		});
		
		// Each of the seven bars opens a Plan_Day for day 1 to 7 through the host. The instanceof
		// check skips the switch once the fragment is detached, because getActivity() then returns
		// null.
		bGoWeek[0] = (ProgressBar) activity.findViewById(R.id.pbar_week1);
		bGoWeek[0].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Plan_Day Plan = new Plan_Day(1);
				
				if(getActivity() instanceof MainActivity)
				{
					MainActivity fca = (MainActivity)getActivity();
					fca.switchContent(Plan);
				}
			}
		});
		
		bGoWeek[1] = (ProgressBar) activity.findViewById(R.id.pbar_week2);
		bGoWeek[1].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Plan_Day Plan = new Plan_Day(2);
				
				if(getActivity() instanceof MainActivity)
				{
					MainActivity fca = (MainActivity)getActivity();
					fca.switchContent(Plan);
				}
				
			}
		});
		bGoWeek[2] = (ProgressBar) activity.findViewById(R.id.pbar_week3);
		bGoWeek[2].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Plan_Day Plan = new Plan_Day(3);
				
				if(getActivity() instanceof MainActivity)
				{
					MainActivity fca = (MainActivity)getActivity();
					fca.switchContent(Plan);
				}
			}
		});
		bGoWeek[3] = (ProgressBar) activity.findViewById(R.id.pbar_week4);
		bGoWeek[3].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Plan_Day Plan = new Plan_Day(4);
				
				if(getActivity() instanceof MainActivity)
				{
					MainActivity fca = (MainActivity)getActivity();
					fca.switchContent(Plan);
				}
			}
		});
		bGoWeek[4] = (ProgressBar) activity.findViewById(R.id.pbar_week5);
		bGoWeek[4].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Plan_Day Plan = new Plan_Day(5);
				
				if(getActivity() instanceof MainActivity)
				{
					MainActivity fca = (MainActivity)getActivity();
					fca.switchContent(Plan);
				}
			}
		});
		bGoWeek[5] = (ProgressBar) activity.findViewById(R.id.pbar_week6);
		bGoWeek[5].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Plan_Day Plan = new Plan_Day(6);
				
				if(getActivity() instanceof MainActivity)
				{
					MainActivity fca = (MainActivity)getActivity();
					fca.switchContent(Plan);
				}
			}
		});
		bGoWeek[6] = (ProgressBar) activity.findViewById(R.id.pbar_week7);
		bGoWeek[6].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Plan_Day Plan = new Plan_Day(7);
				
				if(getActivity() instanceof MainActivity)
				{
					MainActivity fca = (MainActivity)getActivity();
					fca.switchContent(Plan);
				}
			}
		});
		mProgressValue[0] = (TextView) activity.findViewById(R.id.textWeek1);
		mProgressValue[1] = (TextView) activity.findViewById(R.id.textWeek2);
		mProgressValue[2] = (TextView) activity.findViewById(R.id.textWeek3);
		mProgressValue[3] = (TextView) activity.findViewById(R.id.textWeek4);
		mProgressValue[4] = (TextView) activity.findViewById(R.id.textWeek5);
		mProgressValue[5] = (TextView) activity.findViewById(R.id.textWeek6);
		mProgressValue[6] = (TextView) activity.findViewById(R.id.textWeek7);
		
		// These resource names stay in the picker wherever the server's list is shorter, since
		// UpdatePlanIdSelectList only overwrites entries by position.
		mPlans  = activity.getResources().getStringArray(R.array.questionnaire_page4_plan_list);
		setPlanID = (Button)activity.findViewById(R.id.plan_week_select_plan);
		setPlanID.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Starts a plan change; the picker opens later from the handler, once the names
				// have arrived.
				connectServierGetPlanIds();
			}
		});
	}
	
	
	/**
	 * Runs the request off the main thread, then always posts message 0x00, even after an
	 * exception. The handler relies on the null check of the body to tell success from failure.
	 */
	private void connectServerForWeekData(){
		new Thread(){
			public void run(){
				Message msg = new Message();
				synchronized (Plan_Week.class) {
					JSONResult = null;
					try {
						getPlanData();
					} catch (IOException e) {
						e.printStackTrace();
					}
					msg.obj = JSONResult;
				}
				msg.what = 0x00;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * The result field is read as text and parsed again as an array, and only its first element is
	 * used. All seven values are read and parsed before the loop touches a view, so a missing
	 * field throws JSONException before any bar changes; the error is only logged. For example,
	 * "Monday":"40" sets the first bar to 40 and its label to 40%.
	 */
	private void BindWeekData(String strJSON){
		JSONObject jsonObject;
		String  mondayValue, tuesdayValue, WednesdayValue,ThursdayValue, FridayValue, SaturdayValue, SundayValue;
		try {
			jsonObject = new JSONObject(strJSON);
			JSONArray weekData = new JSONArray(jsonObject.getString("result"));
			mondayValue = weekData.getJSONObject(0).getString("Monday");
			tuesdayValue = weekData.getJSONObject(0).getString("Tuesday");
			WednesdayValue = weekData.getJSONObject(0).getString("Wednesday");
			ThursdayValue = weekData.getJSONObject(0).getString("Thursday");
			FridayValue = weekData.getJSONObject(0).getString("Friday");
			SaturdayValue = weekData.getJSONObject(0).getString("Saturday");
			SundayValue = weekData.getJSONObject(0).getString("Sunday");
			
			mProgress[0] = Integer.parseInt(mondayValue);
			mProgress[1] = Integer.parseInt(tuesdayValue);
			mProgress[2] = Integer.parseInt(WednesdayValue);
			mProgress[3] =  Integer.parseInt(ThursdayValue);
			mProgress[4] = Integer.parseInt(FridayValue);
			mProgress[5] =  Integer.parseInt(SaturdayValue);
			mProgress[6] =  Integer.parseInt(SundayValue);
			// The loop relies on bGoWeek and mProgressValue having been filled in
			// onActivityCreated.
			for(int i = 0; i < mProgress.length; i++){
				bGoWeek[i].setProgress(mProgress[i]);
				String value = mProgress[i] + "%";
				mProgressValue[i].setText(value);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}
	
	/**这4个方法，大概实现的功能，就是连接服务器获取某个用户在某个推荐项目下的进展情况，然后显示出来。 ****/
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Once the user has left, the week and the plan list have nowhere to show; the two
			// steps of a plan change still run, without their views.
			if (!isAdded() && (msg.what == 0x00 || msg.what == 0x02)) {
				return;
			}
			// The local name hides the static field, so parsing uses this message's own body even
			// if another thread has since reset the field.
			String JSONResult = (String) msg.obj;
			
			// A null result means the request failed or returned a status other than 200. The
			// message is dropped silently, so the week view and plan name keep their old values.
			if(JSONResult != null){
				// Codes: 0x00 week data, 0x01 plan update, 0x02 plan names, 0x03 plan creation;
				// each is posted by its own request thread.
				switch(msg.what){
				case 0x00:
					BindWeekData(JSONResult);
					break;
				case 0x01:
					UpdatePlanIdData(JSONResult);
					break;
				case 0x02:
					UpdatePlanIdSelectList(JSONResult);
					break;
				case 0x03:
					CreatePlanId(JSONResult);
					break;
				default:
					break;
				}
			}
		}
	};
	
	
	@SuppressWarnings("null")
	private void getPlanData() throws IOException{
		Log.d("DEVTAG", "user=" + user);
		// Runs on the worker thread while the class lock is held; user is the field set in
		// onActivityCreated.
		String  userID=	String.valueOf(user.getUserId());
			String recommendID = mPlanId;
			// Posts userID and recommendID as a UTF-8 form to the URL from
			// GetUrl.Plan_GetHealthSum.
			String httpUrl = GetUrl.Plan_GetHealthSum();
		    HttpPost httpRequest = new HttpPost(httpUrl);   

			 List<NameValuePair> params =new ArrayList<NameValuePair>(); 
			 params.add(new BasicNameValuePair("userID", userID));
			 params.add(new BasicNameValuePair("recommendID", recommendID));

			 try   
			 {
			  httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
			  HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); 
			        
			  // Only status 200 stores a body. Any other status leaves JSONResult null, as the thread
			  // cleared it.
			  if(httpResponse.getStatusLine().getStatusCode() == 200)   
			  {  
				  JSONResult = EntityUtils.toString(httpResponse.getEntity());
		        	Log.d("DEVTAG", "JSONResult =" + JSONResult);
			  }   
			 }catch (Exception e)   
			 {  
				 // Any exception from the request is logged and swallowed, which leaves JSONResult
				 // null.
				 Log.e("error:", e.toString());
			 } 
			    
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume, so the analytics page time covers only the visible
		// period; automatic activity tracking is turned off in onActivityCreated.
		MobclickAgent.onPageEnd("Plan_Week");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Plan_Week");
	}
	

	
	/*以下是对Planid 的修改操作***/
	
	private void UpdatePlanNameTextView(int planId){
		// Skipped once the user has left the screen, while a plan change still completes.
		if (!isAdded()) {
			return;
		}
		String plantitle = null;
		// Ids 1 to 5 map to the five project titles; any other id leaves plantitle null.
		switch(planId){
		
		case 1:
			plantitle = getString(R.string.questionaire_page4_recommend_project1);
			break;
		case 2:
			plantitle = getString(R.string.questionaire_page4_recommend_project2);
			break;
		case 3:
			plantitle = getString(R.string.questionaire_page4_recommend_project3);
			break;
		case 4:
			plantitle = getString(R.string.questionaire_page4_recommend_project4);
			break;
		case 5:
			plantitle = getString(R.string.questionaire_page4_recommend_project5);
			break;
		}
		planName.setText(plantitle);
	}
	
	/**
	 * Builds the picker over the current mPlans. The dialog is kept in a field so the item
	 * listener can dismiss it after a pick.
	 */
	private void openSelectDepartDialog() {
		MainActivity context = (MainActivity) getActivity();
		PlansListOnItemClickListener selectPlansOnItemClickListener = new PlansListOnItemClickListener();
		selectPlanDialog = new SelectPlanDialog(context,
				R.style.selectDepartDialog, selectPlansOnItemClickListener,mPlans);
		selectPlanDialog.show();
	}

	/**
	 * Follows the same pattern as the week request, but runs UpdatePlanId and posts code 0x01,
	 * which the handler passes to UpdatePlanIdData.
	 */
	private void connectServierUpdatePlanId(){
		new Thread(){
			public void run(){
				Message msg = new Message();
				synchronized (Plan_Week.class) {
					JSONResult = null;
					try {
						UpdatePlanId();
					} catch (IOException e) {
						e.printStackTrace();
					}
					msg.obj = JSONResult;
				}
				msg.what = 0x01;
				handler.sendMessage(msg);
			}
		}.start();
	}
	

	/**
	 * Posts userID and planID, the picked id in mPlanId, to the URL from
	 * GetUrl.User_UpdateMyPlan_URL. A 200 reply body goes into JSONResult; anything else leaves it
	 * null.
	 */
	private void UpdatePlanId() throws IOException{
		String httpUrl = GetUrl.User_UpdateMyPlan_URL();
	    HttpPost httpRequest = new HttpPost(httpUrl);   
	    List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		String userId = String.valueOf(user.getUserId());
		params.add(new BasicNameValuePair("userID", userId));
		params.add(new BasicNameValuePair("planID", mPlanId));
		try {   
		 httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		 HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); 
		  if(httpResponse.getStatusLine().getStatusCode() == 200){
			  JSONResult = EntityUtils.toString(httpResponse.getEntity());
			  android.util.Log.d("DEVTAG", "########Plan_Day  JSONResult=" + JSONResult);
		  }
		 } catch (Exception e) {
			 android.util.Log.e("error:", e.toString());
		 } 
		    
	}
	
	/**
	 * A result field of "1" counts as success: the id is saved in DataManger, its title is shown,
	 * and the create step starts. Any other value opens the host's dialog with -100, and a reply
	 * without a result field is only logged.
	 */
	private void UpdatePlanIdData(String strJSON) {
		JSONObject jsonObject;
		String result;
		try {
			jsonObject = new JSONObject(strJSON);
			result = jsonObject.getString("result");
			if(result.equals("1")){
				mDataManger.setRecommendID(mPlanId);
				int plan = Integer.valueOf(mPlanId);
				UpdatePlanNameTextView(plan);
				// The server calls are chained, so the plan is created only after the update
				// succeeded.
				connectServierCreatePlanId();
			}else{
				activity.openDialogBt(-100);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
		
	}
	
	/**
	 * First step of a plan change; posts code 0x02, so the handler fills the names and then opens
	 * the picker.
	 */
	private void connectServierGetPlanIds() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				synchronized (Plan_Week.class) {
					JSONResult = null;
					try {
						GetPlanIdsFromNet();
					} catch (IOException e) {
						e.printStackTrace();
					}
					msg.obj = JSONResult;
				}
				msg.what = 0x02;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Copies each entry's name into mPlans by position, then opens the picker. For example, a
	 * result of two entries replaces mPlans[0] and mPlans[1] and keeps the rest. If parsing fails,
	 * the picker does not open.
	 */
	private void UpdatePlanIdSelectList(String strJSON) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(strJSON);
				JSONArray array = new JSONArray(jsonObject.getString("result"));
				for (int i = 0; i < array.length(); i++) {
					mPlans[i]= array.getJSONObject(i).getString("name"); 
				}
				openSelectDepartDialog();
			} catch (JSONException e) {
				Log.e("JSON Error: ", e.toString());
			}
	}
	
	
	
	/**
	 * Unlike the other requests, this one sends no form fields; it is a bare POST to the URL from
	 * GetUrl.Plan_GetRecommend_URL.
	 */
	private void GetPlanIdsFromNet() throws IOException {
		String httpUrl = GetUrl.Plan_GetRecommend_URL();
	    HttpPost httpRequest = new HttpPost(httpUrl);
	    try {
	   	 HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); 
	   	  if(httpResponse.getStatusLine().getStatusCode() == 200){
	   		  JSONResult = EntityUtils.toString(httpResponse.getEntity());
	   		  android.util.Log.d("DEVTAG", "Plan_Day  JSONResult=" + JSONResult);
	   	  }
	   	 }catch (Exception e){
	   		 android.util.Log.e("error:", e.toString());
	   	 } 	
	}

	/**
	 * Inner rather than static, so it can set mPlanId and dismiss selectPlanDialog of the
	 * enclosing fragment.
	 */
	class PlansListOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			// Positions count from 0 and plan ids from 1, so the first row, index 0, becomes plan
			// id "1". mPlanId is set before the thread starts, so UpdatePlanId sends the new id.
			int planIndex = index+1;
			mPlanId = String.valueOf(planIndex);
			connectServierUpdatePlanId();
			selectPlanDialog.dismiss();
		}
		
	}
	
	/**
	 * Last server step of a plan change, started only from UpdatePlanIdData; posts code 0x03,
	 * which CreatePlanId handles.
	 */
	private void connectServierCreatePlanId() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				synchronized (Plan_Week.class) {
					JSONResult = null;
					try {
						Plan_CreateUserPlan();
					} catch (IOException e) {
						e.printStackTrace();
					}
					msg.obj = JSONResult;
				}
				msg.what = 0x03;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sends the same userID with the new id under the field name recommendID, the name the week
	 * request also uses.
	 */
	private void Plan_CreateUserPlan() throws IOException {
		String httpUrl = GetUrl.Plan_CreateUserPlan_URL();
	    HttpPost httpRequest = new HttpPost(httpUrl);   
	    List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		String userId = String.valueOf(user.getUserId());
		params.add(new BasicNameValuePair("userID", userId));
		params.add(new BasicNameValuePair("recommendID", mPlanId));
		try {   
		 httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		 HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); 
		  if(httpResponse.getStatusLine().getStatusCode() == 200){
			  JSONResult = EntityUtils.toString(httpResponse.getEntity());
			  android.util.Log.d("DEVTAG", "###!!!!!!!Plan_Day  JSONResult=" + JSONResult);
		  }
		 } catch (Exception e) {
			 android.util.Log.e("error:", e.toString());
		 } 	
	}
	
	/**
	 * On a result of "1", stores the id and title again and reloads the week data for the new
	 * plan. Otherwise it opens the -100 dialog, as UpdatePlanIdData does.
	 */
	private void CreatePlanId(String strJSON) {
		JSONObject jsonObject;
		String result;
		try {
			jsonObject = new JSONObject(strJSON);
			result = jsonObject.getString("result");
			if (result.equals("1")) {
				mDataManger.setRecommendID(mPlanId);
				int plan = Integer.valueOf(mPlanId);
				UpdatePlanNameTextView(plan);
				connectServerForWeekData();
				android.util.Log.d("DEVTAG", "###!!!!!!!Plan_Day  CreatePlanId");
			} else {
				activity.openDialogBt(-100);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}
}
