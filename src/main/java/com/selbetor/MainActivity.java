/*
 * Hosts the app's screens in a sliding-menu activity: the content frame starts with Home and the
 * side frame holds Menu_Side. Fragments call back into it to swap screens, read the DataManger,
 * check the stored user and refresh the side menu. Login state is recomputed from DataManger on
 * every query instead of being cached. A group of helpers builds one- and two-button dialogs that
 * all share the dialog field, which their buttons cancel. A logo-animation flag is seeded from
 * ProjectConfig and exposed through a getter and setter.
 */
package com.selbetor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.config.ProjectConfig;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.selbetor.dm.User;
import com.selbetor.util.Common;
import com.selbetor.util.DataManger;

public class MainActivity extends SlidingFragmentActivity {
	
	private DataManger mDataManager;

	/**
	 * Refreshed by updateUserData before each read; a stored user id of -1 means no one is logged
	 * in.
	 */
	private boolean misLogin = false;

	private User user;

	/**
	 * Error codes understood by openDialogBt and openDialog2Bt; NET_ERROR has the same value Login
	 * uses.
	 */
	private static final int NET_ERROR = -100;

	private static final int NOT_KEYWORD = -101;

	/**
	 * openDialogBt changes this only for its two known codes, so any other code shows whatever
	 * message it last held.
	 */
	private String result_str = null;

	/**
	 * Holds the most recently created dialog; every button listener below cancels whatever this
	 * field holds when it is clicked.
	 */
	private AlertDialog dialog;

	/**
	 * Created in InitSlidingMenu and used by updateMenuSide, for instance after a login succeeds.
	 */
	private Menu_Side menu;

	private boolean mLogoAnimalState = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The screens keep what they show in fields set by their callers, and InitSlidingMenu
		// starts again at Home, so the fragments of a saved state are not restored.
		super.onCreate(null);

		Common.initconfig(this);
		// Must come before setContentView, which InitSlidingMenu calls next.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏

		// InitSlidingMenu sets the behind view again to menu_frame, which replaces this layout.
		setBehindContentView(R.layout.menu_side);
		setSlidingActionBarEnabled(true);
		InitSlidingMenu(savedInstanceState);

		// 友盟统计
		MobclickAgent.setDebugMode(true); // 调试模式
		MobclickAgent.openActivityDurationTrack(true); // 自动页面统计
		MobclickAgent.updateOnlineConfig(this);

		// Created after the fragment transactions are committed; fragments fetch it in their
		// onActivityCreated, which runs after this method returns.
		mDataManager = new DataManger(this);
		Log.d("SIMMON","onCreate");
		
