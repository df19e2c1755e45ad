/*
 * Builds the side navigation menu and user header for MainActivity. onActivityCreated fills the
 * list with every label but the last, then updateMenuItem adds or removes that last row to match
 * the login state read from MainActivity. A tap on a row or on the header builds a fragment and
 * hands it to MainActivity.switchContent, while rows that need login open the login dialog
 * instead. updateUserState refreshes the name, the circular avatar and the menu, and runs again
 * after the logout dialog clears the stored user data.
 */
package com.selbetor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.dm.User;
import com.selbetor.util.DataManger;

import java.util.ArrayList;
import java.util.List;

public class Menu_Side extends Fragment implements
AdapterView.OnItemClickListener {

	/**
	 * Order must match the position constants below, because onItemClick switches on the row
	 * position; the last label is the row shown only while logged in.
	 */
	private static final String[] aMenuItem = {
	        "首页", "咨询记录","健康查询","在线服务", "关于我们", "退出登录" };	
	private static final int HOME = 0;
	private static final int QUSETION = 1;
	private static final int HEALTH_SEARCH = 2;
	private static final int ONLINE_SERVER = 3;
	private static final int ABOUT_US = 4;
	private static final int LOGOUT = 5;
	
	private ArrayAdapter<String> colorAdapter;
	private MainActivity mContext;
	private DataManger mDataManger;
	private ListView mList;
	private List<String> menus;		
	private TextView userName;
	private boolean misLogin = false;
	private User user; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_side, container, false);
		return view;
	}
	
	 @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = (MainActivity) getActivity();
        mDataManger = mContext.getDataManger();
        
        mList = (ListView) mContext.findViewById(R.id.lvList);
        menus = new ArrayList<String>();		
		// Stops one short of the array, so with six labels the list starts with indices 0 to 4 and
		// updateMenuItem decides whether index 5 is appended.
		for (int i = 0; i < aMenuItem.length-1; i++)
			menus.add(aMenuItem[i]);
		// The adapter wraps the same menus list object, so later add or remove calls on menus
		// followed by notifyDataSetChanged change the visible rows.
		colorAdapter = new ArrayAdapter<String>(getActivity(),R.layout.side_list_item,R.id.fanction_name, menus);
		mList.setAdapter(colorAdapter);
		
		mList.setOnItemClickListener(this);
	
	    // Must run after the adapter exists, since updateMenuItem calls notifyDataSetChanged on
	    // it.
	    updateMenuItem();
	    
	    View view = mContext.findViewById(R.id.menu_user_info);
	    view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Fragment newContent;
				// Uses the login flag cached by the last updateUserState or updateMenuItem call,
				// not a fresh query.
				if(misLogin){
				   newContent = new Personal_Info();
				}
				else{
					newContent = new Login();
				}
			    switchFragment(newContent);
				
			}
		});
	    
	    updateUserState();    
    }
	 
	/**
	 * 更新登录状态显示
	 */
	public void updateUserState()
	{	
		// Login state and user are re-read from MainActivity on every call; the user's account is
		// only read in the logged-in branch.
		misLogin = mContext.getLoginState();
		user = mContext.getUserInfo();
		userName = (TextView)mContext.findViewById(R.id.user_name);		
		ImageView userLogo = (ImageView)mContext.findViewById(R.id.imgUserLogo);
		BitmapDrawable drawable;
		if(misLogin){
			userName.setText(user.getAccount());	
			drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.user_logo);
		}
		else{
			userName.setText("未登录");	
			drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.userlog_nologin);
		}	
		
		// Both drawables are cast to BitmapDrawable, so the two resources must be bitmap images;
		// the bitmap is then masked to a circle before display.
		Bitmap bm = drawable.getBitmap();
		bm = createCircleImage(bm);
		userLogo.setImageBitmap(bm);		
		// Keeps the menu's last row in step with the header after a login or logout.
		updateMenuItem();				
	}
	
	
	/**
	 * Appends the last label only when logged in and the list is short (size 5 < 6), and removes
	 * the last row only when logged out and full (size 6), so repeated calls with the same state
	 * leave the list unchanged.
	 */
	private void updateMenuItem(){
		misLogin = mContext.getLoginState();
		int index = menus.size();
		int mCount = aMenuItem.length;
		if(misLogin){
			if(index<mCount){
				menus.add(aMenuItem[mCount-1]);
			}
		}
		else{
			if(index==mCount){
				menus.remove(index-1);
			}
		}
		colorAdapter.notifyDataSetChanged();
	}
	private void switchFragment(Fragment fragment) {
		// Silently does nothing when the fragment is detached or its host is not a MainActivity.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof MainActivity) {
			MainActivity ra = (MainActivity) getActivity();
			ra.switchContent(fragment);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Fragment newContent = null; 
		// Positions map directly to the constants above; the LOGOUT position exists only while
		// updateMenuItem has appended the last row.
		switch(position)
		{
		case HOME:
			Log.e("onClick:", "side menu0");			
			newContent = new Home();
			break;
		case QUSETION:			
			// Re-reads the login state; when logged out it shows the login dialog and returns
			// before any fragment switch.
			misLogin = mContext.getLoginState();
			if(!misLogin){
				mContext.openLoginDialog2Bt();
				return;
			}
			newContent = new Question_List();
			break;
		case HEALTH_SEARCH:			
			newContent = new Health_search_Select();	
			break;
			
		case ONLINE_SERVER:			
			misLogin = mContext.getLoginState();
			if(!misLogin){
				mContext.openLoginDialog2Bt();
				return;
			}
			newContent = new Feedback();	
			break;
			
		case ABOUT_US:
			newContent = new AboutUs();
			break;
		case LOGOUT:
			// newContent stays null here, so no switch happens; the dialog's buttons handle the
			// rest.
			openLogoutDialog();
			break;
		}
		if (newContent != null)
			switchFragment(newContent);		
		
	}
	
	/**
	 * Draws an anti-aliased oval filling the bitmap's bounds onto a transparent ARGB_8888 target,
	 * then draws the source with SRC_IN so only pixels inside the oval survive; a 100x100 image
	 * becomes a circle, a 100x60 one an ellipse.
	 */
	private Bitmap createCircleImage(Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); 
        //创建一个和原始图片一样大小位图Bitmap.Config.ARGB_8888
        Canvas canvas = new Canvas(target);// 创建一个和原始图片一样大小的图片 
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());//创建矩形 
        RectF rectF = new RectF(rect);
        canvas.drawOval(rectF, paint);// 画出椭圆形 
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //取两个图片的交集区域显示出上层图片 
        canvas.drawBitmap(bitmap, 0, 0, paint); 

        return target;
    }
	
	/**
	 * Shows a confirmation with a centred black text view; confirming clears the stored user data
	 * through DataManger and then refreshes header and menu, while the cancel button has no
	 * listener and only dismisses.
	 */
	private void openLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(null);

		String str = getString(R.string.ask_logout_warnning);
		TextView textview=new TextView(mContext);
		textview.setText(str);
		textview.setTextColor(Color.BLACK);
		textview.setTextSize(18);
		textview.setGravity(Gravity.CENTER);		
		builder.setView(textview);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						mDataManger.delUserDate();	
						updateUserState();
					}
				});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

}
