/*
 * Shows the signed-in user's profile. onActivityCreated wires the header and buttons to the
 * activity's views, fills the address from the cached User, then RegistToConnServer posts the user
 * ID to the profile endpoint on a worker thread. The worker leaves the response body in the static
 * JSONResult and passes it to the main-thread handler, which either binds it or shows a
 * network-error dialog. BindNewsData copies the first record into the shared User, appends the
 * values to the labels through updatePersonInfo, and replaces the stored copy through DataManger.
 */
package com.selbetor;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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

/**
 * 个人中心
 * 
 */
public class Personal_Info extends Fragment {

	/**
	 * Host activity. Views are looked up through it rather than through this fragment's own view,
	 * so these ids must be in the activity's current hierarchy when onActivityCreated runs.
	 */
	private MainActivity mConext;
	private DataManger mdatamanger;
	private User user;
	private TextView userAccount, userName, userSex, userAge, userPhoneNum,
			account_balanceTv, mCouponTv,person_info_address_tv;
	private ProgressBar mProgress;
	/**
	 * Shared by every instance of this class; the worker thread writes it only while holding the
	 * class lock.
	 */
	private static String JSONResult;
	/**
	 * Negative code passed to openDialog when no response body arrived, kept apart from the
	 * server's own result codes.
	 */
	private static final int NET_ERROR = -100;
	private AlertDialog dialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mConext = (MainActivity) getActivity();
		mProgress = (ProgressBar) mConext.findViewById(R.id.personal_progress);
		TextView title = (TextView) mConext.findViewById(R.id.header_title);
		String titlename = mConext.getString(R.string.person_info_title);
		title.setText(titlename);
		int color = mConext.getResources().getColor(R.color.text_color_green);
		title.setTextColor(color);
		
