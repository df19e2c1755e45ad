/*
 * Loads and lists news titles. A background thread posts an empty form to a fixed title-list URL,
 * leaves the body in the static JSONResult and then sends an empty message, so the handler reads
 * the field directly. BindList fills parallel title and ID lists from the "result" array; tapping
 * a row creates News_Message, gives it the matching ID and switches to it.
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
import com.selbetor.adapter.Adapter_NewsList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News_List extends Fragment {
	private List<String> listData;
	private List<String> listID;
	private ListView listView;
	
	private MainActivity activity;
	
	/**
	 * Code passed to MainActivity's dialog when no response body is available.
	 */
	private static final int NET_ERROR = -100;
	
	//json String
	private static String JSONResult;
	
	public News_List(){
		 Log.i("init:","News_List");
	 }
	
	/**
	 * The form has no fields, so the request body is empty; only a 200 status sets JSONResult, and
	 * exceptions are logged and swallowed.
	 */
	private void InitThisView() throws IOException {
		String urlAPI = "http://www.health-portal.example/API/News_GetTitleList.aspx";
		
		//HttpPost连接对象
		HttpPost httpRequest = new HttpPost(urlAPI);
		//使用NameValuePair来保存要传递的Post参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		try 
		{
			//设置请求参数项
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) 
			{				
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_list, null);		
		return view;	
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Log.i("OnActivityCreated:","test");					
			//bind data
			new Thread(){
				public void run(){
					try{						
						InitThisView();
					}catch(IOException e){
						e.printStackTrace();
					}
					// Sent after the request finishes or fails, so the handler always runs once
					// per load.
					handler.sendEmptyMessage(0);
				}
			}.start();
			
			activity = (MainActivity) getActivity();
			MobclickAgent.openActivityDurationTrack(false);
			
			Button bBack = (Button) activity.findViewById(R.id.bBack_NewsList);
			
			bBack.setOnClickListener(new View.OnClickListener() {
		            
		            @Override
		            public void onClick(View v) {	
		            
		            	activity.switchContentHome();
		            }
		        });	
			
	}
	
	private Handler handler = new Handler() {  
        public void handleMessage(android.os.Message msg) { 
        	super.handleMessage(msg);  	  
        	
        	// Null here means no body was received, which triggers the error dialog instead of
        	// binding.
        	if(JSONResult != null) 
            { 
                 BindList(JSONResult);
            }
        	else
        		activity.openDialogBt(NET_ERROR);
        	
        }     
    };
    
	private void BindList(String strJSON){		
		
		try{	
			Log.i("json:", strJSON);
			try{
				JSONObject jsonObject = new JSONObject(strJSON); 
				// Each element needs "ID" and "title"; a missing key throws JSONException, which
				// is logged and leaves the list unbound.
				JSONArray aNews = new JSONArray(jsonObject.getString("result")); 
				listData = new ArrayList<String>();
				listID = new ArrayList<String>();
				
				// Both lists are filled in the same loop, so index i refers to the same item in
				// each; tapping row 2 sends listID.get(2).
				for (int i = 0; i < aNews.length(); i++){				
					listID.add(aNews.getJSONObject(i).getString("ID"));
					listData.add(aNews.getJSONObject(i).getString("title"));					
				}				
				
				MainActivity activity = (MainActivity) this.getActivity();
			
				listView = (ListView)activity.findViewById(R.id.lvNews);				
				//适配器绑定
				final Adapter_NewsList adapter = new Adapter_NewsList(activity,listData);				
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos,
							long id) {			
										
						News_Message news_message = new News_Message();
						//保存nesId
						news_message.setNewsId(listID.get(pos)); 
						if (News_List.this.getActivity() instanceof MainActivity) {
							MainActivity activity = (MainActivity) News_List.this.getActivity();
							activity.switchContent(news_message);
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
        // Together with onResume this records the page as "News_list" for analytics.
        super.onPause();  
        //友盟PageName tongji
        MobclickAgent.onPageEnd("News_list");
        
    }  
      
    @Override  
    public void onResume() {  
        super.onResume();
        //友盟PageName tongji	
        MobclickAgent.onPageStart("News_list");
        
    }  
	
}
