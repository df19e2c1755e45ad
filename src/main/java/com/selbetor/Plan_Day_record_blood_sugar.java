/*
 * Records one blood sugar reading for a day-plan item and posts it to the server.
 * onActivityCreated wires views that already sit in the activity's hierarchy, and a text watcher
 * keeps the entry at 20 or below with at most two decimals. The submit button starts a worker
 * thread that posts the form under the class lock and hands the response body, or null, to the
 * handler in a message. The handler then hides the progress bar and either parses the body in
 * ResultFromServer or shows the network error dialog. A result of "1" opens a dialog whose button
 * returns to the home content.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetor.dm.DM_PlanDay_new;
import com.selbetor.dm.User;
import com.selbetor.util.GetUrl;

import java.io.IOException;
import java.util.ArrayList;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监测项  血糖
 */

@SuppressLint("ValidFragment")
public class Plan_Day_record_blood_sugar extends Fragment implements OnClickListener{
	
	/**
	 * Host activity, cast in onActivityCreated; view lookups, dialogs and navigation go through
	 * it, so it is null before then.
	 */
	MainActivity activity;
	private User user;
	/**
	 * Holds the dialog last built by openDialog, so that the OK button's listener can cancel it.
	 */
	private AlertDialog dialog;

	private ProgressBar mProgress;
	/**
	 * Static, so it is shared by every instance of this class. Each worker thread clears and fills
	 * it under the class lock, and hands the body to the handler in its message.
	 */
	private static String JSONResult;
	/**
	 * Code passed to activity.openDialogBt both when no body came back and when the server's
	 * result is not "1".
	 */
	private static final int NET_ERROR = -100;
	
	/**
	 * Set only by the one-argument constructor, and read in onActivityCreated and
	 * SubmitDataToServer.
	 */
	private DM_PlanDay_new mPlanItem;
	private RelativeLayout screen;
	private EditText mValueEt; 		//血糖值

