/*
 * Lets the signed-in user post a text reply to a question and reports the server's verdict in a
 * dialog. When send is clicked, the input is trimmed. An empty entry shows a warning; otherwise
 * the progress bar appears and a background thread posts the question id, the user id, isDr=0 and
 * the text as a UTF-8 form. The response body passes through the shared static JSONResult into a
 * Message for handler. The handler either shows the network error dialog or reads the integer
 * "result" field and passes it to openDialog. setQID must be called before sending, because QID
 * goes into the form as it is.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.adapter.Adapter_QuestionReply;
import com.selbetor.adapter.QuestionReplyDate;
import com.selbetor.dm.QuestionData;
import com.selbetor.dm.User;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Question_reply_add extends Fragment {
	private MainActivity context;
	private ProgressBar mProgress;
	private QuestionData mData;
	private EditText replyEt;
	private ListView listView;
	private View mView;
	private AlertDialog dialog;
	private List<QuestionReplyDate> listData;
	/**
	 * Static, so it is shared by every instance; ConnService resets it, fills it and reads it only
	 * inside a lock on the class.
	 */
	private static String JSONResult;
	private User user;
	private String QID;
	private String reply;
	/**
	 * These local codes are negative so they can pass through openDialog alongside the server's
	 * own result values, where 1 means success.
	 */
	private static final int NET_ERROR = -100;
	private static final int NOT_RECORD = -101;
	private static final int NOUSER_ERROR = -102;
	public Question_reply_add() {
		Log.i("init:", "Message");
	}

	public void setQID(String qID) {
		QID = qID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.question_reply_add, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must be a MainActivity or this cast fails; it also supplies the user
		// whose id is posted.
		context = (MainActivity) getActivity();
		user = context.getUserInfo();
		MobclickAgent.openActivityDurationTrack(false);

		mProgress = (ProgressBar) context
				.findViewById(R.id.question_reply_progress);

		View header = context.findViewById(R.id.header);
		TextView mTitle = (TextView) header.findViewById(R.id.header_title);
		String title = context.getString(R.string.question_reply_add_title);
		mTitle.setText(title);

		replyEt = (EditText) context
				.findViewById(R.id.question_reply_add_edit);

		Button bBack = (Button) context.findViewById(R.id.header_bBack);
		bBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Home vHome = new Home();

				if (getActivity() instanceof MainActivity) {
					MainActivity activity = (MainActivity) getActivity();
					activity.switchContent(vHome);
				}
			}
		});
		
		Button reply_bt = (Button) context
				.findViewById(R.id.question_add_new_bt);
		reply_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An entry of only spaces trims to "" and shows the NOT_RECORD dialog instead of
				// sending.
				reply = replyEt.getText().toString().trim();
				Log.i("SIMMON", "reply= " + reply);
				if (reply != null && !reply.equals("")) {
					mProgress.setVisibility(View.VISIBLE);
					ConnService();
				}
				else {
					openDialog(NOT_RECORD);
				}

			}
		});
	}

	private void ConnService() {
		new Thread() {
			@Override
			public void run() {
				// Serializes sends from repeated clicks. Each thread clears the static result,
				// fills it and captures it into its Message before another thread can change it.
				synchronized (Question_reply_add.class) {
					JSONResult = null;
					try {
						InitThisView();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Runs even after an IOException or a failed request, so the handler always
					// gets a message; a null object means no 200 response body was read.
					handler.sendMessage(handler.obtainMessage(0, JSONResult));
				}
			}
		}.start();

	}

	private void InitThisView() throws IOException {
		String urlAPI = "http://www.api-host.example:8092/Question_Reply.aspx?";
		HttpPost httpRequest = new HttpPost(urlAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Log.d("SIMMON", " InitThisView QID= " + QID);
		params.add(new BasicNameValuePair("QID", QID));

		String	userID = String.valueOf(user.getUserId());
		params.add(new BasicNameValuePair("ownerID", userID));

		params.add(new BasicNameValuePair("isDr", "0"));

		params.add(new BasicNameValuePair("reply", reply));
		

		Log.d("SIMMON", " InitThisView userID= " + userID);
		Log.d("SIMMON", " InitThisView reply= " + reply);

		// Any failure while sending or reading is only logged and leaves JSONResult null, which
		// the handler shows as NET_ERROR; a non-200 status has the same effect.
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.d("SIMMON", " InitThisView  ");
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", " InitThisView  JSONResult=" + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}

	/**
	 * Created without a Looper argument, so messages run on the looper of the thread that
	 * constructs the fragment, normally the main thread, where the dialog code may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The response can arrive after the fragment is detached; getString and the dialog
			// need it attached, so the result is dropped.
			if (!isAdded()) {
				return;
			}
			String JSONResult = (String) msg.obj;

			if (JSONResult == null) {
				openDialog(NET_ERROR);
			} else {
				BindList(JSONResult);
			}
		}

	};
	
	/**
	 * Expects a JSON object whose "result" field holds an integer as text; for example
	 * {"result":"1"} gives 1 and the success dialog. Malformed JSON or a missing field goes to
	 * openDialog(0), which shows the generic failure text.
	 */
	private void BindList(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);

			String result_str = jsonObject.getString("result");			
			Log.d("SIMMON", " result_str=" + result_str);
			int result = Integer.valueOf(result_str);
			Log.d("SIMMON", " result=" + result);
			openDialog(result);
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
			openDialog(0);
		}
	}

	private void updateViewData(List<QuestionReplyDate> datas) {
				Log.d("SIMMON", " BindList333  ");
				mProgress.setVisibility(View.GONE);

				Adapter_QuestionReply adapter = new Adapter_QuestionReply(
						context, datas);
				listView.setAdapter(adapter);
	}
	
	
/**
 * Maps a code to a message: 1 means success, NOT_RECORD means an empty entry, and NOUSER_ERROR and
 * NET_ERROR have their own texts. Every other value, including 0 and unknown server codes, keeps
 * the failure text set first. It also hides the progress bar that the send button showed.
 */
private void openDialog(int result) {
		
		mProgress.setVisibility(View.GONE);
		String login_result = context.getString(R.string.question_reply_add_fail);
		switch (result) {
		case 1:
			login_result = getString(R.string.question_reply_add_sucess);
			break;
		case NOT_RECORD:
			login_result = getString(R.string.question_reply_add_noerror);
			break;
		case NOUSER_ERROR:
			login_result = getString(R.string.cons_submit_nouser);	// 无此帐号，请检查
			break;
		case NET_ERROR:
			login_result = getString(R.string.net_connet_fail);	// 连接错误
			break;
		default:
			break;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_self_viewbt, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(login_result);
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		String okBtBtStr = "确定";
		okBt.setText(okBtBtStr);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing hides the soft keyboard and the cursor. It returns to the home screen
				// only on success, so after a failure the typed text stays for another try.
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				replyEt.setCursorVisible(false);
				imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
				if (result == 1)
					context.switchContentHome();
				dialog.cancel();
			}
		});
		builder.setView(view);
		// Kept in a field so the button's listener can cancel it; each new dialog replaces the
		// reference.
		dialog = builder.create();
		dialog.show();
	}
	
}
