/*
 * Shows the foods or sport entries of one category fetched from the server, and opens a detail
 * screen when a row is tapped. onActivityCreated wires the activity's views and calls ConnService,
 * which starts a worker thread. The worker runs InitThisView to POST the request, stores the body
 * in the static JSONResult and posts it through the handler. On the handler's thread a null result
 * raises the network-error dialog; otherwise BindList parses the rows into mFoodList and
 * updateListViewData binds them. classify chooses both the request that is sent and the detail
 * screen that opens.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.adapter.Adapter_Health_search_food_item;
import com.selbetor.dm.DM_HealthSearchFoodAndSportClassify;
import com.selbetor.dm.DM_HealthSearchList;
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

/**
 * Lint's ValidFragment check is silenced because the fragment is built through a constructor that
 * takes arguments.
 */
@SuppressLint("ValidFragment")
public class Health_search_foodAndSport_list extends Fragment {	
	
	/**
	 * Code handed to the activity's openDialogBt when no response body was obtained.
	 */
	private static final int NET_ERROR = -100;
	/**
	 * Values for classify; only FOOD and SPORT have request and click branches below.
	 */
	private static final int DISEACE = 1;
	private static final int FOOD = 2;
	private static final int SPORT =3;	
	/**
	 * Static, so it is shared by every instance of this class. The worker thread fills it under the
	 * class lock and hands it to its own handler in the message.
	 */
	private static String JSONResult=null;
	/**
	 * Screen type from the two-argument constructor, compared against FOOD and SPORT in
	 * InitThisView and in the row click handler.
	 */
	private int classify;
    /**
     * Rows parsed by BindList; the same list is given to the adapter, so a click position indexes
     * straight into it.
     */
    private List<DM_HealthSearchList> mFoodList;
    private ListView mFoodListView;
    private ProgressBar mProgress;
    private MainActivity context;
    /**
     * Category record from the constructor: its title fills the header, and its sort ID (food) or
     * ID (sport) is the request parameter.
     */
    private DM_HealthSearchFoodAndSportClassify mFood;