	public Plan_Day_record_blood_sugar(){
		
	}
	/**
	 * Callers must use this constructor with a non-null item, because onActivityCreated reads the
	 * item's type name at once.
	 */
	public Plan_Day_record_blood_sugar(DM_PlanDay_new mItem) {
		mPlanItem = mItem;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without a parent, so the root's layout parameters are not applied; the controls
		// are found later through the activity, not through this view.
		return inflater.inflate(R.layout.plan_day_record_weight_blood_sugar, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);

		// Views are found with activity.findViewById, which needs this fragment's layout attached
		// to the activity; in onCreateView the inflated view is not attached yet.
		activity = (MainActivity) getActivity();
		user=activity.getUserInfo();	
		
		TextView title = (TextView) activity.findViewById(R.id.plan_day_record_title);
		String name = mPlanItem.getPlanItemTypeName();
		title.setText(name);
		
		screen=(RelativeLayout) activity.findViewById(R.id.screen);
		// A tap on the background reaches this fragment's onClick, which hides the keyboard.
		screen.setOnClickListener(this);
		//记录按钮 网络动画
		mProgress = (ProgressBar) activity.findViewById(R.id.progress);

		mValueEt = (EditText) activity.findViewById(R.id.plan_day_record_row1_value_et);
		mValueEt.setHint("mmol/L");
		//监听血糖是否输入正确
		mValueEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 判断血糖数值
				String valueStr = s.toString().trim();
				Log.d("SIMMON", "valueStr ="+valueStr);
				if(null == valueStr || valueStr.equals("")){		//判断空输入
				}else{												//判断正确输入0-20	
					// Reached only with non-empty text. The value decides which of the two trims
					// below applies.
					// Text that is not a number, for example a lone ".", is treated like a value over
					// 20.
					Float value;
					try{
						value = Float.valueOf(valueStr);
					}catch(NumberFormatException e){
						value = null;
					}
					// Deleting from s fires afterTextChanged again, so each pass drops one
					// trailing character until the rest parses to 20 or less; for example 20.5
					// becomes 20. and stops, as 20.0 is not over 20.
					if(value==null||value>20){
						int len = valueStr.length();
						s.delete(len-1, len);
						String dialog=getString(R.string.play_day_record_sugar_error);
						activity.openDialogMainActivity(dialog);
					}else {
						int index=valueStr.lastIndexOf(".");

						// Keeps at most two decimals: for 5.123 the dot is at index 1, three
						// digits follow, and delete(4, 5) drops the last one to leave 5.12.
						if(index>-1){
							boolean isMore=valueStr.substring(index+1).length()>2;

							if(isMore){
								s.delete(index+3, index+4);
								String dialog=getString(R.string.play_day_record_pressure_error2);
								activity.openDialogMainActivity(dialog);
							}
						}
					}
				}
			}
		});
		
		TextView mHighTv = (TextView) activity.findViewById(R.id.plan_day_record_row1_name_tv);
		mHighTv.setText(getString(R.string.play_day_record_sugar_value) );   //指标名称
		
		
		ImageView bBack = (ImageView)activity.findViewById(R.id.plan_day_record_back);
		//返回按钮事件
		bBack.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				activity.switchContentHome();
			}
			
		});
		//提交按钮
		Button submitBt = (Button) activity.findViewById(R.id.plan_day_record_submit_bt);
		//提交按钮 执行事件
		submitBt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; range and decimals are left to the text watcher.
				String mHighValue=mValueEt.getText().toString().trim(); 
				if(mHighValue.equals("")){

					String dialog=getString(R.string.play_day_record_dialog_error);
					activity.openDialogMainActivity(dialog);
				}else{
					mProgress.setVisibility(View.VISIBLE);
					//向服务器发送数据 进度转
					connectServierSubmitData();
				}
			}
			
		});
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * handleMessage runs there and may touch views; the worker thread only sends to it.
	 */
	private Handler handler = new Handler(){           

		@Override
		public void handleMessage(Message msg) {
			// The user has left the screen; the request has run and there is nothing to show.
			if (!isAdded()) {
				return;
			}
			String JSONResult = (String) msg.obj;
			
			// Hidden before either branch, so the spinner stops on success, on a failed request
			// and on a body ResultFromServer cannot parse.
			mProgress.setVisibility(View.GONE);
			if(JSONResult!=null){
				Plan_Day_record_blood_sugar.this.ResultFromServer(JSONResult);
			}else {
				activity.openDialogBt(NET_ERROR);
			}
			
		}
		
	};
	
	/**
	 * 连接服务器发送数据
	 */
	private void connectServierSubmitData() {
		
		new Thread() {		
			public void run() {
				// Obtained outside the lock, since only the shared JSONResult needs guarding.
				Message msg = handler.obtainMessage(0);
				// The lock covers clearing, filling and reading JSONResult, so two submits from
				// any instances cannot mix their bodies; the network call runs while it is held,
				// so a second submit waits.
				synchronized (Plan_Day_record_blood_sugar.class) {
					JSONResult = null;
					try {
						SubmitDataToServer();
					} catch (IOException e) {
						e.printStackTrace();
					}
					msg.obj = JSONResult;
				}
				// Sent after the lock is released; msg.obj already holds this request's body or
				// null.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void SubmitDataToServer() throws IOException{
		String userID=String.valueOf(user.getUserId());
		String theValue=mValueEt.getText().toString().trim();     //测量值
		String httpUrl=GetUrl.Monitor_RecordingBG_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		String planItemID = mPlanItem.getID();
		String isGLUAC = "0";
		// isGLUAC is "1" only when the plan item type is exactly "2"; any other type sends "0".
		if(mPlanItem.getPlanItemType().equals("2")){
			isGLUAC = "1";
		}
		
		params.add(new BasicNameValuePair("userID",userID));
		params.add(new BasicNameValuePair("theValue",theValue));
		params.add(new BasicNameValuePair("isGLUAC",isGLUAC));
		params.add(new BasicNameValuePair("planItemID",planItemID));

		Log.d("SIMMON", "Plan_Day  userID="+userID);
		// Any exception here, such as a failed connection, is logged and swallowed, which leaves
		// JSONResult null and leads to the NET_ERROR dialog.
		try{
			//设置请求参数
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			
			DefaultHttpClient httpClient = new DefaultHttpClient(); 
			//响应消息
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			// Only a 200 response stores a body. Other statuses leave JSONResult null, as the thread
			// cleared it, and reach the NET_ERROR branch.
			if(httpResponse.getStatusLine().getStatusCode()== HttpStatus.SC_OK)
	        {
	            JSONResult= EntityUtils.toString(httpResponse.getEntity());
	            Log.d("SIMMON", "Plan_Day  JSONResult="+JSONResult);
	        }
			
		}catch(Exception e){
			
			Log.e("error:",e.toString());
		}
	}

	/**
	 * 读取服务器中返回的JSON对象
	 *
	 * @param strJSON
	 */
	private void ResultFromServer(String strJSON) {
		try {
			JSONObject jsonObject=new JSONObject(strJSON);
			// A missing key throws JSONException, as does malformed JSON; that path only logs, so
			// no dialog appears and the progress bar is already hidden.
			String result=jsonObject.getString("result");
			
			//提交OK则提示登记成功并返回
			if (result.equals("1")) {
				String dialog=getString(R.string.play_day_record_dialog_sucess);
				openDialog(dialog,"好的");
			}else {
				
				//联网失败时提醒
				activity.openDialogBt(NET_ERROR);
			}
		} catch (JSONException e) {
			
			Log.e("JSON Error: ", e.toString());
		}
	}

	//公共显示对话框函数
	public void openDialog(String result,String button){
		//弹出对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Inflated without a parent because the builder takes it through setView.
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_self_viewbt, null);

		TextView textview=(TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(result);
		Button okBt=(Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText(button);
		okBt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reads the field at click time; openDialog assigns it before show, so it is set
				// once the button can be pressed.
				dialog.cancel();
				
				activity.switchContentHome();
			}
			
		});
 
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Only the background view registers this listener in the code shown; the id check limits
		// the action to it.
		if(v.getId()==R.id.screen){
			Log.d("SIMMON", "2");
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			mValueEt.setCursorVisible(false);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
   
}
