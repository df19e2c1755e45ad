/*
 * Displays one DM_Messages item handed over through the constructor: it recolours the shared
 * header, puts the title and body into the activity's views, and wires the back button to return
 * home. Analytics page tracking starts in onResume and ends in onPause.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.dm.DM_Messages;

/**
 * Silences the lint check that flags the argument constructor below.
 */
@SuppressLint("ValidFragment")
public class Message_content extends Fragment {
	private DM_Messages message;
	private MainActivity activity;
	
	public Message_content(){
		 Log.i("init:","Message");
	 }
	
	/**
	 * The item must arrive this way before onActivityCreated runs, since that method reads its
	 * title and message without a null check.
	 */
	public Message_content(DM_Messages message){
		this.message  = message;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_message, null);
		return view;	
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);							
			
			activity = (MainActivity) getActivity();
			MobclickAgent.openActivityDurationTrack(false);				
			// Views are found on the activity rather than the inflated view, so this fragment's
			// layout must already be attached.
			RelativeLayout layHeader= (RelativeLayout) activity.findViewById(R.id.header_view);
			layHeader.setBackgroundResource(R.drawable.bg_redbar);
			
			TextView titleView = (TextView)activity.findViewById(R.id.header_title);
			String title = message.getTitle();		
			titleView.setText(title);
			
			TextView contentView = (TextView)activity.findViewById(R.id.news_message);
			String content = message.getMessage();		
			contentView.setText(content);
			
			Button bBack = (Button) activity.findViewById(R.id.header_bBack);
			
			bBack.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {	
		            	
		            	activity.switchContentHome();
		            }	
		        });	
	}
	
	@Override  
    public void onPause() { 	
        super.onPause();
        //友盟PageName tongji
        MobclickAgent.onPageEnd("Message_content");        
    }
    
    @Override  
    public void onResume() {
        super.onResume();
        //友盟PageName tongji
        MobclickAgent.onPageStart("Message_content");
       
    }
}
