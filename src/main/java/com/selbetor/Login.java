/*
 * Runs the login screen as a fragment inside MainActivity, wiring its buttons once the host
 * activity exists. Submitting starts a worker thread that posts the trimmed account and password
 * as a form to the login URL. The response body comes back through the static JSONResult to a
 * Handler as message 0. The handler parses the "result" code and shows a dialog; a positive code
 * is stored as the user id through DataManger. Pressing OK after a successful login goes Home and
 * starts a second request, message 1, that either opens the questionnaire or saves the returned
 * plan id.
 */
package com.selbetor;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetor.dm.User;
import com.selbetor.util.DataManger;
import com.selbetor.util.GetUrl;
import com.selbetor.widget.LineEditText;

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
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Fragment {

	/**
	 * Set in onActivityCreated; every navigation, string and user lookup goes through it, so none
	 * of the handlers may run before then.
	 */
	private MainActivity mContext;

	private ProgressBar mProgress;

	private LineEditText mAccountEt;

	private LineEditText mPswEt;

	/**
	 * Shared by both request threads; each one clears it, fills it and copies it into its Message
	 * while holding the Login.class lock, so one request's body is never handed to the other's
	 * message.
	 */
	private static String JSONResult;

	/**
	 * A result of -100 from the server is shown the same way as a failed connection.
	 */
	private static final int NET_ERROR = -100;

	private DataManger mdatamanger;

	private User user;
	/**
	 * Filled on the worker thread in initDataFromNet and read later by openLoginDialog, which
	 * saves them with the user id.
	 */
	private String account;
	private String psw;
	private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.login, null);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be MainActivity; views are looked up through the activity
		// because the fragment's layout is attached by this point.
		mContext = (MainActivity) getActivity();
		mdatamanger = mContext.getDataManger();
		mProgress = (ProgressBar) mContext.findViewById(R.id.login_progress);
		mAccountEt = (LineEditText) mContext.findViewById(R.id.login_user_edit);
		mPswEt = (LineEditText) mContext.findViewById(R.id.login_psw_edit);

		TextView register = (TextView) mContext.findViewById(R.id.login_register_tx);
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Fragment registerView = new Register();
				mContext.switchContent(registerView);
			}
		});
		TextView findpsw = (TextView) mContext.findViewById(R.id.login_find_psw);
		findpsw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Fragment findpswView = new FindPSW();
				mContext.switchContent(findpswView);
			}
		});
		Button bBack = (Button) mContext.findViewById(R.id.login_cancel);
		bBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				mContext.switchContentHome();
			}
		});

		Button loginBt = (Button) mContext.findViewById(R.id.login_submit_bt);
		loginBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hidden again only in openLoginDialog, which the handler reaches on success, on a
				// server refusal and on a null response alike.
				mProgress.setVisibility(View.VISIBLE);
				LoginToConnServer();
			}
		});
	}

	private void LoginToConnServer() {
		//使用线程通知服务器绑定数据
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				synchronized (Login.class) {
					// Clearing first means a failed or non-200 request leaves null, which the
					// handler turns into the network-failure dialog.
					JSONResult = null;
					try {
						initDataFromNet();
					} catch (IOException e) {
						e.printStackTrace();
					}
					msg.obj = JSONResult;
				}
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void initDataFromNet() throws IOException {
		String urlAPI = GetUrl.Login_Url();
		HttpPost httpRequest = new HttpPost(urlAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The edit fields are read on the worker thread, not when the button is pressed.
		account = mAccountEt.getText().toString().trim();
		psw = mPswEt.getText().toString().trim();

		params.add(new BasicNameValuePair("loginname", account));
		params.add(new BasicNameValuePair("password", psw));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// Only a 200 status stores the body; any other status leaves the result null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			Log.e("SIMMON:", e.toString());
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This local shadows the static field and holds the snapshot carried in the message,
			// not the field's current value.
			String JSONResult = (String) msg.obj;
			super.handleMessage(msg);
			if (JSONResult != null) {
				switch (msg.what) {
				case 0:
					BindNewsData(JSONResult);
					break;
				case 1:
					Log.d("SIMMON", " #############");
					BindPlanIDData(JSONResult);
					break;
				default:
					break;
				}
			} else {
				// A null body shows the network-failure dialog for both message kinds, including
				// the plan-id request.
				openLoginDialog(NET_ERROR);
			}
		}

	};

	private void BindNewsData(String strJSON) {
		try {
			// Expects a numeric string under "result"; for example {"result":"42"} becomes 42 and
			// opens the success dialog for user 42.
			String result_str = new JSONObject(strJSON).getString("result");
			int result = Integer.valueOf(result_str);
			openLoginDialog(result);
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
			openLoginDialog(NET_ERROR);
		}
	}

	/**
	 * Maps the code to a message: -100 means the connection failed, -1, 0 and other negatives mean
	 * login failed, and a positive value is the user id. For 42 the user gets id 42 plus the typed
	 * account and password.
	 */
	private void openLoginDialog(final int result) {
		mProgress.setVisibility(View.GONE);
		user = mContext.getUserInfo();
		String login_result = mContext.getString(R.string.login_success);
		switch (result) {
		case NET_ERROR:
			login_result = mContext.getString(R.string.net_connet_fail);
			break;
		case -1:
			login_result = mContext.getString(R.string.login_fail);
			break;
		case 0:
			login_result = mContext.getString(R.string.login_fail);
			break;
		default:
			if (result > 0) {
				login_result = mContext.getString(R.string.login_success);
				user.setUserId(result);
				user.setAccount(account);
				user.setPassword(psw);
				// Old stored user data is removed before the new user is saved.
				mdatamanger.delUserDate();
				mdatamanger.storeUserInfo(user);
			} else {
				login_result = mContext.getString(R.string.login_fail);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_self_viewbt, null);

		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(login_result);

		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		String okBtBtStr = "确定";
		okBt.setText(okBtBtStr);// 设置按钮文字
		okBt.setOnClickListener(new OnClickListener() { // 为按钮绑定点击事件监听器
			@Override
			public void onClick(View arg0) {
				// The final result is captured so the OK button knows the outcome. A failure only
				// closes the dialog. On success the menu refreshes, switchContent(Home) clears the
				// back stack, then the plan-id request starts.
				if (result > 0) {
					mContext.updateMenuSide();
					Fragment vHome = new Home();
					mContext.switchContent(vHome);
					// Runs after the user was stored above, because GetPlanIDFromServer reads its
					// id from the user field.
					LoginToConnServerForPlanID();
				}
				dialog.cancel();
			}
		});

		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}

	private void LoginToConnServerForPlanID() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				synchronized (Login.class) {
					JSONResult = null;
					try {
						GetPlanIDFromServer();
					} catch (IOException e) {
						e.printStackTrace();
					}
					msg.obj = JSONResult;
				}
				// Code 1 makes the handler route the body to BindPlanIDData.
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void GetPlanIDFromServer() throws IOException {
		String urlAPI = GetUrl.User_GetNowPlanID_URL();
		HttpPost httpRequest = new HttpPost(urlAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Relies on openLoginDialog having set the user's id on the success path.
		String userID = String.valueOf(user.getUserId());
		Log.d("SIMMON", "userID=" + userID);

		params.add(new BasicNameValuePair("ID", userID));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "JSONResult");
			}
		} catch (Exception e) {
			Log.e("SIMMON:", e.toString());
		}
	}

	private void BindPlanIDData(String strJSON) {
		try {
			String result_str = new JSONObject(strJSON).getString("result");
			int result = Integer.valueOf(result_str);
			Log.d("SIMMON", "   result_str=" + result_str);
			Log.d("SIMMON", "   result=" + result);
			// Below 1 (e.g. 0) means no current plan; otherwise the original string, e.g. "7", is
			// saved as the recommend id.
			if (result < 1) {
				// 没有当前计划时进入问卷页面
				Fragment vHome = new Questionnaire_page1();
				mContext.switchContent(vHome);
			} else {
				mdatamanger.setRecommendID(result_str);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}
}
