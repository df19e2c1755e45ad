/*
 * Shows an about screen inside MainActivity. The layout is inflated in onCreateView. Once the
 * activity exists, onActivityCreated wires the back button to swap in a new Home fragment and
 * fills the version text from the package's versionName.
 */
package com.selbetor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * 关于我们
 */
public class AboutUs extends Fragment {
	private MainActivity activity;
	public AboutUs(){
    	Log.i("init:","AboutUs");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aboutus, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity is kept in a field because getVersion reads the package manager and strings
		// through it, so getVersion must run only after this assignment.
		activity =(MainActivity) getActivity();
		Button bBack = (Button) activity.findViewById(R.id.bBack_AboutUs);
		
		bBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Home vHome =new Home();
				if (getActivity() instanceof MainActivity) {
					MainActivity activity =(MainActivity) getActivity();
					activity.switchContent(vHome);
				}
			}
		});
		
		//设置版本信息
		TextView version_tv =(TextView) activity.findViewById(R.id.version_tv);
		version_tv.setText(getVersion());
	}
	//获取本地版本信息
	public String getVersion() {
        try {
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(
                        activity.getPackageName(), 0);
                String version = packInfo.versionName;
                // Prefixes the versionName with the version_name string. Any lookup failure falls
                // back to the can_not_find_version_name string, so the text view still gets a
                // message.
                return activity.getString(R.string.version_name) + version;
        } catch (Exception e) {
                e.printStackTrace();
                return activity.getString(R.string.can_not_find_version_name);
        }
	}
}
