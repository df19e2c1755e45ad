/*
 * Runs the sign-up screen: one button posts the phone number to ask for an SMS code, another posts
 * account, password, phone and code, and a third returns home. Each post runs on a new background
 * thread. That thread stores a status-200 reply body in the static JSONResult, then sends the
 * handler a message whose what is 1 for a code request or 0 for registration. The handler parses
 * the reply's result number, maps it to a text and shows a one-button dialog, or shows the network
 * error when JSONResult is still null. JSONResult is cleared after each reply is bound, so a reply
 * is never shown for a later request.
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

/**
 * 注册新用户: 先用手机号获取短信验证码, 再提交账号、密码、手机号和验证码
 */
public class Register extends Fragment {

	/**
	 * Set in onActivityCreated and null before it; used for view lookups, strings, dialogs and
	 * switching content.
	 */
	private MainActivity mContext;

	private ProgressBar mProgress;

	private LineEditText mAccountEt;

	private LineEditText mPswEt;

	private LineEditText mPhoneEt;

	private LineEditText mCodeEt;

	/**
	 * Written on the worker thread and read, then cleared, in the handler; being static, it is
	 * shared by every Register instance.
	 */
	private static String JSONResult;

	/**
	 * Local result codes: openRegisterDialog treats -1 and 0 as server answers and any other
	 * negative as failure, so these three must stay distinct from -1, 0 and positive values.
	 */
	private static final int NET_ERROR = -100;

	private static final int CODE_SEND_SUCCESS = -101; // 验证码已发送

	private static final int CODE_SEND_FAIL = -102; // 验证码发送失败

	/**
	 * Kept in a field so the OK button's listener can cancel it; replaced on each
	 * openRegisterDialog call.
	 */
	private AlertDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_* attributes are not applied against
		// container.
		View layout = inflater.inflate(R.layout.register, null);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be MainActivity; views are found through the activity,
		// which works here because this fragment's view is attached by onActivityCreated.
		mContext = (MainActivity) getActivity();
		mProgress = (ProgressBar) mContext.findViewById(R.id.register_progress);
		mAccountEt = (LineEditText) mContext.findViewById(R.id.register_user_edit);
		mPswEt = (LineEditText) mContext.findViewById(R.id.register_psw_edit);
		mPhoneEt = (LineEditText) mContext.findViewById(R.id.register_phone_edit);
		mCodeEt = (LineEditText) mContext.findViewById(R.id.register_code_edit);

