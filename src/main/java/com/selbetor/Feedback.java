/*
 * Lets the user type feedback and send it to the server. Tapping submit checks that the trimmed
 * text is not empty, shows the progress bar and starts a worker thread. The thread posts userID
 * and message as a form to GetUrl.Feedback_Add_URL and stores the response body in the static
 * JSONResult. It then always sends a message with what 0 to handler on the UI thread. The handler
 * hides the progress bar and hands any body to GetResult. A "result" value of "1" shows a success
 * dialog that returns home; any other reply calls activity.openDialogBt(-100).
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetor.dm.User;
import com.selbetor.util.GetUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends Fragment{
	private AlertDialog dialog;
	private MainActivity activity;
	private ProgressBar mProgress;
	/**
	 * Read from the activity in onActivityCreated; getPlanData dereferences it on the worker
	 * thread, so it must be non-null by the time submit is tapped.
	 */
	private User user;
	/**
	 * Static, so it is shared by every Feedback instance; the worker thread fills it under the
	 * class lock and hands it to the handler in the message.
	 */
	private static String JSONResult;
	private EditText server_context;
	
	/**
	 * Kept so openDialog's button can take the window token from it when hiding the soft keyboard.
	 */
	private View mView ;
	public Feedback(){
	   Log.i("init:", "Feedback");
	   }

 
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstancestate)
    {
       	mView = inflater.inflate(R.layout.feedback, null);
		return mView;
    	
    }
	 
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
       super.onActivityCreated(savedInstanceState);
       activity = (MainActivity)getActivity();
       user = activity.getUserInfo();
       server_context = (EditText)activity.findViewById(R.id.online_server_et); 
	   mProgress = (ProgressBar) activity.findViewById(R.id.progress); 

	   Button bBack = (Button)activity.findViewById(R.id.bBack_Feedback);
		bBack.setOnClickListener(new View.OnClickListener(){
			   
	          @Override
			  public void onClick(View v) {
				MainActivity activity =(MainActivity) getActivity();
				activity.switchContentHome();
			}		
		  });
		
		ImageView submit = (ImageView)activity.findViewById(R.id.submit_img);
		submit.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
			    String reply = server_context.getText().toString().trim();
			    Log.i("SIMMON","reply= "+reply);
			    // Because the text is trimmed, whitespace-only input counts as empty; the dialog
			    // gets result "0", so its button closes the dialog without leaving the form.
			    if ((reply==null)||reply.equals("") ){  
			    	String resultStr = getString(R.string.online_server_noerror);
					openDialog("0",resultStr,"确定");	
			    }
			    else{
			    	     connectServierSubmitData();
			   }
		    }
		});
    } 
      
    private void connectServierSubmitData(){
    	// Hidden again by the handler, which receives a message on every run, whether the request
    	// failed or succeeded.
    	mProgress.setVisibility(View.VISIBLE);
    	new Thread(){
			public void run(){
				synchronized (Feedback.class) {
					// Reset under the class lock so that a failed request cannot carry over a
					// previous reply, and two submits cannot interleave one thread's reset with
					// the other's read.
					JSONResult = null;
					try{
				    	getPlanData();
			    	}catch (IOException e){
			    	   e.printStackTrace();
			        }
				   // The message is sent even when the request failed; obj is then null, and the
				   // handler shows the network-error dialog.
				   Message msg = new Message();
				   msg.what = 0;
				   msg.obj = JSONResult;
			       handler.sendMessage(msg);
				}
			}
    	}.start();

    }
    
    private Handler handler = new Handler(){
		public void handleMessage(Message paramMessage){
			// The reply can arrive after the fragment has been detached; returning early avoids
			// touching views, getString and activity on a fragment that is no longer added.
			if (!isAdded()) {
				return;
			}
			super.handleMessage(paramMessage);
			String JSONResult = (String) paramMessage.obj;
			mProgress.setVisibility(View.GONE);
			// JSONResult stays null when the request fails or the status is not 200; the shared
			// network-error dialog then tells the user the feedback was not sent.
			if (JSONResult != null){
				// Only what 0 is acted on, which is the only value connectServierSubmitData sends.
				switch (paramMessage.what){
				case 0:
				   GetResult(JSONResult);
				   break;
				default:    
				}
			}
			else{
				activity.openDialogBt(-100);
			}
		}
	};
    
    
private void getPlanData() throws IOException{
		String httpUrl;
        Log.d("SIMMON","user="+user);		 
		String userID = String.valueOf(user.getUserId());
	    // The message is read from the EditText again here on the worker thread, so what is sent
	    // is the text at send time, not the value checked in onClick.
	    String message = server_context.getText().toString().trim();
	    httpUrl = GetUrl.Feedback_Add_URL();
	    
		// 请求的地址
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("userID", userID  ));
	    params.add(new BasicNameValuePair("message", message   ));
		// Any exception is only logged, and a status other than 200 skips the assignment; both
		// leave JSONResult null for the handler.
		try{
			// 设置字符集
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			// 请求 httpRequest
			httpRequest.setEntity(httpEntity);
			// 取得默认的HttpClient
			HttpClient httpClient = new DefaultHttpClient();
			// 取得 HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// HttpStatus.SC_OK 表示连接成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus. SC_OK) {
				// 取得返回的数据
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("SIMMON","JSONResult ="+JSONResult);
		 	}
		} catch (Exception e){
			Log.e("error:", e.toString());
		}
   }
    
	/**
	 * Parses the body as a JSON object; "1" in "result" shows the success dialog, and any other
	 * value shows the shared error dialog. A body that is not JSON or lacks "result" throws a
	 * JSONException, which is only logged, so no dialog appears.
	 */
	private void GetResult(String strJSON) {	
		try {
			JSONObject jsonObjs = new JSONObject(strJSON);
			String result = jsonObjs.getString("result");
			if(result.equals("1")){
		       String resultStr = getString(R.string.question_reply_add_sucess);
			   openDialog(result,resultStr,"确定");	
			}
			else{
				activity.openDialogBt(-100);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}
	  
    /**
     * result controls what the button does after it hides the keyboard: only "1" switches to the
     * home page. The built dialog is stored in the dialog field so the listener can cancel it.
     */
    public void openDialog(final String result,String resultStr,String button){
   		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    		
   		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_self_viewbt, null);
    		 
    	TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
   		textview.setText(resultStr);
    				
       	Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
       	okBt.setText(button);
    					
       	okBt.setOnClickListener ( new View.OnClickListener(){
       		@Override
       		public void onClick( View arg0 ){
   	            //隐藏软键盘
   				InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
   				
   				server_context.setCursorVisible(false);
	   	        imm.hideSoftInputFromWindow( mView.getWindowToken(), 0 );
   	            
       			if(result.equals("1")){
       			    activity.switchContentHome();
       		    }
       		dialog.cancel();
       		}
       	} );
    	builder.setView(view);
    	dialog = builder.create();
    	dialog.show();
    }	
}
