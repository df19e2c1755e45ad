/*
 * A menu screen with a back button and three choice buttons. The food and sport buttons create a
 * Health_search_Select2, set its mode to FOOD or SPORT and switch the activity's content to it.
 * The disease button does nothing. onResume and onPause report this screen to the analytics page
 * tracker.
 */
package com.selbetor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

public class Health_search_Select extends Fragment {
	/**
	 * These values must match the constants in Health_search_Select2, which switches on the int
	 * passed through setDisplayItem.
	 */
	private static final int DISEACE = 1;
	private static final int FOOD = 2;
	private static final int SPORT = 3;
	
    private MainActivity context;
    
    public Health_search_Select(){
    	Log.i("init:", "test");
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.health_search_select, null);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("OnActivityCreated:","test");
		context = (MainActivity) getActivity();
		
		// Automatic activity-duration tracking is turned off so that the onPageStart and onPageEnd
		// calls below time this fragment as a page of its own.
		MobclickAgent.openActivityDurationTrack(false);
		
		Button bBack = (Button)context.findViewById(R.id.b_back);
		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				activity.switchContentHome();
			}
		
		});

		Button bSel1 = (Button)context.findViewById(R.id.health_diseace_Select1);
		bSel1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// disease selection does nothing
			}
		});
		
		Button bSel2 = (Button)context.findViewById(R.id.health_food_Select2);
		bSel2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				entryNextScreen(FOOD);
			}
		});

		Button bSel3 = (Button)context.findViewById(R.id.health_sports_Select3);
		bSel3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				entryNextScreen(SPORT);
			}
		});
	}

	@Override
    public void onPause(){
    	super.onPause();
        MobclickAgent.onPageEnd("Health_search_Select");
    }

	@Override
    public void onResume(){
    	super.onResume();
        MobclickAgent.onPageStart("Health_search_Select");
    }

	private void entryNextScreen(int index){
		Health_search_Select2 mNextScreen = new Health_search_Select2();
		// The mode is set before switchContent, so it is already in place when the new fragment's
		// onActivityCreated reads it.
		mNextScreen.setDisplayItem(index);
		context.switchContent(mNextScreen);
	}

}
