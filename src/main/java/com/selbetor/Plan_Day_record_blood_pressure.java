/*
 * Records a blood pressure reading: two fields, a submit button and a progress bar, with checks on
 * input as it is typed and again on submit. A single TextWatcher on both fields removes the last
 * character of any entry that is not a number or is over 200, and trims a third decimal digit.
 * Submit requires both fields to be non-empty and in 0–200 before it shows the progress bar and
 * starts the background post. The post, the static result field under the class lock, and the
 * reply handling follow the same order as Plan_Day_record, except that the handler also hides the
 * progress bar and success opens this class's own dialog, whose button returns home. Tapping the
 * screen background hides the keyboard.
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mPlanItem must be set through the one-argument constructor; the empty constructor leaves it
 * null, and onActivityCreated reads it.
 */
@SuppressLint("ValidFragment")
public class Plan_Day_record_blood_pressure extends Fragment implements
		View.OnClickListener {

	private EditText mHighValueEt;
	private EditText mLowValueEt;
	/**
	 * Made visible just before the request starts, and hidden by the handler once a reply arrives
	 * while the fragment is still added.
	 */
	private ProgressBar mProgress;
	MainActivity activity;
	/**
	 * Static, so it is shared by every instance of this class; each worker thread clears and fills it
	 * under the class lock and hands the body to the handler in its message.
	 */
	private static String JSONResult = null;
	private static final int NET_ERROR = -100;
	private User user;
	private RelativeLayout screen;
	/**
	 * Holds the most recently built success dialog so its button listener can cancel it.
	 */
	private AlertDialog dialog;

	private DM_PlanDay_new mPlanItem;

	/**
	 * The Constructor
	 */
	public Plan_Day_record_blood_pressure() {
		// Empty constructor required for fragment subclasses
	}

	public Plan_Day_record_blood_pressure(DM_PlanDay_new mItem) {
		this.mPlanItem = mItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.plan_day_blood_pressure, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (MainActivity) getActivity();
		user = activity.getUserInfo();

		TextView screenTitle = (TextView) activity
				.findViewById(R.id.plan_day_record_title);
		String title = mPlanItem.getPlanItemTypeName();
		screenTitle.setText(title);

		screen = (RelativeLayout) activity.findViewById(R.id.pressure_screen);
		// Background taps arrive in onClick, which acts only on this view's id.
		screen.setOnClickListener(this);

		mProgress = (ProgressBar) activity.findViewById(R.id.progress);

		mHighValueEt = (EditText) activity
				.findViewById(R.id.plan_day_record_row1_value_et);
		// One watcher instance serves both fields; the Editable it receives is whichever field
		// changed.
		mHighValueEt.addTextChangedListener(thisTextWatcher);
		mLowValueEt = (EditText) activity
				.findViewById(R.id.plan_day_record_row2_value_et);
		mLowValueEt.addTextChangedListener(thisTextWatcher);

		TextView mHighTv = (TextView) activity
				.findViewById(R.id.plan_day_record_row1_name_tv);
		mHighTv.setText(getString(R.string.play_day_record_high_value));
		TextView mLowTv = (TextView) activity
				.findViewById(R.id.plan_day_record_row2_name_tv);
		mLowTv.setText(getString(R.string.play_day_record_low_value));

		// bBack
		ImageView bBack = (ImageView) activity
				.findViewById(R.id.plan_day_record_back);
		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.switchContentHome();
			}
		});
		// submitBt
		Button submitBt = (Button) activity
				.findViewById(R.id.plan_day_record_submit_bt);
		submitBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mLowValue = mLowValueEt.getText().toString().trim();
				String mHighValue = mHighValueEt.getText().toString().trim();
				Log.d("SIMMON", "mLowValue=" + mLowValue);

				if (mLowValue.equals("") || mHighValue.equals("")) {
					String dialog = getString(R.string.play_day_record_dialog_error);
					activity.openDialogMainActivity(dialog);
				} else {

					// The watcher drops text that is not a number, such as a lone ".", so both parse.
					Float vLow = Float.valueOf(mLowValue);
					Float vHigh = Float.valueOf(mHighValue);
					// Both bounds are inclusive. Low 80 and high 120 pass; "-5" gets past the
					// watcher, which checks only the upper bound, but is rejected here with the
					// pressure error dialog.
					if ((vLow >= 0 && vLow <= 200)
							&& (vHigh >= 0 && vHigh <= 200)) {
						// Shown before the thread starts; only the handler hides it again.
						mProgress.setVisibility(View.VISIBLE);
						connectServierSubmitData();
					} else {
						String dialog = getString(R.string.play_day_record_pressure_error);
						activity.openDialogMainActivity(dialog);
					}

				}
			}
		});
	}

	private void connectServierSubmitData() {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(0);
				// The class lock guards the static JSONResult shared by all instances, so a
				// concurrent submit cannot clear or overwrite this thread's body before msg.obj is
				// set.
				synchronized (Plan_Day_record_blood_pressure.class) {
					JSONResult = null;
					try {
						SubmitDataToServer();
					} catch (IOException e) {
						e.printStackTrace();
					}
					msg.obj = JSONResult;
				}
				// Sent outside the lock; a null obj tells the handler no 200 body came back.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * post data to server.
	 */
	private void SubmitDataToServer() throws IOException {
		String userID = String.valueOf(user.getUserId());
		// The fields are read again here; these are the values actually sent, even if they were
		// edited after validation.
		String mLowValue = mLowValueEt.getText().toString().trim();
		String mHighValue = mHighValueEt.getText().toString().trim();

		String httpUrl = GetUrl.Monitor_RecordingBP_URL();

		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String planItemID = mPlanItem.getID();
		params.add(new BasicNameValuePair("userID", userID));
		// The low field goes as "min" and the high field as "max".
		params.add(new BasicNameValuePair("min", mLowValue));
		params.add(new BasicNameValuePair("max", mHighValue));
		params.add(new BasicNameValuePair("planItemID", planItemID));
		Log.d("SIMMON", "Plan_Day  userID=" + userID);

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);

			// The body is stored only on HTTP 200; other statuses and caught exceptions leave the
			// null that run() set.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "Plan_Day  JSONResult=" + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}

	/**
	 * "1" opens this class's dialog, whose button goes home; any other result opens the NET_ERROR
	 * dialog. Malformed JSON is only logged; the progress bar is already hidden by then.
	 */
	private void ResultFromServer(String strJSON) {

		try {
			JSONObject json = new JSONObject(strJSON);
			String result = json.getString("result");
			if (result.equals("1")) {
				String dialog = getString(R.string.play_day_record_dialog_sucess);
				openDialog(dialog, "好的");
			} else {
				activity.openDialogBt(NET_ERROR);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message paramMessage) {
			// The user has left the screen; the request has run and there is nothing to show.
			if (!isAdded()) {
				return;
			}
			String JSONResult = (String) paramMessage.obj;

			// Hidden before branching, so it is cleared both on a body and on a null reply.
			mProgress.setVisibility(View.GONE);
			if (JSONResult != null) {
				ResultFromServer(JSONResult);
			} else {
				activity.openDialogBt(NET_ERROR);
			}
		}
	};

	/**
	 * Builds a dialog from a custom layout with one button; cancelling it and switching home both
	 * happen only when that button is pressed.
	 */
	public void openDialog(String result, String button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater layoutinflater = LayoutInflater.from(activity);
		View view = layoutinflater.inflate(R.layout.dialog_self_viewbt, null);

		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(result);

		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText(button);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				activity.switchContentHome();
			}
		});

		builder.setView(view);
		// Stored in the field before show() so the button's listener above can reach it.
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Changing s inside afterTextChanged fires this watcher again, so every edit it makes is
	 * checked once more.
	 */
	private TextWatcher thisTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String valueStr = s.toString().trim();
			Log.d("SIMMON", "valueStr =" + valueStr);
			if (valueStr != null && !valueStr.equals("")) {

				// Text that is not a number, for example a lone ".", loses its last character like a
				// value over 200.
				Float value;
				try {
					value = Float.valueOf(valueStr);
				} catch (NumberFormatException e) {
					value = null;
				}
				// For example, "2005" fails the check and loses its last character to become
				// "200", which the next call accepts. A pasted "9999" is cut one character per
				// call, "999" and then "99", and each cut opens the error dialog. "-" alone fails
				// to parse and is removed.
				if (value == null || value > 200.0) {
					int len = valueStr.length();
					s.delete(len - 1, len);
					String dialog = getString(R.string.play_day_record_pressure_error);
					activity.openDialogMainActivity(dialog);

				} else {
					// 限制小数点后面的位数：2
					int index = valueStr.lastIndexOf(".");
					if (index > -1) {
						boolean size = (valueStr.substring(index + 1).length() > 2) ? true
								: false;
						if (size) {
							s.delete(index + 3, index + 4);
							String dialog = getString(R.string.play_day_record_pressure_error2);
							activity.openDialogMainActivity(dialog);
						}
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Hides the cursors in both fields and closes the soft keyboard for the tapped view's
		// window.
		if (v.getId() == R.id.pressure_screen) {
			Log.d("SIMMON", "2");
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mHighValueEt.setCursorVisible(false);
			mLowValueEt.setCursorVisible(false);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

	}
}
