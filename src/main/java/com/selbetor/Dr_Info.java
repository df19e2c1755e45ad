/*
 * Shows a doctor's profile from the Doctor object and photo passed to its constructor, then
 * refreshes the introduction from the server. onActivityCreated fills in name, level, hospital,
 * intro and face at once. It also starts a thread that posts the doctor's ID and stores the reply
 * in the shared static JSONResult. The handler then rewrites the intro from the matching result
 * entry, or opens the activity's dialog on failure. The online-consult button opens
 * ConsultationQestion in online mode for this doctor, while the phone button and one image show a
 * not-yet-available notice.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.dm.Doctor;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Dr_Info extends Fragment{
	/**
	 * Set by the two-argument constructor and read in onActivityCreated and on the worker thread,
	 * so that constructor must be the one used before the fragment is shown.
	 */
	private Doctor mDocktor;
	private TextView doctor_intro;
	private ImageView mDocktorIcon;
	public Dr_Info(){
    	Log.i("init:","Dr_Info");
	}
	
	/**
	 * The photo comes from an existing ImageView, and its current drawable is later set on the
	 * face view, so that view should already hold the picture.
	 */
	public Dr_Info(Doctor docktor,ImageView dorctor_photo){
		mDocktor =docktor;
		mDocktorIcon =dorctor_photo;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dr_info, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        MainActivity activity =(MainActivity) getActivity();
        context =activity;
		
        TextView title = (TextView) activity.findViewById(R.id.header_title);
        String mTitle = getString(R.string.drinfo_title);
		title.setText(mTitle);
		
		// The thread sends message 0 when it finishes, whether or not the request worked; the
		// handler tells the two apart only by whether JSONResult is null.
		new Thread() {
			public void run() {
				try {
					InitMessageListData();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
		
		MobclickAgent.openActivityDurationTrack(false); 
		
		//返回首页
		Button bBack = (Button) activity.findViewById(R.id.header_bBack);
		bBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity activity=(MainActivity) Dr_Info.this.getActivity();
				activity.switchContentHome();
			}
		});
		
		//添加医生姓名
		TextView doctor =(TextView) activity.findViewById(R.id.doctor_name);
		String doctor_name = mDocktor.getRealName(); 
		doctor.setText(doctor_name);
		
		//添加医生等级
		TextView doctor_level =(TextView) activity.findViewById(R.id.doctor_level);
		String doctor_level_string = mDocktor.getLevel(); 
		doctor_level.setText(doctor_level_string);
		
		//添加医院
		TextView doctor_hospital =(TextView) activity.findViewById(R.id.hospital);
		String doctor_hospital_info = mDocktor.getHospital(); 
		doctor_hospital.setText(doctor_hospital_info);
		
		//添加介绍
		doctor_intro =(TextView) activity.findViewById(R.id.dr_intro);
		String doctor_intro_info = mDocktor.getIntro(); 
		// The intro from the passed Doctor is shown at once and may be replaced when the server
		// reply arrives.
		doctor_intro.setText(doctor_intro_info);
		
		//添加头像
		ImageView doctor_face =(ImageView) activity.findViewById(R.id.face_dr);
		Drawable face_drawable= mDocktorIcon.getDrawable();
		doctor_face.setImageDrawable(face_drawable);
		//在线咨询
    	ImageButton online_ask = (ImageButton) activity.findViewById(R.id.online_ask_button);
    	online_ask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Screen index 0 is the online-consultation mode, which shows this doctor's level
				// and name in the consultation header.
				ConsultationQestion mConsultation = new ConsultationQestion(mDocktor,0);
				if (Dr_Info.this.getActivity() instanceof MainActivity) {
					MainActivity activity =(MainActivity) Dr_Info.this.getActivity();
					activity.switchContent(mConsultation);
				}
			}
		});
    	
    	//电话咨询
    	ImageButton online_tel = (ImageButton)activity.findViewById(R.id.online_tel_bt);
    	online_tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openDialog();
			}
		});
    	
		//点击图片提示功能未开通
		ImageView self_dr =(ImageView) activity.findViewById(R.id.imageView5);
		self_dr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openDialog();
			}
		});
	}
	private AlertDialog dialog;
	/**
	 * Builds a one-button notice saying the feature is not yet open. The dialog is held in a field
	 * so the button's listener can cancel it.
	 */
	private void openDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String result_str = "功能暂时没有开通！";	
		String okBtBtStr = "知道了";
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_self_viewbt, null);
		
		TextView textview =(TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(result_str);
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText(okBtBtStr);
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
		
	}
	//开启线程链接网络 
	private static String JSONResult;
	private static final int ONLINE_CONSULT = 0; //在线咨询

	private MainActivity context;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A null JSONResult means the request threw or returned a non-200 status, so the
			// activity's own dialog is opened instead of updating the intro.
			if (JSONResult != null) {
				BindList(JSONResult);
			} else {
				
				context.openMainActivityDialog();;
			}
		};
	};
	/**
	 * Holds the doctor ID as text. InitMessageListData sets it before the request, and BindList
	 * compares each result entry's ID against it.
	 */
	private String ID ="-1";
	private void InitMessageListData() throws IOException {
		// Clearing the static result first means a failed request leaves null here rather than an
		// earlier reply.
		JSONResult = null;
		String urlAPI = GetUrl.Doctor_InfoUrl();
		HttpPost httpRequest = new HttpPost(urlAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		ID = String.valueOf(mDocktor.getID());
		
		params.add(new BasicNameValuePair("id", ID));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));		
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());	
		}
	}

	/**
	 * Expects "result" to hold a JSON array encoded as a string, e.g.
	 * {"result":"[{\"ID\":\"15\",\"intro\":\"...\"}]"}. Each entry whose ID text equals ID
	 * overwrites the intro, so with duplicate IDs the last match wins.
	 */
	private void BindList(String strJSON)  {
		try {
			JSONObject jsonpObject = new JSONObject(strJSON);
			JSONArray aNews = new JSONArray(jsonpObject.getString("result"));
			for (int i = 0; i < aNews.length(); i++) {
				String id = aNews.getJSONObject(i).getString("ID");
				if (id.equals(ID)) {
					
					String info = aNews.getJSONObject(i).getString("intro");
					doctor_intro.setText(info);
				}
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		} catch (Exception e) {
			
			Log.e("error: ", e.toString());
		}
	}
	
	
	 /**
	  * Page start and end calls are paired so analytics times this screen under the name Dr_ifo.
	  */
	 @Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("Dr_ifo"); 
		}
		
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("Dr_ifo");
		}
}
