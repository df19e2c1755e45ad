/*
 * Loads the signed-in user's questions on a background thread and shows them in a list, or a
 * message dialog when there are none. The worker thread POSTs the user id, keeps the response body
 * in the static JSONResult, and then messages the handler. The handler runs on the main thread and
 * either reports a network error or parses the JSON into QuestionData rows and binds them. Tapping
 * a row opens a Question_reply for that question. If there is no user id (-1), a login dialog is
 * shown instead and no request is made.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.adapter.Adapter_QuestionList;
import com.selbetor.dm.QuestionData;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question_List extends Fragment{

	/**
	 * Set in onActivityCreated. The cast requires the host activity to be a MainActivity.
	 */
	private MainActivity context;
	private ListView	listView;	
	private AlertDialog dialog;
	/**
	 * These codes only choose the text openDialog shows. All three are negative.
	 */
	private final static int NET_ERROR = -100;
	private final static int NOT_RECORD = -101;
	private final static int NOUSER_ERROR = -102;
	private ProgressBar mProgress;	
	private List<QuestionData>	listData;
	private User		user ;
	/**
	 * Static, so every instance of this class shares it. The worker writes it and the handler
	 * reads it and resets it to null, so a later load never sees an old body. If it is still null
	 * when the handler runs, the request threw or returned a status other than 200.
	 */
	private static String  JSONResult = null;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment, which is
	 * how handleMessage gets back onto the UI thread.
	 */
	private Handler     handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// If the fragment is no longer attached, its views and resources can't be used, so the
			// result is dropped.
			if (!isAdded()) {
				JSONResult = null;
				return;
			}

			if (JSONResult == null) {
				openDialog(NET_ERROR);
			} else {
				mProgress.setVisibility(View.GONE);
				BindList(JSONResult);
				JSONResult = null;
			}
		}

	};
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState ) {
		
		return inflater.inflate(R.layout.question_list, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = (MainActivity)this.getActivity();


		// Views are looked up through the activity rather than the fragment's own view, so these
		// ids must be unique in the activity's whole layout.
		mProgress = (ProgressBar)context.findViewById(R.id.question_progress);
		mProgress.setVisibility(View.VISIBLE);
		user = context.getUserInfo();
		listView = (ListView) context.findViewById(R.id.questionlist);
		// The progress bar was just made visible, and on this branch nothing hides it, because no
		// request is made.
		if (user.getUserId() == -1) {
			context.openLoginDialog2Bt();
		} else {
			ConnService();
		}
		
		// Turns off automatic activity duration tracking so that this fragment can report its own
		// page through onPageStart and onPageEnd.
		MobclickAgent.openActivityDurationTrack(false);
		
		
		Button bBack = (Button)this.getActivity().findViewById(R.id.bBack_NewsList);
		bBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.switchContentHome();
			}
		});
	}
	
	
