/*
 * Shows the questionnaire result: the total score, a flag icon placed along the screen width in
 * proportion to score/1000, and a summary chosen by score band. It also shows a recommended
 * project for the plan id, the summary followed by the answer texts saved by page3, and the other
 * plans. While the page builds, a background thread posts a create-plan request. Its reply goes
 * through the handler to CreatePlanId, and only a "1" result stores the recommend id and starts
 * the second request, which updates the plan. Both replies reach the handler on its own thread,
 * and the next button goes to Home.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.adapter.Adapter_questionnaire_page4;
import com.selbetor.adapter.Adapter_questionnaire_page4_result;
import com.selbetor.util.DataManger;
import com.selbetor.util.GetUrl;
import com.selbetor.util.QuestionnaireDataManager;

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

@SuppressLint("ValidFragment")
public class Questionnaire_page4 extends Fragment {

	/**
	 * Set in onActivityCreated; the handler callbacks use it, so they assume the page is still
	 * attached when a reply arrives.
	 */
	private MainActivity context;
	private DataManger mDataManger;
	private QuestionnaireDataManager mQuestionnaireDataManage;
	/**
	 * Shared by both request threads; each request clears it first, and its thread hands the reply
	 * to the handler in the message.
	 */
	private static String JSONResult;
	/**
	 * First entry is the score summary, followed by page3's answer texts in their saved order.
	 */
	private List<String> mResultListStrs;

	public Questionnaire_page4() {
		Log.i("init:", "Message");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.questionnaire_page4, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = (MainActivity) getActivity();
		mResultListStrs = new ArrayList<String>();
		mDataManger = context.getDataManger();

		mQuestionnaireDataManage = QuestionnaireDataManager.getInstance();
		List<String> mResultPage3 = mQuestionnaireDataManage.getStringList();

		// 显示最后得分
		TextView reusltScore = (TextView) context
				.findViewById(R.id.questionnaire_page4_result_score);
		// The band checks below also read this value, so the page shows one score throughout.
		int score = mQuestionnaireDataManage.getScore();
		String scoreStr = String.valueOf(score);
		reusltScore.setText(scoreStr);

		// 图标位置
		// 最后得分除以1000为百分比
		float persent = score / (float) 1000;

		ImageView flag_icon = (ImageView) context
				.findViewById(R.id.questionnaire_page4_score_flag_icon);

		// 在左右边界留出边距
		float padding = context.getResources().getDimension(
				R.dimen.questionnaire_page4_margin);
		int screenWidth = context.getWindowManager().getDefaultDisplay()
				.getWidth();
		float zoonwidth = screenWidth - 2 * padding;
		// With score 700, a 1080-pixel-wide screen and 40-pixel padding, persent is 0.7, zoonwidth
		// 1000 and the icon x is 700; a score above 1000 pushes it past the zone.
		float flag_icon_x = zoonwidth * persent;

		Log.d("SIMMON", "  zoonwidth=  " + zoonwidth);
		Log.d("SIMMON", "  flag_icon_x=  " + flag_icon_x);
		Log.d("SIMMON", "  persent=  " + persent);

		flag_icon.setX(flag_icon_x);

		// 计划总结
		TextView healthy_plan = (TextView) context
				.findViewById(R.id.questionnaire_page4_result_plan);
		String reuslt1 = null;

		// Bands: up to 600 gives result1, 601 to 800 gives result2, above 800 gives result3; the
		// last test covers all remaining ints, so reuslt1 is never null. A plan id of 0 becomes 4
		// only in the middle band.
		if (score > 600 && score <= 800) {
			if (mQuestionnaireDataManage.getPlanId() == 0) {
				mQuestionnaireDataManage.setPlanId(4);
			}
			reuslt1 = getString(R.string.questionaire_page4_result2);
		} else if (score > 800) {
			reuslt1 = getString(R.string.questionaire_page4_result3);
		} else if (score <= 600) {
			reuslt1 = getString(R.string.questionaire_page4_result1);
		}

		// 如果选择了相关计划，则显示相关计划
		// 推荐项目：
		String subhealthy_plan = null;
		// Ids outside 1 to 5, such as 0 when no plan was set, leave subhealthy_plan null, and the
		// TextView then shows empty text.
		switch (mQuestionnaireDataManage.getPlanId()) {
		case 1:
			subhealthy_plan = getString(R.string.questionaire_page4_recommend_project1);
			break;
		case 2:
			subhealthy_plan = getString(R.string.questionaire_page4_recommend_project2);
			break;
		case 3:
			subhealthy_plan = getString(R.string.questionaire_page4_recommend_project3);
			break;
		case 4:
			subhealthy_plan = getString(R.string.questionaire_page4_recommend_project4);
			break;
		case 5:
			subhealthy_plan = getString(R.string.questionaire_page4_recommend_project5);
			break;
		}

		healthy_plan.setText(subhealthy_plan);
		
		//新增计划
		connectServierCreatePlanId();

		// The create request has already started on its own thread, so building these lists runs
		// alongside it.
		mResultListStrs.add(reuslt1);
		int length = mResultPage3.size();
		if (length > 0) {
			for (int k = 0; k < length; k++) {
				mResultListStrs.add(mResultPage3.get(k));
			}
			
		}

		/* 计划列表，除去系统推荐计划 */
		String[] planList = context.getResources().getStringArray(
				R.array.questionnaire_page4_plan_list);
		
		List<String> mPlanList = new ArrayList<String>();
		for (int i = 0; i < planList.length; i++) {
			// Drops the entry at planId minus one, so plan 4 hides index 3; plan 0 gives minus one
			// and keeps every entry.
			if (i != mQuestionnaireDataManage.getPlanId() - 1) {
				mPlanList.add(planList[i]);
			}
		}

		Adapter_questionnaire_page4 adapter = new Adapter_questionnaire_page4(
				context, mPlanList);
		ListView mListView = (ListView) context
				.findViewById(R.id.questionnair_page4_list_plan);
		mListView.setAdapter(adapter);

		// 结果总结页
		ListView mListViewResult = (ListView) context
				.findViewById(R.id.questionnair_page4_list_result);
		Adapter_questionnaire_page4_result adapter2 = new Adapter_questionnaire_page4_result(
				context, mResultListStrs);
		mListViewResult.setAdapter(adapter2);

		Button bt = (Button) context
				.findViewById(R.id.questionnaire_page4_next_bt);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				context.updateMenuSide();
				Home vHome = new Home();
				context.switchContent(vHome);
			}
		});

	}

	// 网络连接部分
	private void connectServierUpdatePlanId(){
	
		new Thread() {
			public void run() {

				try {
					UpdatePlanId();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// A message is sent even when the request failed; its null obj makes the handler
				// ignore it.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = JSONResult;
				handler.sendMessage(msg);

			}
		}.start();
	
	}
	
	//修改计划ID
	private void UpdatePlanId() throws IOException {
		// Cleared first so that a failed or non-200 request hands null to the handler.
		JSONResult = null;

		String httpUrl = GetUrl.User_UpdateMyPlan_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String userId = String.valueOf(mDataManger.getUserID());
		params.add(new BasicNameValuePair("userID", userId));
		// Sends whatever plan id the manager holds when the thread runs.
		String mPlanId = String.valueOf(mQuestionnaireDataManage.getPlanId());
		params.add(new BasicNameValuePair("planID", mPlanId));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// Only a 200 response stores a body; any other status leaves JSONResult null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "########  JSONResult=" + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	
	}
	
	//新增计划
	private void connectServierCreatePlanId(){
	
		new Thread() {
			public void run() {

				try {
					Plan_CreateUserPlan();
				} catch (IOException e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				// What 0 tells the handler this reply belongs to the create request.
				msg.what = 0;
				msg.obj = JSONResult;
				handler.sendMessage(msg);

			}
		}.start();
	
	}
	
	private void Plan_CreateUserPlan() throws IOException {
		JSONResult = null;

		String httpUrl = GetUrl.Plan_CreateUserPlan_URL();
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String userId = String.valueOf(mDataManger.getUserID());
		params.add(new BasicNameValuePair("userID", userId));
		String mPlanId = String.valueOf(mQuestionnaireDataManage.getPlanId());
		// The same plan id is sent under the key recommendID here and under planID in the update
		// request.
		params.add(new BasicNameValuePair("recommendID", mPlanId));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON", "###!!!!!!!Plan_Day  JSONResult=" + JSONResult);
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	
	}
	

	// 新增计划ID返回
	private void CreatePlanId(String strJSON) {
		try {
			JSONObject InstJSONObj = new JSONObject(strJSON);
			// A body that is not JSON or lacks "result" throws here and is only logged, so no
			// dialog appears.
			String strResult = InstJSONObj.getString("result");
			// Only a "1" result saves the id as a string and chains the update request, so an
			// update is never sent without a successful create; any other result opens dialog
			// -100.
			if (strResult.equals("1")) {
				//储存 planID
				String mPlanId = String.valueOf(mQuestionnaireDataManage.getPlanId());
				mDataManger.setRecommendID(mPlanId);
				
				Log.d("SIMMON", "###!!!!!!!Questionnaire  CreatePlanId");
				connectServierUpdatePlanId();

			} else {
				// 其他代碼，處理失敗狀況...
				context.openDialogBt(-100);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}
	
	
	// 修改计划ID返回
	private void UpdatePlanIdData(String strJSON) {
		try {
			JSONObject InstJSONObj = new JSONObject(strJSON);
			String strResult = InstJSONObj.getString("result");

			// Success is only logged; any other result opens the same -100 dialog used by the
			// create path.
			if (strResult.equals("1")) {

				Log.d("SIMMON", "#########sucess");
			} else {
				// 其他代碼，處理失敗狀況...
				context.openDialogBt(-100);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}
	

	// 接收Thread传递的讯息的Handler
	private Handler handler = new Handler() {
		// The Handler is built with the fragment and so handles messages on the thread that
		// created it, which is what lets these callbacks touch the activity's views and dialogs.
		public void handleMessage(Message paramMessage) {
			super.handleMessage(paramMessage);
			String JSONResult = (String) paramMessage.obj;

			// 接收网络请求结果
			if (JSONResult != null) {
				// Null replies skip both branches, and an unknown what value is ignored.
				switch (paramMessage.what) {
				case 0:
					CreatePlanId(JSONResult);
					break;

				case 1:
					// UpdatePlanId
					UpdatePlanIdData(JSONResult);
					break;

				}
			}
		}
	};
	

}
