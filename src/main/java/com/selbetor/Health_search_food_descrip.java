/*
 * Fetches the nutrition details of one food chosen on the list screen and shows them, alongside a
 * meal-record panel the user can switch to. onActivityCreated looks up the text views and calls
 * ConnService, which starts a worker that POSTs the food's ID in InitThisView; it then wires the
 * back button, the record toggle and four meal-time tabs. The worker's body comes back through the
 * handler, which drops it if the fragment is no longer added and shows the network-error dialog
 * when it is null. Otherwise BindList fills mFoodInfo and updateViewData writes it to the views.
 * mDisplayFoodInfo tracks which panel is visible and steers the back button, while mFoodTime
 * tracks the highlighted tab.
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
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.dm.DM_HealthSearchFoodInfo;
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

@SuppressLint("ValidFragment")
public class Health_search_food_descrip extends Fragment {

	/**
	 * Passed to the activity's openDialogBt when no response body was obtained.
	 */
	private static final int NET_ERROR = -100;
	/**
	 * Positions of the meal-time tabs in foodTime; they must match the order in which
	 * onActivityCreated adds the tabs, since setFoodTime indexes the list with them.
	 */
	private static final int FOOD_ZAO =0;
	private static final int FOOD_ZHONG =1;
	private static final int FOOD_WAN =2;
	private static final int FOOD_JIACAN =3;
	/**
	 * Static and shared across instances, the same as the list screen's own field. The worker
	 * fills it under the class lock and hands it to the handler in the message.
	 */
	private static String JSONResult=null;
	/**
	 * True while the nutrition panel is shown; the record text sets it false and the back button
	 * sets it true again.
	 */
	private boolean mDisplayFoodInfo=true;
    private View mFoodInfoView;
    private View mFoodRecordView;
    private TextView mFoodRecordTx;
    /**
     * Row from the list screen whose ID is sent in the request.
     */
    private DM_HealthSearchList mFood;
	private DM_HealthSearchFoodInfo mFoodInfo;
    private MainActivity context;
    private TextView nameTv;
    private TextView energyTv;
    private TextView carbohydrateTv;
    private TextView fatTv;
    private TextView celluloseTv;
    private TextView proteinTv;
    private TextView descript_food;

    /**
     * The four meal-time tabs, in FOOD_ZAO to FOOD_JIACAN order.
     */
    private List<TextView> foodTime;
    /**
     * Index of the highlighted tab; it starts at 0, so the first tap restyles tab 0 as the
     * previous one.
     */
    private int mFoodTime=0;
    
    private Handler handler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
        // Results arriving after the fragment is detached are dropped, since openDialog and
        // updateViewData use the activity and getString, which needs an attached fragment.
        if (!isAdded()) {
        	return;
        }
        super.handleMessage(msg); 
        String JSONResult = (String) msg.obj;
        if(JSONResult == null){
	            openDialog(NET_ERROR);
        } else {
        		BindList(JSONResult);
        }
    } 
   }; 
	

	
	public Health_search_food_descrip(){
		super();
	}
	
	/**
	 * Takes the tapped row from the list screen; its ID is the request parameter.
	 */
	public Health_search_food_descrip(DM_HealthSearchList mFoodDescrip){
		mFood = mFoodDescrip;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; its views are reached through the activity once it is
		// attached.
		return inflater.inflate(R.layout.health_search_food_descrip, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);		
		
		context  = (MainActivity) this.getActivity();
		// mFoodInfo and foodTime are rebuilt each time the activity is created, so the tabs are
		// never added to a list that already holds them.
		mFoodInfo = new DM_HealthSearchFoodInfo();	
		foodTime = new ArrayList<TextView>();
		
		nameTv =(TextView)context.findViewById(R.id.food_name);
		energyTv=(TextView)context. findViewById(R.id.food_energy);
		carbohydrateTv=(TextView)context.findViewById(R.id.food_carbohydrate_value);
		fatTv=(TextView)context.findViewById(R.id.food_fat_value);
		celluloseTv=(TextView)context.findViewById(R.id.food_cellulose_value);
		proteinTv=(TextView)context.findViewById(R.id.food_protein);
        descript_food=(TextView)context. findViewById(R.id.food_instruct);	
        
		// The reply comes back as a handler message, so it is processed only after this method
		// returns; updateViewData touches only the views looked up above.
		ConnService();
			
		MobclickAgent.openActivityDurationTrack(false);
		 
		//返回键
		Button bBack = (Button)this.getActivity().findViewById(R.id.b_back); 
		bBack.setOnClickListener(new OnClickListener()
		  {
				@Override 
				public void onClick(View v) {
					// In the nutrition panel the back button leaves for home; in the record panel
					// it only returns to the nutrition panel and restores the button text.
					if(mDisplayFoodInfo)
					{
						MainActivity context  = (MainActivity) Health_search_food_descrip.this.getActivity();
				        context.switchContentHome();
					}
			        else{
			        	mFoodInfoView.setVisibility(View.VISIBLE);
			        	mFoodRecordView.setVisibility(View.GONE);
			        	String ok = getString(R.string.health_search_food_descript_record);
			        	mFoodRecordTx.setText(ok);
			        	mDisplayFoodInfo = true;
			        }
			        
				}
		});
		
		 mFoodInfoView = context.findViewById(R.id.food_descript);
		 mFoodRecordView = context.findViewById(R.id.food_record);	
		 
		 mFoodRecordTx =(TextView)context.findViewById(R.id.health_search_food_descrip_record);
		 // Switches to the record panel and relabels this text, so back first returns to the
		 // nutrition panel instead of leaving.
		 mFoodRecordTx.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//点击改变图片和提示信息
				mFoodInfoView.setVisibility(View.GONE);
	        	mFoodRecordView.setVisibility(View.VISIBLE);
	        	String ok = getString(R.string.health_search_food_descript_ok);
	        	mFoodRecordTx.setText(ok);
	        	mDisplayFoodInfo = false;
			}
	    });	
			
        TextView food_zao = (TextView)context.findViewById(R.id.food_zao);
         food_zao.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//点击改变图片和提示信息
				setFoodTime(FOOD_ZAO);
		}
	    });	
		// Added in FOOD_ZAO order; the list position is the index setFoodTime receives.
		foodTime.add(food_zao);
		
		TextView food_zhong = (TextView)context.findViewById(R.id.food_zhong);
        food_zhong.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//点击改变图片和提示信息
				setFoodTime(FOOD_ZHONG);
			}
	    });	
		foodTime.add(food_zhong);
		
		 TextView food_wan = (TextView)context.findViewById(R.id.food_wan);
		 food_wan.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					//点击改变图片和提示信息
					setFoodTime(FOOD_WAN);
				}
		    });	
		foodTime.add(food_wan);
		
		 TextView food_jiacan = (TextView)context.findViewById(R.id.food_jiacan);
		 food_jiacan.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					//点击改变图片和提示信息
					setFoodTime(FOOD_JIACAN);
				}
		    });	
		foodTime.add(food_jiacan);
	}
	
	/**
	 * Restyles the previously highlighted tab as unselected (blue text, outlined background) and
	 * the chosen one as selected (white text, solid background), with the end tabs using left- or
	 * right-shaped drawables. Example: mFoodTime is 0 and index is 2, so tab 0 gets blue text and
	 * the left padding outline, tab 2 gets white text and the plain solid fill, and mFoodTime
	 * becomes 2. If index equals mFoodTime, the second step overwrites the first and the tab stays
	 * selected.
	 */
	private void setFoodTime(int index) {
		int blueColor = context.getResources().getColor(R.color.text_color_blue_3);
		int whiteColor = context.getResources().getColor(R.color.white);
		
		Log.d("HealthDebug","mFoodTime="+mFoodTime);
		Log.d("HealthDebug","index="+index);
		
		foodTime.get(mFoodTime).setTextColor(blueColor);
		foodTime.get(index).setTextColor(whiteColor);
		
		switch (mFoodTime) {
		
		case FOOD_ZAO:
			foodTime.get(mFoodTime).setBackgroundResource(R.drawable.bg_blue_rectangle_left_padding);
					break;
        case FOOD_ZHONG:
        	foodTime.get(mFoodTime).setBackgroundResource(R.drawable.bg_blue_rectangle);
				    break;
        case FOOD_WAN:
        	foodTime.get(mFoodTime).setBackgroundResource(R.drawable.bg_blue_rectangle);
				    break;
        case FOOD_JIACAN:
        	foodTime.get(mFoodTime).setBackgroundResource(R.drawable.bg_blue_rectangle_right_padding);
			break;
		}
		
		switch (index) {
		
		case FOOD_ZAO:
			foodTime.get(index).setBackgroundResource(R.drawable.bg_blue_rectangle_left_solid);
					break;
        case FOOD_ZHONG:
        	foodTime.get(index).setBackgroundResource(R.drawable.bg_blue_rectangle_solid);
				    break;
        case FOOD_WAN:
        	foodTime.get(index).setBackgroundResource(R.drawable.bg_blue_rectangle_solid);
				    break;
        case FOOD_JIACAN:
        	foodTime.get(index).setBackgroundResource(R.drawable.bg_blue_rectangle_right_solid);
			break;
		}
		// Recorded last so the next call knows which tab to unhighlight.
		mFoodTime = index;
		
	}
	

	@Override 
	public void onPause() { 
	   super.onPause(); 
	   
	   //结束Activity或在Fragment中使用
	   MobclickAgent.onPageEnd("Health_search_food_descrip"); 
	}

	@Override 
	public void onResume() { 
	    super.onResume(); 
	    
	    MobclickAgent.onPageStart("Health_search_food_descrip");

	}

	private void ConnService()//启动子线程
    {	
		new Thread(){
			public void run() {
				// The class lock is shared by every instance, so one worker's reset, fetch and
				// send on the static field are not interleaved with another's.
				synchronized (Health_search_food_descrip.class) {
					JSONResult = null;
					try {
						InitThisView();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Sent whether or not the request worked; a null payload is the failure
					// signal.
					handler.obtainMessage(0, JSONResult).sendToTarget();
				}
			}
		 }.start();
        	
    }
	
	private void InitThisView() throws IOException
    {	
    	String urlAPI = GetUrl.GetHealthSearch_FoodInfo_Url();	        	 
        HttpPost httpRequest =new HttpPost(urlAPI);  
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The food's ID is the only form parameter, encoded as UTF-8 in the POST body.
		params.add(new BasicNameValuePair("ID",mFood.getID()));	
		try 
		{
			//发出http请求  
	        httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
	        	          
	        HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
	        
	        // Only a 200 status stores the body; other statuses and swallowed exceptions leave
	        // JSONResult null.
	        if(httpResponse.getStatusLine().getStatusCode()==200)
			{
	        	JSONResult = EntityUtils.toString(httpResponse.getEntity());	
	        	Log.d("HealthDebug","InitThisView  JSONResult=" + JSONResult);
			}
            
		} 
		
	    catch (Exception e) {
		
		}
    }
	
	private void BindList(String strJSON)
	{				
		try 
	    {  
	        JSONObject jsonObject = new JSONObject(strJSON);
	        JSONArray aNews = new JSONArray(jsonObject.getString("result"));
	        // Each element overwrites the same mFoodInfo, so the last one wins; for an empty array
	        // the object's existing values are shown.
	        for(int i=0; i<aNews.length();i++) 
	        {
	        	// A missing key throws JSONException, which skips updateViewData and leaves the
	        	// views as they were.
	        	mFoodInfo.setName(aNews.getJSONObject(i).getString("name"));
	        	mFoodInfo.setEnergy(aNews.getJSONObject(i).getString("energy"));
	        
	        	String carbohydrateValue=aNews.getJSONObject(i).getString("carbohydrate");
	        	mFoodInfo.setCarbohydrateVaule(carbohydrateValue);
	        	String celluloseValue=aNews.getJSONObject(i).getString("cellulose");
	        	mFoodInfo.setCelluloseValue(celluloseValue);
	        
	        	String fatValue=aNews.getJSONObject(i).getString("fat");
	        	mFoodInfo.setFatValue(fatValue);
	        	String proteinValue = aNews.getJSONObject(i).getString("protein");
	        	mFoodInfo.setProteinValue(proteinValue);
	        	String descript = aNews.getJSONObject(i).getString("description");
	        	mFoodInfo.setDescription(descript);
	        }
	        
	        updateViewData(mFoodInfo); 
	        
	    } 
	    catch (JSONException e) 
	    {  
	     Log.e("JSON Error: ", e.toString());
	    }
	}
	
	private void updateViewData(DM_HealthSearchFoodInfo data) {
		
		nameTv.setText(data.getName());
		// The unit suffix from resources is appended to the energy value; for example, an energy
		// of 52 shows as 52 followed by that string.
		String energyValue = data.getEnergy() + getString(R.string.health_search_food_descript_energy);
		energyTv.setText(energyValue);
		carbohydrateTv.setText(data.getCarbohydrateVaule());
		fatTv.setText(data.getFatValue());
		celluloseTv.setText(data.getCelluloseValue());	
		proteinTv.setText(data.getProteinValue());
		descript_food.setText(data.getDescription());
	}

	//弹出系统提示
	private void openDialog(int result)
	{    	
		        
	    // The activity owns the dialog; NET_ERROR is the only code passed here.
	    context.openDialogBt(result);
		
	}
}