		Button bBack = (Button) mConext.findViewById(R.id.header_bBack);
		bBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConext.switchContentHome();
			}

		});

		mdatamanger = mConext.getDataManger();
		// The same User object the activity hands out, so the setters in BindNewsData change the
		// activity's copy too.
		user = mConext.getUserInfo();

		userAccount = (TextView) mConext.findViewById(R.id.person_name);
		userName = (TextView) mConext.findViewById(R.id.person_user_name);
		userSex = (TextView) mConext.findViewById(R.id.person_sex);
		userAge = (TextView) mConext.findViewById(R.id.person_age);
		userPhoneNum = (TextView) mConext.findViewById(R.id.person_phone_number);
		account_balanceTv = (TextView) mConext.findViewById(R.id.account_balance);
		mCouponTv = (TextView) mConext.findViewById(R.id.account_coupon);
		LinearLayout view = (LinearLayout) mConext
				.findViewById(R.id.modify_info_bt);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Personal_Info_modify modify_view = new Personal_Info_modify();
				mConext.switchContent(modify_view);
			}
		});
		person_info_address_tv = (TextView)mConext.findViewById(R.id.person_address);
		String address = user.getaddressr();
		person_info_address_tv.setText(address);
		// Started last so that every label field above is assigned before the handler can reach
		// updatePersonInfo.
		RegistToConnServer();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.personal_info, null);
	}

	/**
	 * Each label keeps its caption from the layout and the value is appended to it. For example, a
	 * caption "年龄:" with age 25 becomes "年龄:25". Calling this again would append a second time.
	 */
	private void updatePersonInfo() {

		String account = userAccount.getText() + user.getAccount();
		userAccount.setText(account);

		if (user.getUserName() != null) {
			String name = userName.getText() + user.getUserName();
			userName.setText(name);
		}

		// Sex 0 appends 男 and 1 appends 女; any other value writes the caption back unchanged.
		String usersex = (String) userSex.getText();
		if (user.getUserSex() == 0) {
			String sex = "男";
			usersex = userSex.getText() + sex;

		}
		if (user.getUserSex() == 1) {
			String sex = "女";
			usersex = userSex.getText() + sex;
		}
		userSex.setText(usersex);

		String age = "";
		// -1 is the no-age code set by BindNewsData when the age string is not a number, and it is
		// shown here as an empty value.
		if (user.getUserAge() != -1) {
			age = String.valueOf(user.getUserAge());
		}
		String userage = userAge.getText() + age;
		userAge.setText(userage);

		String phonenum;
		// A null phone is shown as a single space after the caption.
		if (user.getPhoneNumber() == null) {
			phonenum = " ";
		} else {
			phonenum = user.getPhoneNumber();
		}

		phonenum = userPhoneNum.getText().toString() + phonenum;

		userPhoneNum.setText(phonenum);

		// Balance and coupon replace the label text outright rather than appending to it, with 元
		// as the unit.
		String balance = String.valueOf(user.getbank()) + "元";
		account_balanceTv.setText(balance);
		
		String coupon = String.valueOf(user.getcoupon()) + "元";
		mCouponTv.setText(coupon);
		
	}

	private void RegistToConnServer() {
		mProgress.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				android.os.Message message = new android.os.Message();
				// The class lock makes the reset, fetch and read of the static JSONResult one
				// step, so another instance cannot swap in its own body between submitData and
				// message.obj.
				synchronized (Personal_Info.class) {
					// Cleared first so that a failed or non-200 request leaves null, which the
					// handler turns into the network-error dialog.
					JSONResult = null;
					try {
						submitData();
					} catch (IOException e) {
						e.printStackTrace();
					}
					message.obj = JSONResult;
				}
				message.what = 0;
				handler.sendMessage(message);

			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The result can arrive after the fragment is detached; without this guard getString
			// and the dialog would run with no attached activity.
			if (!isAdded()) {
				return;
			}
			String JSONResult = (String) msg.obj;
			super.handleMessage(msg);

			mProgress.setVisibility(View.GONE);
			if (JSONResult != null) {
				BindNewsData(JSONResult);
			} else {
				openDialog(NET_ERROR);
			}

		}
	};

	/**
	 * Sends userID as a UTF-8 form field. Only a 200 response stores its body in JSONResult, and
	 * exceptions are logged and swallowed, so the caller sees failure only as a null result.
	 */
	private void submitData() throws IOException {
		String httpUrl = GetUrl.GetPersonInfo_Url();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String userId = String.valueOf(user.getUserId());
		params.add(new BasicNameValuePair("userID", userId));

		Log.d("SIMMON", " userId= " + userId);

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			Log.d("SIMMON", "   ########4");
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Log.d("SIMMON:", "JSONResult=" + JSONResult);
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON:", "JSONResult=" + JSONResult);

			}
		} catch (Exception e) {
			Log.e("SIMMON:", e.toString());
		}
	}

	/**
	 * Expects an object whose "result" string is itself a JSON array, and reads only element 0.
	 * Malformed JSON or a missing key is logged and leaves the User and the labels untouched.
	 */
	private void BindNewsData(String strJSON) {
		try {
	
			Log.d("SIMMON", "strJSON=" + strJSON);
			JSONObject jsonObject = new JSONObject(strJSON);
			JSONArray aNews = new JSONArray(jsonObject.getString("result"));
			String loginName = aNews.getJSONObject(0).getString("loginName");
			String realName = aNews.getJSONObject(0).getString("realName");
			String sex = aNews.getJSONObject(0).getString("sex");
			String age = aNews.getJSONObject(0).getString("age");
			String phone = aNews.getJSONObject(0).getString("phone");
			String bank = aNews.getJSONObject(0).getString("bank");
			String coupon = aNews.getJSONObject(0).getString("coupon");

			user.setAccount(loginName);
			user.setUserName(realName);
			user.setPhoneNumber(phone);
			int ageInt = -1;
			try {
				ageInt = Integer.valueOf(age);
			} catch (NumberFormatException e) {
				// never set: kept as no age
			}
			user.setUserAge(ageInt);

			// Any sex value other than 男 is stored as 1.
			int sexInt;
			if (sex.equals("男")) {
				sexInt = 0;
			} else {
				sexInt = 1;
			}

			user.setUserSex(sexInt);
			user.setbank(bank);
			user.setcoupon(coupon);
			updatePersonInfo();

			// save user information
			mdatamanger.delUserDate();
			mdatamanger.storeUserInfo(user);

		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	/**
	 * NET_ERROR shows the connection-failure text and any other non-positive value the generic
	 * failure text. A positive value shows the success text, and its OK button switches to Home.
	 */
	private void openDialog(int result) {
		String login_result;
		String Regist_fail_str = mConext.getString(R.string.regist_fail);
		switch (result) {
		case NET_ERROR: {
			login_result = getString(R.string.net_connet_fail);
			break;
		}

		default: {
			if (result > 0) {
				login_result = getString(R.string.regist_success);

			} else {
				login_result = Regist_fail_str;
			}
			break;
		}
		}

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(mConext);

		LayoutInflater factory = LayoutInflater.from(mConext);
		View view = factory.inflate(R.layout.dialog_self_viewbt, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);

		textview.setText(login_result);
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		String okBtBtStr = "确定";
		okBt.setText(okBtBtStr);

		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (result > 0) {
					Home vHome = new Home();
					mConext.switchContent(vHome);
				}
				dialog.cancel();
			}
		});

		builder.setView(view);
		dialog = builder.create();
		dialog.show();

	}

}
