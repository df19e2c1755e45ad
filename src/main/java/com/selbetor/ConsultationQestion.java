/*
 * Lets a signed-in user submit a consultation, either online to a given doctor or free with a
 * chosen department. The two-argument constructor records the doctor and the screen mode.
 * onActivityCreated then sets the title and header for that mode and wires the department picker,
 * back button and submit image. On submit, login and department are checked, then a background
 * thread posts userID, drID, departmentID and description. The handler parses the numeric result
 * and shows a dialog whose OK button returns to Home on success.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.dm.DM_consultationQustion;
import com.selbetor.dm.Doctor;
import com.selbetor.dm.User;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询界面
 */
@SuppressLint({ "ValidFragment", "ShowToast" })
public class ConsultationQestion extends Fragment{	
	// Values of mScreen: 0 shows the doctor header filled with doctorInfo, 1 shows the department
	// search row instead.
	private final static int ONLINE_CONSULT = 0; //在线咨询
	private final static int FREE_CONSULT = 1;   //免费咨询
	private Doctor mDocktor;
	private int mScreen;
	// Request data for the submission: the doctor ID comes from the constructor, the user ID from
	// onActivityCreated and the department index from the picker. It is created only in the
	// two-argument constructor.
	private DM_consultationQustion mData;
	private String doctorInfo;
	private TextView mTitle;
	private EditText ed_des1,ed_des2,ed_des3;
	private LinearLayout doctor_header;
	private LinearLayout cons_search;
	private User user;
	private SelectDepartDialog departDialog;
	private String [] departs;
	private AlertDialog dialog;
	private TextView depart_name;
	
	public ConsultationQestion(){
		Log.i("init:","Message");
	}
	
