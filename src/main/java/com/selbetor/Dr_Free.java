/*
 * Shows the dr_select layout as a fragment. The constructor only logs, and onActivityCreated adds
 * nothing beyond the base call.
 */
package com.selbetor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 医生选择界面
 */

public class Dr_Free extends Fragment{
	public Dr_Free(){
    	Log.i("init:","Dr_Free");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dr_select, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
}
