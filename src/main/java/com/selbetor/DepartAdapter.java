/*
 * Feeds the department name array to a list, one row per entry. getItem and getItemId both return
 * the position itself, so callers resolve a click by indexing into the same array.
 */
package com.selbetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 设置科室列表的显示样式
 */
public class DepartAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	private String [] mDeparts;
	public DepartAdapter(Context context, String[] departs) {
		mDeparts = departs;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDeparts.length;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View arg1, ViewGroup arg2) {
		// Inflates a fresh depart_name row on each call and sets its text to the array entry at
		// pos.
		View view = mInflater.inflate(R.layout.depart_list_item, null);
		
		TextView titleView = (TextView) view.findViewById(R.id.depart_name);
		String item = mDeparts[pos];
		titleView.setText(item);
		
		return view;
	}

}
