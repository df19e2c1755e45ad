/*
 * Shows one news article. setNewsId stores the ID, and onActivityCreated starts a thread that
 * posts it, keeps the response in the static JSONResult under a class lock and sends it to the
 * handler. The handler skips the update if the fragment is no longer added, otherwise BindNewsData
 * picks the array element with the same ID, sets a smaller header title and renders the content as
 * HTML.
 */
package com.selbetor;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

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

public class News_Message extends Fragment {
	private String newsId;
	private static String JSONResult;
	
	private MainActivity activity;
	private TextView newsTitle ;
	private TextView news;
	
	public News_Message(){
		 Log.i("init:","Message");
	 }
	
	/**
	 * Must be called before the fragment is shown; the value is posted as the "ID" parameter and
	 * later matched against each returned element.
	 */
	public void setNewsId(String ID){
		this.newsId = ID;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_message, null);
		return view;	
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);							
			new Thread(){
				public void run(){
					// The lock serialises instances that share the static JSONResult, so reset,
					// request and send happen as one step per thread.
					synchronized (News_Message.class) {
						JSONResult = null;
						try{						
							initDataFromNet();
						}catch(IOException e){
							e.printStackTrace();
						}
						// Sends null when the request failed or the status was not 200; the
						// handler then leaves the view unchanged.
						handler.obtainMessage(0, JSONResult).sendToTarget();
					}
				}
			}.start();
			
			activity = (MainActivity) getActivity();
			MobclickAgent.openActivityDurationTrack(false);				
			Button bBack = (Button) activity.findViewById(R.id.header_bBack);
			
			bBack.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	activity.switchContentHome();		            	
		            }	
		        });	
	}
	
	//初始化界面
	private void initDataFromNet() throws IOException {
		String urlAPI = "http://www.health-portal.example/API/News_GetNewsInfo.aspx";
		
		//HttpPost连接对象
		HttpPost httpRequest = new HttpPost(urlAPI);
		//使用NameValuePair来保存要传递的Post参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		//添加要传递的参数
		params.add(new BasicNameValuePair("ID", newsId));
		
		try 
		{
			//设置请求参数项
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) 
			{				
				//得到服务器返回的反馈信息
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
			}
			
		} catch (Exception e) {
			Log.e("DEVLOG:", e.toString());
		} 
	}
	
	private Handler handler = new Handler() {  
        public void handleMessage(android.os.Message msg) { 
        	// Skips binding once the fragment is detached, since BindNewsData reaches views
        	// through getActivity.
        	if (!isAdded()) {
        		return;
        	}
        	super.handleMessage(msg);  	                              
        	String JSONResult = (String) msg.obj;
        	if(JSONResult != null) 
            { 
                BindNewsData(JSONResult); 
            }
        }     
    };
	
	private void BindNewsData(String strJSON){			
			
			MainActivity activity = (MainActivity) this.getActivity();
			View layHeader = activity.findViewById(R.id.header_view);
			layHeader.setBackgroundResource(R.drawable.bg_redbar);
			newsTitle = (TextView)activity.findViewById(R.id.header_title);
			// getDimensionPixelSize already returns pixels, so the text size is set in
			// COMPLEX_UNIT_PX; 14 px stays 14 px instead of being scaled again.
			float size = activity.getResources().getDimensionPixelSize(R.dimen.news_title_small_text_size);
			Log.d("DEVLOG","size="+size);
			newsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			news = (TextView) activity.findViewById(R.id.news_message);
			try{
				JSONObject jsonObject = new JSONObject(strJSON); 
				JSONArray aNews = new JSONArray(jsonObject.getString("result")); 
			
				for (int i = 0; i < aNews.length(); i++){		
					String currentId = aNews.getJSONObject(i).getString("ID");
					// Several items may come back; only the first whose "ID" equals newsId is
					// shown, and if none match, title and body keep their current text.
					if(currentId.equals(newsId)){
						String title = aNews.getJSONObject(i).getString("title");
						newsTitle.setText(title);
						
						String message = aNews.getJSONObject(i).getString("content");
						// Converts the HTML markup in "content" into styled text for the TextView.
						CharSequence richText = Html.fromHtml(message);
						news.setText(richText);
						break;
					}
				}
				
			}catch(JSONException e){
					Log.e("JSON Error: ", e.toString());
			}
	}
	
	@Override  
    public void onPause() { 	        
        // Together with onResume this records the page as "News_Message" for analytics.
        super.onPause();  
      //友盟PageName tongji
        MobclickAgent.onPageEnd("News_Message");
    }  
    
    @Override  
    public void onResume() {  
        super.onResume();
      //友盟PageName tongji	
        MobclickAgent.onPageStart("News_Message");        
    } 
}
