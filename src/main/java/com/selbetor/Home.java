/*
 * Home screen with six navigation buttons and a logo-to-menu fade on first display.
 * onActivityCreated checks the activity's logo flag; when it is set, it clears the flag and posts
 * a delayed message to myhandler, which cross-fades the logo out and the menu in. Each button
 * builds a target fragment and passes it to MainActivity.switchContent. The weekly plan, daily
 * plan and report buttons first check login state and otherwise open the login dialog.
 */
package com.selbetor;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.config.ProjectConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class Home extends Fragment {
	private MainActivity context;
	private static final int FREE_CONSULT = 1;
	private boolean misLogin=false;
	private ImageView mLogo;
	private View home_layout;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.home, null);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity activity = (MainActivity) getActivity();
		context=activity;
		
		
	    mLogo= (ImageView)context.findViewById(R.id.logo);
	    home_layout=context.findViewById(R.id.home_layout);
		// Hidden up front so the menu appears only through one of the two branches below.
		home_layout.setVisibility(View.INVISIBLE);
		if(context.getLogoAnimalState()){

			mLogo.setVisibility(View.VISIBLE);
			home_layout.setVisibility(View.INVISIBLE);
			// Cleared so the fade plays only the first time the activity shows this screen; later
			// visits show the menu at once.
			context.setLogoAnimalState(false);
		 
			// One second of logo before myhandler starts the fade.
			myhandler.sendEmptyMessageDelayed(0, 1000);
			
		}else{
			mLogo.setVisibility(View.INVISIBLE);
			home_layout.setVisibility(View.VISIBLE);

		}

		// 每周饮食健身计划表
		Button bHome1 = (Button) activity.findViewById(R.id.b_home1);

		bHome1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state is read at click time, so logging in while this screen is open takes
				// effect without rebuilding it.
				misLogin=context.getLoginState();
				if(misLogin){
					Plan_Week planWeek= new Plan_Week();

					if (getActivity() instanceof MainActivity) {
						MainActivity activity = (MainActivity) getActivity();
						activity.switchContent(planWeek);
					}
				}else{
					context.openLoginDialog2Bt();
				}
				

			}

		});

		// 咨询
		Button bHome2 = (Button) activity.findViewById(R.id.b_home2);

		bHome2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Build-time switch: with PROJECT_FOR_NORMAL set, doctor selection opens;
				// otherwise a free consultation opens with null data.
				if (ProjectConfig.PROJECT_FOR_NORMAL) {
					Dr_Select drSelect= new Dr_Select();

					context.switchContent(drSelect);
				
				
				

				} else {
					ConsultationQestion cons = new ConsultationQestion(null,
							FREE_CONSULT);

					context.switchContent(cons);
				}
			}

		});

		// 今日膳食和运动

		Button bHome3 = (Button) activity.findViewById(R.id.b_home3);

		bHome3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				misLogin=context.getLoginState();
				if(misLogin){
					int todayOfWeek = Calendar.getInstance().get(
							(Calendar.DAY_OF_WEEK));

					Log.d("SIMMON", " todayOfWeek=  " + todayOfWeek);

					Log.i("todayOfWeek", Integer.toString(todayOfWeek));
					// Calendar counts Sunday as 1 through Saturday as 7. Mapping Sunday to 8 and
					// then subtracting 1 gives Monday 1 through Sunday 7; for example, Wednesday 4
					// becomes 3.
					if (todayOfWeek == 1) {
						todayOfWeek=8;
					}
					Plan_Day planDay = new Plan_Day(todayOfWeek - 1);

					if (getActivity() instanceof MainActivity) {
						MainActivity activity = (MainActivity) getActivity();
						activity.switchContent(planDay);
					}
				}else{
					context.openLoginDialog2Bt();
				}
				
			}

		});

		// 新闻
		Button bHome4 = (Button) activity.findViewById(R.id.b_home4);

		bHome4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				News_List newslist = new News_List();

				if (getActivity() instanceof MainActivity) {
					MainActivity activity = (MainActivity) getActivity();
					activity.switchContent(newslist);
				}
			}

		});

		// 健康评估

		Button bHome5 = (Button) activity.findViewById(R.id.b_home5);

		bHome5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				misLogin=context.getLoginState();
				if(misLogin){
					HealthReport healthReport = new HealthReport();

					if (getActivity() instanceof MainActivity) {
						MainActivity activity = (MainActivity) getActivity();
						activity.switchContent(healthReport);
					}
				}else{
					context.openLoginDialog2Bt();
				}
				
			}

		});

		// 留言板

		Button bHome6 = (Button) activity.findViewById(R.id.b_home6);

		bHome6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Message resolves to a class of this package, not android.os.Message, which the
				// handlers name in full.
				Message message = new Message();

				if (getActivity() instanceof MainActivity) {
					MainActivity activity = (MainActivity) getActivity();
					activity.switchContent(message);
				}
			}

		});

	}
	private Handler myhandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			// The menu fades from alpha 0 to 1 while the logo fades from 1 to 0, both over one
			// second. setFillAfter keeps the final alpha, so the logo stays transparent
			// afterwards.
			AlphaAnimation animation2  =  new AlphaAnimation(0.0f ,  1.0f) ;
			animation2.setDuration( 1000);

			animation2.setFillAfter( true ); 
			AlphaAnimation animation  =  new AlphaAnimation( 1.0f ,  0.0f ) ;   

			animation.setDuration( 1000 );    

			animation.setFillAfter( true );  
			mLogo.setAnimation(animation);
			home_layout.setAnimation(animation2);
	       
			// Made visible before the animations start so the fade-in is seen; the logo stays
			// VISIBLE but ends fully transparent.
			home_layout.setVisibility(View.VISIBLE);
			animation.start();
			animation2.start();

		};

	};
	
	public void onPause() {
		// Session tracking takes the activity as context, while page tracking uses a fixed name
		// for this screen.
		MobclickAgent.onPause(context);
		super.onPause();
		MobclickAgent.onPageEnd("HOME");
	}

	public void onResume() {
		MobclickAgent.onResume(context);
		super.onResume();
		MobclickAgent.onPageStart("HOME");
	}

}