    private String urlAPI;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment,
     * and handleMessage runs there, where views may be touched.
     */
    private Handler handler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
        super.handleMessage(msg); 
        // Reads the string from the message rather than the static field, so a later worker
        // resetting that field cannot change what this message delivers.
        String JSONResult = (String) msg.obj;
        if(JSONResult == null){
	    		mProgress.setVisibility(View.GONE);
	            openDialog(NET_ERROR);
        } else {
        		BindList(JSONResult);
        }
    } 
   }; 
	

	
	public Health_search_foodAndSport_list(){
		super();
	} 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; the views are then found through the activity in
		// onActivityCreated, which relies on this view already being in the activity's layout and
		// on its ids being unique there.
		return inflater.inflate(R.layout.health_search_list, null);
	}
	
	
	/**
	 * Used for navigation: df supplies the title and the request parameter, and screen becomes
	 * classify.
	 */
	public Health_search_foodAndSport_list(DM_HealthSearchFoodAndSportClassify df , int screen){
		mFood = df;
		classify = screen;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);		
		
		context  = (MainActivity) this.getActivity();
		
		mProgress = (ProgressBar)context.findViewById(R.id.progressbar);		
		mProgress.setVisibility(View.VISIBLE);
		TextView titleTx=(TextView)context.findViewById(R.id.health_search_list_title);
		String title = mFood.getTitle();
		titleTx.setText(title);
		
		// Turns off the analytics library's activity duration tracking so that the onPageStart and
		// onPageEnd calls below measure this screen.
		MobclickAgent.openActivityDurationTrack(false);
		 
		//返回键
		Button bBack = (Button)this.getActivity().findViewById(R.id.b_back); 
		bBack.setOnClickListener(new OnClickListener()
		  {
				@Override 
				public void onClick(View v) {
			        MainActivity context  = (MainActivity) Health_search_foodAndSport_list.this.getActivity();
			        context.switchContentHome();
				}
		  });
		
		mFoodListView = (ListView)context.findViewById(R.id.health_search_food_list);
		// Started last, so mProgress and mFoodListView are set before the handler uses them; the
		// reply arrives as a message and is handled only after this method returns.
		ConnService();
	}
	
	@Override 
	public void onPause() { 
	   super.onPause(); 
	   
	   //结束Activity或在Fragment中使用
	   MobclickAgent.onPageEnd("Health_search_food_list"); 
	}

	@Override 
	public void onResume() { 
	    super.onResume(); 
	    
	    MobclickAgent.onPageStart("Health_search_food_list");

	}

	private void ConnService()//启动子线程
    {	
		new Thread(){
			public void run() {
				// The class lock serialises the workers of every instance, so the reset, fetch and
				// send on the shared static are not interleaved with another worker's.
				synchronized (Health_search_foodAndSport_list.class) {
					JSONResult = null;
					try {
						InitThisView();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Sent whether or not the request worked; the handler tells the cases apart by
					// whether the JSONResult it carries is null.
					handler.obtainMessage(0, JSONResult).sendToTarget();
				}
			}
		 }.start();
        	
    }
	
	private void InitThisView() throws IOException
    {	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();      	
    	HttpPost httpRequest = null; 
    	// FOOD posts sortID and SPORT posts levelID, each taken from mFood, to its own endpoint.
    	switch(classify)
	    {
	    case FOOD:	
	    	urlAPI = GetUrl.GetHealthSearch_FoodSortID_Url();	        	 
	        httpRequest =new HttpPost(urlAPI);  
	 		params.add(new BasicNameValuePair("sortID",mFood.getSortID()));
	    	break;
	    case SPORT:
	    	urlAPI = GetUrl.GetHealthSearch_SportLevelList_Url();	        	 
	        httpRequest =new HttpPost(urlAPI);  
	 		params.add(new BasicNameValuePair("levelID",mFood.getID()));
	    	break;
	    }

		try 
		{
			//发出http请求  
	        httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
	        	          
	        HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
	        
	        // Only a 200 status stores the body; any other status, and any exception swallowed
	        // below, leaves JSONResult null, so the handler shows NET_ERROR.
	        if(httpResponse.getStatusLine().getStatusCode()==200)
			{
	        	JSONResult = EntityUtils.toString(httpResponse.getEntity());	        	
			}
            
		} 
		
	    catch (Exception e) {
		
		}
    }
	
	private void BindList(String strJSON)
	{				
		try 
	    {  
	        mFoodList= new ArrayList<DM_HealthSearchList>();
	        // This local shadows the field of the same name; the category record is left
	        // untouched.
	        DM_HealthSearchList mFood;
	        JSONObject jsonObject = new JSONObject(strJSON);
	        // The result member is read as a string and parsed again as an array, so this works
	        // whether it holds a nested array or a string containing one.
	        JSONArray aNews = new JSONArray(jsonObject.getString("result"));
	        for(int i=0; i<aNews.length();i++) 
	        {
	        	mFood = new DM_HealthSearchList();
	        	// A missing ID, name or energy key throws JSONException, which aborts the whole
	        	// list; nothing is bound and only the error is logged.
	        	mFood.setID(aNews.getJSONObject(i).getString("ID"));
	        	mFood.setTitle(aNews.getJSONObject(i).getString("name"));
	        	mFood.setenergy(aNews.getJSONObject(i).getString("energy"));
	        	
	        	mFoodList.add(mFood);
	       	}
	        Log.d("HealthDebug", "BindList aNews.length()= "+ aNews.length());
	        
	        updateListViewData(mFoodList);
	       	 
	        
	    } 
	    catch (JSONException e) 
	    {  
	     Log.e("JSON Error: ", e.toString());
	    }
	}
	
	private void updateListViewData(List<DM_HealthSearchList> datas) 
    {
		// Hides the spinner shown in onActivityCreated; the network-error path hides it in the
		// handler instead.
		mProgress.setVisibility(View.GONE);
		Adapter_Health_search_food_item adapter = new Adapter_Health_search_food_item(context,datas);
		
		mFoodListView.setAdapter(adapter);
		mFoodListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter1, View v, int pos,
					long arg3) {
				
				switch(classify)
			    {
			    case FOOD:					
					// pos indexes mFoodList, the list bound to the adapter; for example, tapping
					// the third row passes mFoodList.get(2) to the detail screen.
					Health_search_food_descrip mNextScreen = new Health_search_food_descrip(mFoodList.get(pos));
					context.switchContent(mNextScreen);
			    	break;
			    case SPORT:
			    	Health_search_sport_descrip mNextScreen_sport = new Health_search_sport_descrip(mFoodList.get(pos));
					context.switchContent(mNextScreen_sport);
			    	break;
			    }
				
				
			}		
		});
		
    }

	//弹出系统提示
	private void openDialog(int result)
	{    	
		        
	    context.openDialogBt(result);
		
	}
}
