/*
 * Shows the nutrition details of one food, selected by an id passed to the constructor. On start
 * it finds the text views in the host activity. A worker thread then posts the id to the server
 * while holding the class lock, and sends the body, or null on failure, to the handler. The
 * handler parses the body into a DM_HealthSearchFoodInfo and copies its fields into the views, or
 * opens the host's network error dialog.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selbetor.dm.DM_HealthSearchFoodInfo;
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

@SuppressLint("ValidFragment")
public class Plan_day_info_food_descrip extends Fragment{

	private MainActivity context;
	private String mFoodID;
	private DM_HealthSearchFoodInfo mFoodInfo;
	private TextView descript_food,nameTv,energyTv,carbohydrateTv,fatTv,celluloseTv,proteinTv;
	/**
	 * Static, so it is shared by all instances of this fragment. The worker thread holds the class
	 * lock while it clears it, makes its request and hands the body to the handler in the message.
	 */
	private static String JSONResult = null;
	/**
	 * Code passed to MainActivity.openDialogBt when the request fails; Plan_Week passes the same
	 * value on a rejected plan change.
	 */
	private static final int NET_ERROR = -100;

	/**
	 * mFoodID is set only by the constructor that takes an id, so an instance built with this one
	 * leaves it null.
	 */
	public Plan_day_info_food_descrip(){

	}
	
	public Plan_day_info_food_descrip(String ID){
		mFoodID = ID;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.plan_day_food_descrip, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mFoodInfo = new DM_HealthSearchFoodInfo();
		
		MainActivity activity = (MainActivity) getActivity();
		context  = activity;
		// All seven views are looked up before ConnService starts, so updateViewData can use them
		// when the reply arrives.
		nameTv = (TextView) context.findViewById(R.id.food_name);
		energyTv = (TextView) context.findViewById(R.id.food_energy);
		carbohydrateTv = (TextView) context.findViewById(R.id.food_carbohydrate_value);
		fatTv = (TextView) context.findViewById(R.id.food_fat_value);
		celluloseTv = (TextView) context.findViewById(R.id.food_cellulose_value);
		proteinTv = (TextView) context.findViewById(R.id.food_protein);
		descript_food = (TextView) context.findViewById(R.id.food_instruct);
		ConnService();
		
		TextView title = (TextView) activity.findViewById(R.id.header_title);
		String titlename = activity.getString(R.string.play_day_info_food_descript_title);
		title.setText(titlename);

		
		Button bBack = (Button)activity.findViewById(R.id.header_bBack);
		bBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.switchContentHome();
			}
		});
	}
	
	private void ConnService(){
		new Thread(){
			public void run(){
				synchronized (Plan_day_info_food_descrip.class) {
					JSONResult = null;
					try {
						InitThisView();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The message is taken and sent while the lock is still held, so no other
					// thread can replace JSONResult between the request and the send.
					handler.obtainMessage(0x00, JSONResult).sendToTarget();
				}
			}
		}.start();
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops the reply once the fragment is detached, since updateViewData, openDialog and
			// getString need the views and the activity.
			if (!isAdded()) {
				return;
			}
			String JSONResult = (String) msg.obj;
			// Null covers an exception or a status other than 200. Both show the NET_ERROR dialog.
			if (JSONResult == null) {
				openDialog(NET_ERROR);
			} else {
				BindList(JSONResult);
			}
		}
		
	};
	
	/**
	 * Posts the food id as field ID in a UTF-8 form to the URL from GetUrl.Foods_GetFoodInfo_URL;
	 * only a 200 reply stores a body. Any exception is swallowed without a log, so the handler
	 * sees only null.
	 */
	private void InitThisView() throws IOException{
		String  urlAPI = GetUrl.Foods_GetFoodInfo_URL();
		HttpPost httpRequest = new HttpPost(urlAPI);
        List<NameValuePair> params =new ArrayList<NameValuePair>(); 
        params.add(new BasicNameValuePair("ID", mFoodID));
		Log.d("DEVTAG", "mFoodID=" + mFoodID);
		

        try   
        {  
         httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
         HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); 
         if(httpResponse.getStatusLine().getStatusCode() == 200)   
         {  
           JSONResult = EntityUtils.toString(httpResponse.getEntity()); 
           Log.d("DEVTAG", "InitThisView  JSONResult=" + JSONResult);
         }   
        }catch (Exception e){ 
        }
	}
	
	/**
	 * The result field is read as text and parsed as an array. Each entry overwrites the same
	 * mFoodInfo, so with several entries the last one is shown, and an empty array passes an
	 * unfilled object on. A missing field throws JSONException, which is logged, and the views are
	 * not updated.
	 */
	private void BindList(String strJSON){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strJSON);
			JSONArray foodEntryArray = new JSONArray(jsonObject.getString("result"));
			for (int i = 0; i < foodEntryArray.length(); i++) {
				mFoodInfo.setName(foodEntryArray.getJSONObject(i).getString("name"));
				mFoodInfo.setEnergy(foodEntryArray.getJSONObject(i).getString("energy"));
				String carbohydrateValue = foodEntryArray.getJSONObject(i).getString("carbohydrate");
				mFoodInfo.setCarbohydrateVaule(carbohydrateValue);
				String celluloseValue = foodEntryArray.getJSONObject(i).getString(
						"cellulose");
				mFoodInfo.setCelluloseValue(celluloseValue);
				String fatValue = foodEntryArray.getJSONObject(i).getString("fat");
				mFoodInfo.setFatValue(fatValue);
				String proteinValue = foodEntryArray.getJSONObject(i).getString("protein");
				mFoodInfo.setProteinValue(proteinValue);
				String descript = foodEntryArray.getJSONObject(i).getString("description");
				mFoodInfo.setDescription(descript);
			}
			updateViewData(mFoodInfo);
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}
	
	private void updateViewData(DM_HealthSearchFoodInfo data){
		nameTv.setText(data.getName());
		// The energy number is followed directly by a resource string; no space is added here.
		String energyValue = data.getEnergy() + getString(R.string.health_search_food_descript_energy);
		energyTv.setText(energyValue);
		carbohydrateTv.setText(data.getCarbohydrateVaule());
		fatTv.setText(data.getFatValue());
		celluloseTv.setText(data.getCelluloseValue());
		proteinTv.setText(data.getProteinValue());
		descript_food.setText(data.getDescription());
	}
	
	private void openDialog(int i){
		context.openDialogBt(i);
	}
	
	
}
