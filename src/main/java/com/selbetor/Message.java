/*
 * Shows the current user's message list. onActivityCreated starts a background thread that posts
 * the user id to the URL from GetUrl, stores the response body in the static JSONResult and sends
 * it to the handler on the main thread. The handler either binds the list or asks MainActivity to
 * show its dialog for code -100. BindList turns the "result" array into DM_Messages items, and
 * tapping a row opens Message_content for that item.
 */
package com.selbetor;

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

import com.umeng.analytics.MobclickAgent;
import com.selbetor.adapter.Adapter_message;
import com.selbetor.dm.DM_Messages;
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

public class Message extends Fragment {
	private List<DM_Messages> listData;
	private ListView listView;	
	private List<String> titlelistData;
	
	/**
	 * Static, so shared by every Message instance; it is reset and filled while holding the
	 * Message.class lock so each thread sends the value its own request produced.
	 */
	private static String JSONResult;
	private MainActivity context;
	private String userID;
	
	public Message(){
		 Log.i("init:","Message");
	 }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message, null);
		return view;	
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);							
			// Requires MainActivity to return a user here; the id is turned into a String before
			// the thread starts, so the thread only reads that field.
			userID = String.valueOf(((MainActivity) getActivity()).getUserInfo().getUserId());
			new Thread(){
				public void run(){
					synchronized (Message.class) {
						// Cleared first so that a failed request or a non-200 status leaves null,
						// which the handler turns into the error dialog.
						JSONResult = null;
						try{						
							InitMessageListData();
						}catch(IOException e){
							e.printStackTrace();
						}
						// The result travels in the message object, so the handler uses the value
						// captured under the lock rather than whatever the static field holds
						// later.
						handler.obtainMessage(0, JSONResult).sendToTarget();
					}
				}
			}.start();						
			
			final MainActivity activity = (MainActivity) getActivity();
			MobclickAgent.openActivityDurationTrack(false);	
			this.context = activity;
			Button bBack = (Button) activity.findViewById(R.id.bBack_Message);			
			bBack.setOnClickListener(new View.OnClickListener() {
		            
		            @Override
		            public void onClick(View v) {	
		            	context.switchContentHome();
		            }
		        });
	}
	
	//初始化消息
	private void InitMessageListData() throws IOException {
		String urlAPI = GetUrl.Message_GetList();	
		
		//HttpPost连接对象
		HttpPost httpRequest = new HttpPost(urlAPI);
		//使用NameValuePair来保存要传递的Post参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		//添加要传递的参数
		params.add(new BasicNameValuePair("userID", userID));	
		
		try 
		{
			//设置请求参数项
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);			
			// Only a 200 status stores the body; any other status, and any exception caught below,
			// leaves JSONResult null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) 
			{				
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
			}
			
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the fragment and handleMessage runs there, where views may be touched.
	 */
	private Handler handler = new Handler() {  
        public void handleMessage(android.os.Message msg) { 
        	super.handleMessage(msg);  	                              
        	String JSONResult = (String) msg.obj;
        	if(JSONResult != null) 
            { 
                BindList(JSONResult); 
            }
        	else
        	{
        		// The same value News_List names NET_ERROR.
        		context.openDialogBt(-100);
        	}
        }     
    };
	
	private void BindList(String strJSON){		
		try{	
			try{
				JSONObject jsonObject = new JSONObject(strJSON); 
				// The "result" value is read as text and parsed again as an array; each element
				// needs "title", "message" and "state", and any missing key throws JSONException,
				// which is logged and leaves the list unbound.
				JSONArray aNews = new JSONArray(jsonObject.getString("result")); 
				listData = new ArrayList<DM_Messages>();
				titlelistData = new ArrayList<String>();
				for (int i = 0; i < aNews.length(); i++){				
					
					String title = aNews.getJSONObject(i).getString("title");
					titlelistData.add(title);					
					
					String message = aNews.getJSONObject(i).getString("message");
					
					String state = aNews.getJSONObject(i).getString("state");	
					
					
					DM_Messages item = new DM_Messages(title,message,state);
					listData.add(item);				
				}			
				
				
				MainActivity activity = (MainActivity) this.getActivity();
			
				listView = (ListView)activity.findViewById(R.id.message_list);								
				// The adapter shows listData, so a row's pos indexes the same item in
				// listData.get(pos).
				final Adapter_message adapter = new Adapter_message(context,listData);				
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos,
							long id) {
						DM_Messages item = listData.get(pos);
					
						// The chosen item is passed through the constructor, which is how
						// Message_content receives what it displays.
						Message_content message_content = new Message_content(item);
						if (Message.this.getActivity() instanceof MainActivity) {
							MainActivity activity = (MainActivity) Message.this.getActivity();
							activity.switchContent(message_content);
						}
					}
				});	
				
			}catch(JSONException e){
					Log.e("JSON Error: ", e.toString());
			}
		}catch(Exception e){
			Log.e("error: ", e.toString());
		}
	}
	
	@Override  
    public void onPause() {    
        
        // Together with onResume this marks the page start and end for analytics under the name
        // "Message".
        super.onPause();  
        //友盟PageName tongji
        MobclickAgent.onPageEnd("Message"); 
    }  
    
    @Override  
    public void onResume() {  
        
        super.onResume();
        //友盟PageName tongji
        MobclickAgent.onPageStart("Message");
        
    }  
	
	
}