	public ConsultationQestion(Doctor data,int screen_index){
		mDocktor = data;
		mData = new DM_consultationQustion();
		if(mDocktor!=null){
			// Header text for online mode, built as level, "--", real name, spaces, then the
			// serving phrase; it stays null when no doctor is given.
			doctorInfo = mDocktor.getLevel()+"--"+mDocktor.getRealName()+"   "+"为您服务";
			mData.setDrId(String.valueOf(mDocktor.getID()));
		}
		mScreen = screen_index;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.free_consultation, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity activity =(MainActivity) getActivity();
		context = activity;
		user = context.getUserInfo();
		Log.d("SIMMON"," user.getUserId()="+user.getUserId());
		// The user object is kept in a field so the submit click can re-check getUserId against
		// -1, which it treats as not logged in.
		mData.setUserId(user.getUserId());
		MobclickAgent.openActivityDurationTrack(false);
		
		mTitle = (TextView) activity.findViewById(R.id.header).findViewById(R.id.header_title);
		cons_search = (LinearLayout) activity.findViewById(R.id.cons_search);
		doctor_header = (LinearLayout) activity.findViewById(R.id.doctor_header);
		String title = " ";
		switch (mScreen) {
		case ONLINE_CONSULT: // 在线咨询 
			title = getString(R.string.cons_online);
			doctor_header.setVisibility(View.VISIBLE);
			cons_search.setVisibility(View.INVISIBLE);
			TextView serverStr = (TextView) activity.findViewById(R.id.doctor_info);
			serverStr.setText(doctorInfo);
			break;
		case FREE_CONSULT: // 免费咨询 
			title = getString(R.string.cons_free);
			doctor_header.setVisibility(View.INVISIBLE);
			cons_search.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		mTitle.setText(title);
		// departs supplies both the picker rows and the name shown for a picked index, so the
		// index stored in mData maps straight into this array.
		departs = activity.getResources().getStringArray(R.array.depart);
		
		View selct_depart = activity.findViewById(R.id.select_depart_view);
		selct_depart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openSelectDepartDialog();
			}
		});
		depart_name = (TextView) activity.findViewById(R.id.depart_name);
		
		//返回首页
		Button bBack = (Button) activity.findViewById(R.id.header).findViewById(R.id.header_bBack);
		bBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.switchContentHome();
			
			}
		});
		
		//条件1
		ed_des1 = (EditText) activity.findViewById(R.id.cons_des1);
		
		//提交咨询
		ImageView submit= (ImageView) activity.findViewById(R.id.submit_bt);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Order of checks: a user ID of -1 opens the login dialog; otherwise a department
				// ID of -1 shows the KESHI_ERROR dialog; only when both pass is the network call
				// started.
				if (user.getUserId() == -1) {
					context.openLoginDialog2Bt(); //弹出登录对话框
				}else {
					//当前为未选择科室
					if (mData.getkeshiId() == -1) {
						openDialog(KESHI_ERROR);
					}else {
						ConsultationToConnServer(); // 开线程链接网络
					}
					
				}
			}
		});
		
	} 
	

	// 开线程链接提交数据
	private void ConsultationToConnServer() {
		// Networking runs off the main thread. The class-wide lock serializes submissions from
		// every instance because JSONResult is a static field they all share. It is cleared first
		// so that a failed request reaches the handler as null and shows NET_ERROR.
		new Thread() {
			public void run() {
				synchronized (ConsultationQestion.class) {
					JSONResult = null;
					try {
						submitData();
					} catch (IOException e) {
						
						e.printStackTrace();
					}
					// The body is placed in message.obj while the lock is still held, so the
					// handler gets this submission's reply even if another thread later overwrites
					// the static field.
					Message message = new Message();
					message.what = 0;
					message.obj = JSONResult;
					handler.sendMessage(message);
				}

			};
		}.start();
	}
	
	// Builds a UTF-8 form POST from the current user, doctor, department index and trimmed
	// description. JSONResult is set only on HTTP 200, so any other status or a caught exception
	// leaves it null.
	private void submitData() throws IOException {
		String des1;
		des1 =ed_des1.getText().toString().trim();
		String httpUrl = GetUrl.SubmitDataUrl();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		String userId = String.valueOf(user.getUserId());
		params.add(new BasicNameValuePair("userID", userId));
		params.add(new BasicNameValuePair("drID", mData.getDrId()));
		// The department is sent as the picker's list index; for example, choosing the third entry
		// sends "2".
		String departID = String.valueOf(mData.getkeshiId());
		params.add(new BasicNameValuePair("departmentID", departID));
		params.add(new BasicNameValuePair("description", des1));
		Log.d("SIMMON"," userId= "+userId);
		Log.d("SIMMON"," drID= "+mData.getDrId());
		Log.d("SIMMON"," departmentID= "+departID);
		Log.d("SIMMON"," description= "+des1);
		HttpResponse httpResponse;

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON:", "JSONResult=" + JSONResult);
			}
		} catch (Exception e) {
			Log.e("SIMMON:", e.toString());
		}
	}
	private static String JSONResult;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the fragment is detached are dropped, since openDialog
			// uses getString, which needs an attached fragment.
			if (!isAdded()) {
				return;
			}
			String JSONResult = (String) msg.obj;
			if (JSONResult != null) {
				BindData(JSONResult);
			} else {
				openDialog(NET_ERROR);  // 网络连接失败
			}
		};
	};
	private static final int KESHI_ERROR = -102; // 科室未选择
	private static final int NET_ERROR = -100; // 网络错误
	private static final int NOUSER_ERROR = -101; // 无用户登陆
	
	// Expects a body such as {"result":"7"}: the string "7" is parsed to 7 and passed to
	// openDialog, where a positive number counts as success.
	private void BindData(String strJSON) {
		try {
			JSONObject jsonpObject = new JSONObject(strJSON);
			String result_str = jsonpObject.getString("result");
			Log.d("SIMMON"," result_str="+result_str);
			int result = Integer.valueOf(result_str);
			Log.d("SIMMON"," result="+result);
			openDialog(result);	 // 提交成功或失败
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}
	
	// A new dialog is built on each open and kept in departDialog so the item listener can dismiss
	// it.
	private void openSelectDepartDialog(){
		MainActivity context = (MainActivity) getActivity();
		DepartListOnItemClickListener departOnItemClickListener = new DepartListOnItemClickListener();
		
		departDialog = new SelectDepartDialog(context,R.style.selectDepartDialog,departOnItemClickListener,departs);
		
		departDialog.setTitle(null);
		departDialog.show();
	}
	
	class DepartListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long pos2) {
			// Stores the clicked position as the department ID. Position 0 becomes 0, so only -1
			// counts as nothing picked.
			mData.setkeshiId(index);
			
			String name = departs[index];
			depart_name.setText(name);
			
			departDialog.dismiss();
		}
	}
	
	// Page start and end calls are paired across onResume and onPause so analytics times this
	// screen; automatic activity tracking is turned off in onActivityCreated.
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ConsultationQestion"); 
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ConsultationQestion");
	}
	private MainActivity context;
	// Maps a code to a message. The three negative error constants each get their own text. Codes
	// 0, -1 and any other non-positive value get the submit-failure text. Any positive value, such
	// as a server result of 12, gets the success text.
	private void openDialog(final int result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(null);
		String passFailStr = context.getString(R.string.regist_fail);	
		String login_result = null;
		switch (result) {
		case KESHI_ERROR: //科室未选择
			login_result = getString(R.string.cons_submit_keshi);
			break;
		case NOUSER_ERROR: //未用户登陆
			login_result = getString(R.string.cons_submit_nouser);
			break;
		//网络异常状态
		case NET_ERROR:
			login_result = getString(R.string.net_connet_fail);
			break;
		
		case -1: //提交失败
			login_result = getString(R.string.cons_submit_fail);
			break;
			
		case 0: //提交失败
			login_result = getString(R.string.cons_submit_fail);
			break;
			
		default:
			if (result>0) {
				login_result = getString(R.string.cons_submit_sucess);
			}else {
				login_result = getString(R.string.cons_submit_fail);
			}
			break;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_self_viewbt, null);
		
		TextView textview =(TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(login_result);
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		String okBtBtStr = "确定";
		okBt.setText(okBtBtStr);
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 提交数据成功状态,直接跳入主界面
				if (result>0) {
					Home vHome =new Home();
					context.switchContent(vHome);
				}
				dialog.cancel();
			}
		});
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
		
	}
	
}
