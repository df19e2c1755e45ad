/*
 * Shows a menu page with a back button and three option buttons. The first option opens
 * ConsultationQestion and the second opens a new Dr_List. The third shows a dialog saying the
 * feature is not yet available. onActivityCreated stores the activity in context, and openDialog
 * needs that context, so the dialog can only be built after that point. The dialog field holds the
 * shown dialog so its own button can close it.
 */
package com.selbetor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class Dr_Select extends Fragment{
	
	 /**
	  * Passed with a null first argument as the second constructor argument of ConsultationQestion
	  * when the first option is tapped.
	  */
	 private static final int FREE_CONSULT = 1;
	 /**
	  * Assigned in openDialog before show(), so the OK listener, which reads the field only at
	  * click time, cancels the dialog currently on screen.
	  */
	 private AlertDialog dialog;
	 /**
	  * Set in onActivityCreated; openDialog builds its AlertDialog and inflates its view with it.
	  */
	 private Context context;
	 
	 public Dr_Select(){ 
	   Log.i("init:", "test");	  
    }
 
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstancestate)
    {
		return  inflater.inflate(R.layout.dr_select, null);
    }
  
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
       super.onActivityCreated(savedInstanceState);
       Log.i("OnActivityCreated:", "test");	
       
       final MainActivity activity = (MainActivity)getActivity();
   	   context = activity;
   	   // Default activity tracking is turned off so that the onPageStart and onPageEnd pair below
   	   // is the only page timing for "Dr_Select".
   	   MobclickAgent.openActivityDurationTrack(false); //禁止默认的页面统计方式
		
       Button bBack = (Button)activity.findViewById(R.id.b_back);
	   bBack.setOnClickListener(new View.OnClickListener(){
		   
          @Override
		  public void onClick(View v) {
			MainActivity activity =(MainActivity) getActivity();
			activity.switchContentHome();
            Log.i("back home", " from: dr_select");
		}		
	  });
	  
	  // 点击图文咨询
	  Button bSel1 = (Button)activity.findViewById(R.id.bDrSelect1);
	  bSel1.setOnClickListener(new View.OnClickListener(){
		   
          @Override
		  public void onClick(View v) {
        	  Log.d("SIMMON", "  bSel1 ");
        	  ConsultationQestion cons = new ConsultationQestion(null,FREE_CONSULT);
     		// The switch happens only while the fragment is attached to a MainActivity; otherwise
     		// the tap does nothing.
     		if (getActivity() instanceof MainActivity){          
    				MainActivity activity =(MainActivity) getActivity();
    				activity.switchContent(cons);
    		}
		}	   
	  });
	  
	  // 打开医生列表
	  Button bSel2 = (Button)activity.findViewById(R.id.bDrSelect2);
	  bSel2.setOnClickListener(new View.OnClickListener(){
		   
          @Override
		  public void onClick(View v) {
        	  // A fresh Dr_List on every tap means its onActivityCreated runs again and fetches
        	  // the doctor list anew each time.
        	  Dr_List  drList = new Dr_List();
     		 if (getActivity() instanceof MainActivity)
         	    {	
         		  MainActivity activity =(MainActivity) getActivity();
         		  activity.switchContent(drList);
        	    }
		}	   
	  });
	  
	  
	  
	 // 功能未开通，弹出提示
	  Button bSel3 = (Button)activity.findViewById(R.id.bDrSelect3);
	  bSel3.setOnClickListener(new View.OnClickListener(){
		   
          @Override
		  public void onClick(View v) {
        	  openDialog();		 
		}	   
	  });
    }
  
 	  
 /**
  * Each call inflates dialog_self_viewbt, fills in the fixed message and button text, and replaces
  * the dialog field with the newly built dialog.
  */
 private  void openDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String result_str="";
		String okBtBtStr="";		
		result_str   = "功能暂时没有开通！";
		okBtBtStr       ="知道了";	
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_self_viewbt, null);
		 
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(result_str);
				
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText(okBtBtStr);
				
		okBt.setOnClickListener ( new View.OnClickListener(){
		@Override
		public void onClick( View arg0 ){
			// Cancels whatever dialog the field holds at click time, which is the one built in the
			// latest openDialog call.
			dialog.cancel();
		}
		} );
				
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
 
	
 //umeng=============================
    @Override
    public void onPause() {
           super.onPause();
           MobclickAgent.onPageEnd("Dr_Select");   
    }
		
    @Override
    public void onResume() {
           super.onResume();
           MobclickAgent.onPageStart("Dr_Select");    
    }
	
	}