private void ConnService()
{
     // Android does not allow network calls on the main thread, so the request runs here. The
     // message is sent even after an IOException, so the handler always runs and judges success
     // only by JSONResult.
     new Thread() {
	   public void run() {
	
		try {
			InitThisView();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	    
	    handler.sendEmptyMessage(0); //执行耗时的方法之后发送消给handler
	   };
     }.start();
}
	
	   private void InitThisView() throws IOException{
		    
	      String urlAPI = GetUrl.GetQuestion_Url();
		  HttpPost httpRequest = new HttpPost(urlAPI);
	        // The request is form-encoded as UTF-8: the user id, with drID, departmentID and
	        // isCompleted all fixed at "0".
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	      
	        int  userId = user.getUserId();
	        String userID = String.valueOf(userId);
	        String drID = "0";
	        String departID ="0";
	        String cpmpleted = "0";
	        
	        params.add(new BasicNameValuePair("userID", userID));
	        params.add(new BasicNameValuePair("drID", drID));
	        params.add(new BasicNameValuePair("departmentID", departID));
	        params.add(new BasicNameValuePair("isCompleted", cpmpleted));
	        
	        HttpResponse httpResponse = null;
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
				
				httpResponse = new DefaultHttpClient().execute(httpRequest);
			       
			       // Only a 200 response body is kept. Any other status leaves JSONResult null,
			       // which the handler reports as NET_ERROR.
			       if (httpResponse.getStatusLine().getStatusCode() == 200)
			       {  
			    	  JSONResult = EntityUtils.toString(httpResponse.getEntity());
			            
			       }
	           
	           }
	            catch (Exception e)
	           {  
	            	Log.e("error:", e.toString());
	           }
	       	}
	   
	   /**
	    * Expects an object whose "result" field is a JSON array of question objects. For example,
	    * {"result":[{"QID":"7","isCompleted":"1",...}]} gives one QuestionData with isCompleted 1.
	    * A missing key throws JSONException, which aborts the whole bind, is only logged, and
	    * leaves the list unchanged.
	    */
	   private void BindList(String strJSON){
		      try {
		    	  JSONObject jsonObject = new JSONObject(strJSON);
		    	 
		    	 //get list data
		    	  JSONArray aNews = new JSONArray(jsonObject.getString("result"));	  
		    	  listData =	  new ArrayList<QuestionData>();
                   if(aNews.length() != 0){
		           for (int i = 0; i < aNews.length(); i++) {
		        	   	QuestionData  question =   new QuestionData();
		        	    question.setQID(aNews.getJSONObject(i).getString("QID"));
		        	    question.setDrID(aNews.getJSONObject(i).getString("drID"));
		        	    question.settime(aNews.getJSONObject(i).getString("time"));
		        	    question.setDepartment(aNews.getJSONObject(i).getString("departmentID"));
		        	    question.setDepartName(aNews.getJSONObject(i).getString("departmentName"));
		        	    String cmp = aNews.getJSONObject(i).getString("isCompleted");
		        	    // isCompleted must be an integer string. A NumberFormatException is not
		        	    // caught by the JSONException handler below.
		        	    int index = Integer.valueOf(cmp);
		        	    question.setisCompleted(index);
		        	    question.setDesciption(aNews.getJSONObject(i).getString("description"));
		        	    listData.add(question);
		        	   
		           }
		            Log.d("SIMMON", "BindList aNews.length()= "+ aNews.length());
		           updateListViewData(listData);
                   }else{
                	   openDialog(NOT_RECORD);
                   }

	    } catch (JSONException e) {
				Log.e("JSON Error: ", e.toString());
			}	     	
	
	}

	//update listview data
	private void updateListViewData(List<QuestionData> datas){
		Adapter_QuestionList adapter = new Adapter_QuestionList(context, datas);
		Log.d("SIMMON", "updateListViewData   adapter="+ adapter);
		Log.d("SIMMON", "updateListViewData   listView="+ listView);		
		listView.setAdapter(adapter);


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long pos2) {
				Question_reply  reply =new Question_reply();	
				// The row position indexes listData, which is the same list the adapter was built
				// from, so positions match.
				reply.setData(listData.get(pos));

				if (Question_List.this.getActivity() instanceof MainActivity) {
					MainActivity ma = (MainActivity) Question_List.this.getActivity();
					ma.switchContent(reply);
					}
			}
		});		
	}	
		@Override
		public void onPause() {
			super.onPause();
	
			// Paired with onPageStart in onResume so that analytics records how long this page is
			// visible.
			MobclickAgent.onPageEnd("Question_List");
		}
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("Question_List");
		}
		
			
		/**
		 * Hides the progress bar and picks a message by code. Codes that match no case keep the
		 * regist_fail text.
		 */
		private void openDialog(int result){

			mProgress.setVisibility(View.GONE);
			String login_result = context.getString(R.string.regist_fail);
			switch(result){
			case NOUSER_ERROR:
				login_result = getString(R.string.cons_submit_nouser);
				break;
			case NOT_RECORD:
				login_result = getString(R.string.question_no_record);
				break;
			case NET_ERROR:
				login_result = getString(R.string.net_connet_fail);
				break;
			default:
				break;
			}	

			AlertDialog.Builder builder = new AlertDialog.Builder(context);  

			View view = LayoutInflater.from(context).inflate(R.layout.dialog_self_viewbt, null);
			TextView textview = (TextView)view.findViewById(R.id.dialog_self_tx);
			textview.setText(login_result);
			Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
			String okBtBtStr = "确定";
			okBt.setText(okBtBtStr);
			okBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(result > 0 ){
						Home	vHome	=	new	Home();
						context.switchContent(vHome);
					}
					// The dialog field holds the dialog created just below, so it is set by the
					// time the button can be clicked.
					dialog.cancel();
				}});

			builder.setView(view);
			dialog = builder.create();
			dialog.show();  		 
		}	
}