		Button codeBt = (Button) mContext.findViewById(R.id.register_code_bt);
		codeBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shown before the thread starts; openRegisterDialog hides it again.
				mProgress.setVisibility(View.VISIBLE);
				// 1 selects the SMS code request.
				RegisterToConnServer(1);
			}
		});

		Button bBack = (Button) mContext.findViewById(R.id.register_cancel);
		bBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				mContext.switchContentHome();
			}
		});

		Button registerBt = (Button) mContext.findViewById(R.id.register_submit_bt);
		registerBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mProgress.setVisibility(View.VISIBLE);
				// 0 selects registration, which sends whatever the four fields hold at this
				// moment, with no checks here.
				RegisterToConnServer(0);
			}
		});
	}

	// 使用线程连接服务器: 0 注册, 1 获取验证码
	private void RegisterToConnServer(final int what) {
		// The message is sent whether or not the request worked, so the handler decides success
		// only by whether JSONResult was filled.
		new Thread() {
			@Override
			public void run() {
				try {
					if (what == 0) {
						initDataFromNet();
					} else {
						GetVerifyCodeFromServer();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				// Carries the request kind back so BindResultData can tell a code reply from a
				// registration reply.
				msg.what = what;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void initDataFromNet() throws IOException {
		String urlAPI = GetUrl.Register_Url();
		HttpPost httpRequest = new HttpPost(urlAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Each field is trimmed, e.g. " 13612340001 " is sent as "13612340001".
		params.add(new BasicNameValuePair("loginname", mAccountEt.getText().toString().trim()));
		params.add(new BasicNameValuePair("password", mPswEt.getText().toString().trim()));
		params.add(new BasicNameValuePair("phone", mPhoneEt.getText().toString().trim()));
		params.add(new BasicNameValuePair("code", mCodeEt.getText().toString().trim()));

		postToServer(httpRequest, params);
	}

	private void GetVerifyCodeFromServer() throws IOException {
		String urlAPI = GetUrl.GetVerifyCode_Url();
		HttpPost httpRequest = new HttpPost(urlAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Only the phone number is posted for a code request.
		params.add(new BasicNameValuePair("phone", mPhoneEt.getText().toString().trim()));

		postToServer(httpRequest, params);
	}

	private void postToServer(HttpPost httpRequest, List<NameValuePair> params) {
		try {
			// Sends params as a UTF-8 form-encoded body.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// Only status 200 stores the body; any other status, or any exception, leaves
			// JSONResult as it was, normally null, which the handler shows as the network error.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			Log.e("SIMMON:", e.toString());
		}
	}

	/**
	 * A Handler built without a Looper binds to the looper of the thread constructing this
	 * fragment, so handleMessage runs there and not on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (JSONResult != null) {
				BindResultData(JSONResult, msg.what);
				JSONResult = null;
			} else {
				// A missing reply is reported as a network failure.
				openRegisterDialog(NET_ERROR);
			}
		}

	};

	private void BindResultData(String strJSON, int what) {
		try {
			// Expects a body like {"result":"1"}; getString also returns the text of a numeric
			// value.
			String result_str = new JSONObject(strJSON).getString("result");
			int result = Integer.valueOf(result_str);
			// For a code request, any positive result becomes CODE_SEND_SUCCESS and zero or below
			// becomes CODE_SEND_FAIL, e.g. "1" gives -101 and "0" gives -102; registration results
			// pass through unchanged.
			if (what == 1) {
				result = result > 0 ? CODE_SEND_SUCCESS : CODE_SEND_FAIL;
			}
			openRegisterDialog(result);
		} catch (JSONException e) {
			// On malformed JSON only a log line is written: no dialog opens and the progress bar
			// stays visible.
			Log.e("JSON Error: ", e.toString());
		}
	}

	private void openRegisterDialog(final int result) {
		mProgress.setVisibility(View.GONE);
		String register_result;
		// Server codes map as -1 name taken, 0 wrong code, any other positive success and any
		// other negative failure; e.g. "5" shows success and "-3" shows failure.
		switch (result) {
		case NET_ERROR:
			register_result = mContext.getString(R.string.net_connet_fail);
			break;
		case CODE_SEND_SUCCESS:
			register_result = mContext.getString(R.string.register_code_sent);
			break;
		case CODE_SEND_FAIL:
			register_result = mContext.getString(R.string.register_code_fail);
			break;
		case -1:
			register_result = mContext.getString(R.string.register_name_used);
			break;
		case 0:
			register_result = mContext.getString(R.string.register_code_wrong);
			break;
		default:
			if (result > 0) {
				register_result = mContext.getString(R.string.register_success);
			} else {
				register_result = mContext.getString(R.string.register_fail);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Custom dialog layout with one text view and one button.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_self_viewbt, null);

		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(register_result);

		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		String okBtBtStr = "确定";
		okBt.setText(okBtBtStr);// 设置按钮文字
		okBt.setOnClickListener(new OnClickListener() { // 为按钮绑定点击事件监听器
			@Override
			public void onClick(View arg0) {
				// Only a registration success is positive; the three local codes are negative, so
				// a code-request dialog never leaves this screen.
				if (result > 0) {
					// 注册成功, 返回登录页面
					mContext.switchContentHome();
				}
				// At click time the field refers to the dialog created most recently.
				dialog.cancel();
			}
		});

		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
}
