/*
 * Shows the first-screen layout, a single full image; tapping that image asks MainActivity to
 * switch to the home page.
 */
package com.selbetor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FirstScreen extends Fragment
{
     
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
    {
		return inflater.inflate(R.layout.firstscreen, null);
	}
	 
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        final MainActivity activity = (MainActivity)getActivity();
        // The image is found through the activity, so the inflated layout must be attached before
        // onActivityCreated runs.
        ImageView bGoHome =(ImageView) activity.findViewById(R.id.firestscreen_bg);
        bGoHome.setOnClickListener(new View.OnClickListener(){
 			   
         @Override
 		  public void onClick(View v){   			  
 			MainActivity activity =(MainActivity) getActivity();
 			activity.switchContentHome();
		    }		
	    });   
	}
}
