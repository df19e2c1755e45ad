/*
 * Lets the user edit their profile and submit it. onActivityCreated binds the header, the account
 * label, the input fields and the sex picker, and the submit button starts RegistToConnServer. A
 * worker thread reads the inputs, posts them with the user ID to the modify endpoint, and leaves
 * the body in the static JSONResult for the main-thread handler. BindNewsData parses the numeric
 * "result" code and openModifyDialog maps it to a message. On a positive code the edited values
 * are copied into the shared User and stored again through DataManger, and the dialog's OK button
 * leads Home.
 */
package com.selbetor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Info_modify extends Fragment {

	private MainActivity mConext;
	private User user;
	private User muser;
	private DataManger mDataMange;
	private TextView userAccount, userSexEt;
	private EditText userNameEt, userAgeEt, userPhoneNumEt,userAddersEt;
	/**
	 * Snapshot of the inputs, taken on the worker thread at submit time. openModifyDialog later
	 * saves these same values, so edits made while the request runs are not stored.
	 */
	private String userName, age, phonum;
	/**
	 * 0 for man and 1 for woman, matching the User sex codes; it stays 0 if the picker is never
	 * used.
	 */
	private int sexIndex = 0;
	/**
	 * Shared by every instance; written only under the class lock in RegistToConnServer.
	 */
	private static String JSONResult;
	private static final int NET_ERROR = -100;
	private String sex;
	private AlertDialog dialog;
	private String address;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mConext = (MainActivity) getActivity();
		mDataMange = mConext.getDataManger();
		
		TextView title = (TextView) mConext.findViewById(R.id.header_title);
		String titlename = mConext.getString(R.string.person_modify_title);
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
		user = mConext.getUserInfo();
		muser = new User();
		muser.setAccount(user.getAccount());

		TextView mLoginNameTv = (TextView) mConext
				.findViewById(R.id.person_modify_name);
		// The account is appended to the label's layout caption and cannot be edited on this
		// screen.
		String mLoginName = mLoginNameTv.getText() + user.getAccount();
		mLoginNameTv.setText(mLoginName);

		Button modifySubmitBt = (Button) mConext
				.findViewById(R.id.modify_submit_bt);
		modifySubmitBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap starts its own worker thread and request.
				RegistToConnServer();
			}
		});

		userNameEt = (EditText) mConext
				.findViewById(R.id.person_modify_user_name_et);

		userSexEt = (TextView) mConext.findViewById(R.id.person_modify_sex_tx);
		userSexEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				openSelectSexDialog();
			}

			
		});

		userAgeEt = (EditText) mConext.findViewById(R.id.person_modify_age_et);
		userPhoneNumEt = (EditText) mConext
				.findViewById(R.id.person_modify_phonenumber_et);

		userAddersEt = (EditText)mConext.findViewById(R.id.person_modify_address_et);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.personal_info_modify, null);
	}

	/**
	 * Two-button dialog: the negative button picks woman and the positive button picks man, and
	 * each sets both the label text and sexIndex.
	 */
	private void openSelectSexDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mConext);
		builder.setIcon(null);
		builder.setTitle(null);
		builder.setNegativeButton("女", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				String sex = getString(R.string.register_user_sex_women);
				userSexEt.setText(sex);
				sexIndex = 1;
			}
		});

		builder.setPositiveButton("男", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String sex = getString(R.string.register_user_sex_man);
				userSexEt.setText(sex);
				sexIndex = 0;
			}

		});
		builder.create().show();
	}

	private void RegistToConnServer() {
		new Thread() {
			public void run() {
				android.os.Message message = new android.os.Message();
				synchronized (Personal_Info_modify.class) {
					// Cleared so that a failed or non-200 request reaches the handler as null and
					// shows the network-error message.
					JSONResult = null;
					try {
						initDataFromNetPersonInfoModify();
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

	/**
	 * The worker always sends what 0, so a null body opens the dialog with NET_ERROR and any body
	 * goes to BindNewsData.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String JSONResult = (String) msg.obj;
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				if (JSONResult != null) {
					BindNewsData(JSONResult);
				} else {
					openModifyDialog(NET_ERROR);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread. It reads the trimmed text of each input, turns sexIndex into the
	 * localized man or woman string, and posts all fields with the user ID as a UTF-8 form. Only a
	 * 200 response fills JSONResult; exceptions are logged and swallowed.
	 */
	private void initDataFromNetPersonInfoModify() throws IOException {

		userName = userNameEt.getText().toString().trim();
		age = userAgeEt.getText().toString().trim();
		phonum = userPhoneNumEt.getText().toString().trim();
		
		address = userAddersEt.getText().toString().trim();

		String urlAPI = GetUrl.GetPersonInfoModify_Url();
		HttpPost httpRequest = new HttpPost(urlAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String ID = String.valueOf(user.getUserId());
		params.add(new BasicNameValuePair("userID", ID));

		params.add(new BasicNameValuePair("realName", userName));

		// The server receives the localized label text, not the 0/1 index.
		if (sexIndex == 0) {
			sex = getString(R.string.register_user_sex_man);

		} else {
			sex = getString(R.string.register_user_sex_women);

		}

		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("age", age));
		params.add(new BasicNameValuePair("password", null));
		params.add(new BasicNameValuePair("phone", phonum));
		params.add(new BasicNameValuePair("address", address));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON:", "JSONResult=" + JSONResult);

			}
		} catch (Exception e) {
			Log.e("SIMMON:", e.toString());
		}
	}

	/**
	 * Expects "result" to hold an integer code. For example, {"result":"3"} gives 3, which
	 * openModifyDialog treats as success. A JSONException is logged and no dialog appears.
	 */
	private void BindNewsData(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);

			String result_str = jsonObject.getString("result");
			Log.d("SIMMON", " result_str=" + result_str);
			int result = Integer.valueOf(result_str);
			Log.d("SIMMON", " result=" + result);

			openModifyDialog(result);

		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	/**
	 * Codes 0, -1, -2 and -3 each select their own failure text and NET_ERROR selects the
	 * connection text. Any positive code means success, and any other negative value shows the
	 * generic failure text.
	 */
	private void openModifyDialog(int result) {
		String login_result;
		String Regist_fail_str = mConext.getString(R.string.regist_fail);

		Log.d("SIMMON", "######result  =" + result);
		switch (result) {
		case NET_ERROR: {
			login_result = mConext.getString(R.string.net_connet_fail);
			break;
		}
		case 0: {
			login_result = mConext.getString(R.string.regist_fail2);
			break;
		}
		case -1: {
			login_result = Regist_fail_str;
			break;
		}
		case -2: {
			login_result = mConext.getString(R.string.regist_fail3);
			break;
		}

		case -3: {
			login_result = mConext.getString(R.string.regist_phone_num_fail);
			break;
		}

		// Only here, on a positive code, are the edits written into the User, so a failed submit
		// leaves the stored profile as it was.
		default: {
			if (result > 0) {
				login_result = mConext.getString(R.string.regist_success);

				user.setPhoneNumber(phonum);
				// An empty or non-numeric age becomes -1, the no-age code that Personal_Info shows
				// as blank; "25" stays 25.
				int ageInt = -1;
				try {
					ageInt = Integer.valueOf(age);
				} catch (NumberFormatException e) {
					// not a number: kept as no age
				}
				user.setUserAge(ageInt);
				// sexIndex can be saved directly because it uses the same 0 = man, 1 = woman codes
				// as the User.
				user.setUserSex(sexIndex);
				user.setUserName(userName);
				user.setaddress(address);
				
				//update user infomation
				mDataMange.delUserDate();
				mDataMange.storeUserInfo(user);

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
				// Only success leaves this screen for Home. On failure the dialog just closes and
				// the inputs stay for another try.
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