		// Reset from the config on each creation, so the value set in onDestroy does not carry
		// into the next instance.
		mLogoAnimalState = ProjectConfig.IS_DISPLAY_LOGO;
	}

	public boolean getLogoAnimalState() {
		return mLogoAnimalState;
	}

	public void setLogoAnimalState(boolean state) {
		Log.d("SIMMON","setLogoAnimalState state="+state);
		mLogoAnimalState = state;
	}

	/**
	 * Reads the stored user again each time, so a login or logout saved through DataManger shows
	 * up at the next query.
	 */
	private void updateUserData() {
		user = mDataManager.getUserInfo();
		if (user.getUserId() != -1) {
			misLogin = true;
		} else {
			misLogin = false;
		}
	}

	public boolean getLoginState() {
		updateUserData();
		return misLogin;
	}

	public User getUserInfo() {
		updateUserData();
		return user;
	}

	public DataManger getDataManger() {
		return mDataManager;
	}

	public void updateMenuSide() {
		menu.updateUserState();
	}

	private void InitSlidingMenu(Bundle savedInstanceState) {
		setContentView(R.layout.content_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Home()).commit();

		menu = new Menu_Side();
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menu).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);// 设置滑动模式
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public void switchContent(Fragment fragment) {
		// Home becomes the root screen: each back-stack entry is popped (two entries mean two
		// pops) and Home replaces the content without a stack entry. Any other screen is added to
		// the back stack so Back returns to the previous one.
		if (fragment instanceof Home) {
			FragmentManager manager = getSupportFragmentManager();
			int count = manager.getBackStackEntryCount();
			for (int i = 0; i < count; i++) {
				getSupportFragmentManager().popBackStack();// 清除返回栈
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
		}
		// Closes the side menu so the new screen is visible.
		getSlidingMenu().showContent();
	}

	public void switchContentNoStack(Fragment fragment) {
		// Popping first makes the new screen take the place of the top entry instead of adding a
		// level.
		getSupportFragmentManager().popBackStack();
		switchContent(fragment);
	}

	public void switchContentHome() {
		// Goes back one entry; Login's cancel button uses this to leave the screen it was pushed
		// onto.
		getSupportFragmentManager().popBackStack();
	}

	public void jumpToLayout2() {
		// Replaces the whole activity layout, content frame included, with the menu layout.
		setContentView(R.layout.menu_side);// 从layout文件中读取界面内容
	}

	public void openMainActivityDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setIcon(null);
		String login_result = getString(R.string.net_connet_fail);
		TextView textview = new TextView(this);
		textview.setText(login_result);
		textview.setTextColor(android.graphics.Color.BLACK);
		textview.setTextSize(18);
		textview.setGravity(Gravity.CENTER);
		builder.setView(textview);
		// The listener does nothing itself; the built-in positive button closes the dialog on
		// click.
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.create().show();
	}

	public void openDialogBt(int result) {
		switch (result) {
		case NOT_KEYWORD:
			result_str = getString(R.string.health_search_result_no_keyword);
			break;
		case NET_ERROR:
			result_str = getString(R.string.net_connet_fail);
			break;
		default:
		}
		openDialogMainActivity(result_str);
	}

	/**
	 * Stores the text in result_str, so a later openDialogBt with an unknown code repeats it.
	 */
	public void openDialogMainActivity(String result) {
		result_str = result;
		String button = "确定";
		openDialog(result_str, button);
	}

	/**
	 * One-button dialog built from dialog_self_viewbt, the same layout Login uses for its own
	 * result dialog.
	 */
	public void openDialog(String result, String button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_self_viewbt, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(result);
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText(button);// 设置按钮文字
		okBt.setOnClickListener(new OnClickListener() { // 为按钮绑定点击事件监听器
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
					}
				});
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}

	public void openDialogTitle(String title, String content, String button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_self_viewtitlebt, null);
		TextView texttitle = (TextView) view.findViewById(R.id.dialog_self_title);
		texttitle.setText(title);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(content);
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		okBt.setText(button);// 设置按钮文字
		okBt.setOnClickListener(new OnClickListener() { // 为按钮绑定点击事件监听器
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
					}
				});
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}

	public void openDialog2Bt(int result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setIcon(null);
		// This local shadows the field; an unknown code leaves it null, so the dialog shows no
		// message. Both buttons only close the dialog.
		String result_str = null;
		switch (result) {
		case NOT_KEYWORD:
			result_str = getString(R.string.health_search_result_no_keyword);
			break;
		case NET_ERROR:
			result_str = getString(R.string.net_connet_fail);
			break;
		default:
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_self_view, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(result_str);
		Button leftBt = (Button) view.findViewById(R.id.dialog_self_left_bt);
		String leftBtStr = "取消";
		String rightBtStr = "确定";
		leftBt.setText(leftBtStr);// 设置按钮文字
		leftBt.setOnClickListener(new OnClickListener() { // 为按钮绑定点击事件监听器
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
					}
				});
		Button rightBt = (Button) view.findViewById(R.id.dialog_self_right_bt);
		rightBt.setText(rightBtStr);// 设置按钮文字
		rightBt.setOnClickListener(new OnClickListener() { // 为按钮绑定点击事件监听器
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
					}
				});
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}

	public void openLoginDialog2Bt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setIcon(null);
		String result_str = getString(R.string.login_warnning);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_self_view, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(result_str);
		Button leftBt = (Button) view.findViewById(R.id.dialog_self_left_bt);
		String leftBtStr = "取消";
		String rightBtStr = "立即登录";
		leftBt.setText(leftBtStr);// 设置按钮文字
		leftBt.setOnClickListener(new OnClickListener() { // 为按钮绑定点击事件监听器
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
					}
				});
		Button rightBt = (Button) view.findViewById(R.id.dialog_self_right_bt);
		rightBt.setText(rightBtStr);// 设置按钮文字
		// Closes the prompt and opens Login through switchContent, which puts it on the back stack
		// so Login's cancel returns here.
		rightBt.setOnClickListener(new OnClickListener() { // 为按钮绑定点击事件监听器
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
						Fragment newContent = new Login();
						switchContent(newContent);
					}
				});
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLogoAnimalState = true;
	}
}
