/*
 * Shows the find-password layout. After the activity is created, it sets the shared header title
 * to the find-password string and makes the header back button return to the home page. Both
 * header views are looked up through the activity, so this fragment's layout must already be
 * attached when onActivityCreated runs.
 */
package com.selbetor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class FindPSW extends Fragment{
	private MainActivity mConext;
	public void onActivityCreated(Bundle savedInstanceState)
    {
       super.onActivityCreated(savedInstanceState);
       mConext = (MainActivity)getActivity();
       
       // header_title and header_bBack are found through the activity rather than a stored view,
       // which relies on the layout inflated in onCreateView being attached.
       TextView title =(TextView)mConext.findViewById(R.id.header_title);
       String titlename = mConext.getString(R.string.find_pwd_title);
       title.setText(titlename);
       
       Button    bBack =(Button) mConext.findViewById(R.id.header_bBack);  
       
       bBack.setOnClickListener(new View.OnClickListener(){//返回首页
           @Override
  		   public void onClick(View v){   			  
            MainActivity activity =(MainActivity) getActivity();
            activity.switchContentHome();
		    }		
	    });   
    }
		
	 @Override
	 public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstancestate)
	   {
	       	return  inflater.inflate(R.layout.findpwd, null);
	    }
}
