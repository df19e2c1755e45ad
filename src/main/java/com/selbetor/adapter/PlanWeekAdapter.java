/*
 * Lists the strings in mDeparts one per row, each shown in the depart_name text view. Every
 * getView call inflates a new row instead of reusing convertView, and getItem returns the position
 * itself.
 */
package com.selbetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.R;

/**
 * 定制的监护任务
 * 以一周为一周期
 */

public class PlanWeekAdapter extends BaseAdapter{
	
	private String[] mDeparts;
	private LayoutInflater mInflater;
	
	public PlanWeekAdapter(Context context, String[] departs){
		this.mDeparts = departs;
		this.mInflater = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		// The row count follows the array length, so an empty array shows no rows.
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view=mInflater.inflate(R.layout.planid_list_item, null);
		TextView tv=(TextView) view.findViewById(R.id.depart_name);
		String week_no=mDeparts[pos];		
		tv.setText(week_no);		
		return view;
	} 

}
