/*
 * Shows one question's time, department and description, and loads its replies into a list.
 * setData must be called before the fragment is attached, because onActivityCreated and the worker
 * thread both read mData. A background thread POSTs the question's QID and keeps the response body
 * in the static JSONResult. The handler then parses it into QuestionReplyDate rows and binds them
 * on the main thread. The add button opens Question_reply_add for the same QID, and the OK button
 * on any message dialog switches to Home.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.adapter.Adapter_QuestionReply;
import com.selbetor.adapter.QuestionReplyDate;
import com.selbetor.dm.QuestionData;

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

@SuppressLint("ValidFragment")
public class Question_reply extends Fragment{

	private MainActivity context;
	private ListView	listView;
	/**
	 * Supplied by setData. A null value throws when onActivityCreated reads its fields.
	 */
	private QuestionData	mData;
	private AlertDialog dialog;
	private String QID;
	private final static int NET_ERROR = -100;
	private final static int NOT_RECORD = -101;
	private final static int NOUSER_ERROR = -102;
	private List<QuestionReplyDate>	listData;
	private ProgressBar mProgress;	
	/**
	 * This is a separate static from the one in Question_List. It is shared by every instance of
	 * this class and cleared by the handler after each bind.
	 */
	private static String  JSONResult = null;
	
	private Handler     handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.d("SIMMON", " handleMessage  ");
			// A detached fragment can't use its views or resources, so the result is discarded.
			if (!isAdded()) {
				JSONResult = null;
				return;
			}
			if (JSONResult == null) {
				openDialog(NET_ERROR);
			} else {
				BindList(JSONResult);
				JSONResult = null;
			}
		}

	};
	
	/**
	 * A public no-argument constructor lets the framework instantiate the fragment. The question
	 * itself arrives through setData.
	 */
	public Question_reply(){
		
		Log.i("init:", "Message");
	}

	public void	setQID(String  qid){
		QID = qid;
	}
	
	public void	setData(QuestionData  qdata){
			mData = qdata;
		}	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState ) {

		return inflater.inflate(R.layout.question_reply, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = (MainActivity)this.getActivity();

		MobclickAgent.openActivityDurationTrack(false);
		
		//  set  progress
		mProgress = (ProgressBar)context.findViewById(R.id.question_reply_progress);
		mProgress.setVisibility(View.VISIBLE);
		//  make listveiw
		listView = (ListView) context.findViewById(R.id.questionreplylist);
		
	  // The request starts before the header is filled in. This is harmless, because the handler's
	  // message can only be handled after onActivityCreated returns to the main looper.
	  ConnService();
		// The title view is looked up inside the header view, so only a header_title within
		// R.id.header is used.
		TextView mTitle = (TextView) context.findViewById(R.id.header).findViewById(R.id.header_title);
		String	title = context.getString(R.string.question_reply_title);
		mTitle.setText(title);
		Button  bBack = (Button)context.findViewById(R.id.header_bBack);
		bBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back always returns to the home content, not to the question list.
				context.switchContentHome();
			}
		});

		TextView   timeTv = (TextView) context.findViewById(R.id.question_time_tv);
		timeTv.setText(mData.gettime());
		TextView   keshiTv = (TextView) context.findViewById(R.id.question_depart_tv);
		keshiTv.setText(mData.getDepartName());
		TextView   descripTv = (TextView) context.findViewById(R.id.question_descrip_tv);
		descripTv.setText(mData.getDesciption());
		
		Button      reply_bt = (Button) context.findViewById(R.id.question_add_new);
		reply_bt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Question_reply_add	newFragment = new Question_reply_add();
				// The new fragment gets the QID of the question shown here.
				newFragment.setQID(mData.getQID());
				context.switchContent(newFragment);
			}
		});		
		
		
	}
	
	
	
private void ConnService()
{
     new Thread() {
	   public void run() {
	
		try {
			InitThisView();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    // Sent even after an IOException, so the handler always runs and decides the outcome from
	    // JSONResult alone.
	    handler.sendEmptyMessage(0); //执行耗时的方法之后发送消给handler
	   };
     }.start();
}
	
	   private void InitThisView() throws IOException{
		    
	      String urlAPI = "http://www.service.example:8092/Question_GetReplyList.aspx";
		  HttpPost httpRequest = new HttpPost(urlAPI);
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        // The only parameter posted is the question's QID, taken from mData, form-encoded as
	        // UTF-8.
	        String	qid = mData.getQID();
	   
	         params.add(new BasicNameValuePair("QID", qid));
	         Log.d("SIMMON", "   qid= "+ qid);

	        HttpResponse httpResponse = null;
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
				
				httpResponse = new DefaultHttpClient().execute(httpRequest);
			       
			       // A status other than 200, or any exception, leaves JSONResult null, and the
			       // handler reports that as NET_ERROR.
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
	    * Expects {"result":[...]}, where each element has time, reply, isDr and ownerID. A missing
	    * key throws JSONException, which is only logged. In that case updateViewData is never
	    * reached and the progress bar stays visible.
	    */
	   private void BindList(String strJSON){
		      try {
		    	  Log.d("SIMMON", " BindList222 strJSON= "+	strJSON);
		    	  JSONObject jsonObject = new JSONObject(strJSON);
		    	  Log.d("SIMMON", " BindList333  ");
		    	 //get list data
		    	     
		    	  JSONArray aNews = new JSONArray(jsonObject.getString("result"));	  
		    	  listData =	  new ArrayList<QuestionReplyDate>();
		    	  Log.d("SIMMON", "   BindList    =" +aNews.length());  	  
                // An empty array opens the no-record dialog but does not return. The loop does
                // nothing, and an empty adapter is still bound.
                if(aNews.length() == 0){
                  openDialog(NOT_RECORD);
			    }		    	  
		          for (int i = 0; i < aNews.length(); i++) {
		        	       QuestionReplyDate  reply =   new QuestionReplyDate();
		        	       reply.setTime(aNews.getJSONObject(i).getString("time"));
		        	       reply.setReply(aNews.getJSONObject(i).getString("reply"));
		        	       reply.setisDr(aNews.getJSONObject(i).getString("isDr"));
		        	       reply.setOwnerID(aNews.getJSONObject(i).getString("ownerID"));
		        	     
		        	    listData.add(reply);
		        	   
		           }

		            updateViewData(listData);


	      } catch (JSONException e) {
				Log.e("JSON Error: ", e.toString());
			}	     	
	
	}

	//update listview data
	private void updateViewData(List<QuestionReplyDate> datas){
		Log.d("SIMMON", " BindList333  ");
		// The progress bar is hidden here only when the parse succeeds. openDialog hides it on the
		// error paths.
		mProgress.setVisibility(View.GONE);
		Adapter_QuestionReply adapter = new Adapter_QuestionReply(context, datas);
		
		listView.setAdapter(adapter);

			
	}
	


			
		/**
		 * Hides the progress bar and picks the message text by code. Codes that match no case keep
		 * the regist_fail text.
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
						// Every outcome switches to Home, including the no-record case, and then
						// the dialog is closed.
						Home	vHome	=	new	Home();
						context.switchContent(vHome);
					dialog.cancel();
				}});

			builder.setView(view);
			dialog = builder.create();
			dialog.show();  		 
		}	
	
}
