/*
 * Shows a two-row form for one plan item, titled with the item's type name, and sends the two
 * entered values to the server when the user presses submit. A background thread posts the user
 * id, both values and the plan item id as a UTF-8 form, stores the response body in a static field
 * under the class lock, and passes it in a message to the handler. The handler then parses the
 * JSON "result" field and opens a success or error dialog through MainActivity. mPlanItem must
 * come through the one-argument constructor, because onActivityCreated reads it.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * The plan item is passed through a constructor rather than an arguments Bundle; the empty
 * constructor leaves mPlanItem null, and onActivityCreated calls a method on it.
 */
@SuppressLint("ValidFragment")
public class Plan_Day_record extends Fragment {

	private EditText mHighValueEt;
	private EditText mLowValueEt;
	MainActivity activity;
	/**
	 * Static, so it is shared by every instance of this class; each worker thread clears and fills it
	 * under the class lock and hands the body to the handler in its message.
	 */
	private static String JSONResult = null;
	private static final int NET_ERROR = -100;
	private User user;

	private DM_PlanDay_new mPlanItem;

	/**
	 * The Constructor
	 */
	public Plan_Day_record() {
		// Empty constructor required for fragment subclasses
	}

	public Plan_Day_record(DM_PlanDay_new mItem) {
		this.mPlanItem = mItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout's own root LayoutParams are not applied from any parent.
		return inflater.inflate(R.layout.plan_day_blood_sugar, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host activity must be a MainActivity or this cast throws ClassCastException; it also
		// supplies the user, the dialogs and the switch back home.
		activity = (MainActivity) getActivity();
		user = activity.getUserInfo();

		// Views are looked up in the whole activity window rather than in this fragment's view, so
		// these ids must be unique among what is on screen.
		TextView screenTitle = (TextView) activity
				.findViewById(R.id.plan_day_record_title);
		String title = mPlanItem.getPlanItemTypeName();
		screenTitle.setText(title);

		mHighValueEt = (EditText) activity
				.findViewById(R.id.plan_day_record_row1_value_et);
		mLowValueEt = (EditText) activity
				.findViewById(R.id.plan_day_record_row2_value_et);
		TextView mHighTv = (TextView) activity
				.findViewById(R.id.plan_day_record_row1_name_tv);
		mHighTv.setText(getString(R.string.play_day_record_high_value));
		TextView mLowTv = (TextView) activity
				.findViewById(R.id.plan_day_record_row2_name_tv);
		mLowTv.setText(getString(R.string.play_day_record_low_value));

		ImageView bBack = (ImageView) activity
				.findViewById(R.id.plan_day_record_back);
		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.switchContentHome();
			}
		});
		Button submitBt = (Button) activity
				.findViewById(R.id.plan_day_record_submit_bt);
		submitBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each click starts its own thread and request; the input is not checked on this
				// screen.
				connectServierSubmitData();
			}
		});
	}

	/**
	 * Keeps the network call off the calling thread; the message comes from handler, so
	 * handleMessage runs on the looper of the thread that created this fragment.
	 */
	private void connectServierSubmitData() {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(0);
				// The class is the lock because JSONResult is static. Without the lock, two
				// submits could interleave, and one thread could clear or overwrite the other's
				// body before it is read.
				synchronized (Plan_Day_record.class) {
					JSONResult = null;
					try {
						SubmitDataToServer();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Read while still holding the lock, so the message carries this thread's own
					// body.
					msg.obj = JSONResult;
				}
				// Runs even when the request failed, so the UI thread always gets a reply; a null
				// body there means no 200 body came back.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * post data to server.
	 */
	private void SubmitDataToServer() throws IOException {
		// The fields are read here on the worker thread, when the request is built, not at the
		// moment of the click.
		String userID = String.valueOf(user.getUserId());
		String mLowValue = mLowValueEt.getText().toString().trim();
		String mHighValue = mHighValueEt.getText().toString().trim();

		// The same endpoint is used by the blood pressure screen.
		String httpUrl = GetUrl.Monitor_RecordingBP_URL();

		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String planItemID = mPlanItem.getID();
		params.add(new BasicNameValuePair("userID", userID));
		// The second (low) row is sent as "min" and the first (high) row as "max"; for example,
		// low "70" and high "120" give min=70&max=120 in the body.
		params.add(new BasicNameValuePair("min", mLowValue));
		params.add(new BasicNameValuePair("max", mHighValue));
		params.add(new BasicNameValuePair("planItemID", planItemID));
		Log.d("SIMMON", "Plan_Day  userID=" + userID);

		try {
			// Non-ASCII text is percent-encoded as UTF-8 bytes in the form body.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Set only on HTTP 200; any other status or exception leaves it null, as run()
				// cleared it.
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "Plan_Day  JSONResult=" + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}

	/**
	 * Expects a JSON object with a "result" string: "1" opens the success dialog, and any other
	 * value opens the NET_ERROR dialog. If the body is not JSON or lacks "result", JSONException
	 * is only logged and no dialog appears.
	 */
	private void ResultFromServer(String strJSON) {

		try {
			JSONObject json = new JSONObject(strJSON);
			String result = json.getString("result");
			if (result.equals("1")) {
				String dialog = getString(R.string.play_day_info_do_flag_sucess);
				// The second argument is the dialog's button label.
				activity.openDialog(dialog, "好的");
			} else {
				activity.openDialogBt(NET_ERROR);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message paramMessage) {
			// The user has left the screen; there is nothing to show the reply on.
			if (!isAdded()) {
				return;
			}
			// This local copy from the message shadows the static field, which another submit may
			// already have changed.
			String JSONResult = (String) paramMessage.obj;

			if (JSONResult != null) {
				ResultFromServer(JSONResult);
			} else {
				activity.openDialogBt(NET_ERROR);
			}
		}
	};
}
