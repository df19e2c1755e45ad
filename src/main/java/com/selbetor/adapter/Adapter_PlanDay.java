/*
 * Renders one plan row per entry by inflating plan_day_list_item, picking the row background from
 * the entry's integer state and filling the time and plan-content text views.
 */
package com.selbetor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.R;
import com.selbetor.dm.DM_PlanDay;

import java.util.List;

public class Adapter_PlanDay extends BaseAdapter {
	private Context ctx = null;
	private List<DM_PlanDay> theList = null;
	public Adapter_PlanDay(Context ctx,List<DM_PlanDay>aList){
		this.ctx = ctx;
		this.theList = aList;
	}
	@Override
	public int getCount() {
		return theList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// Each call inflates a fresh row with no parent and ignores the recycled view in arg1.
		View aItem = LayoutInflater.from(ctx).inflate(R.layout.plan_day_list_item, null);
		int state = theList.get(arg0).getState();
		Log.d("SIMMON","state="+state);
		// Only state 0 gets the plain background; any other value, such as 1 or 3, gets the tagged
		// background.
		if(state==0){
			aItem.setBackgroundResource(R.drawable.playday_cellitem_bg);
		}else{
			aItem.setBackgroundResource(R.drawable.playday_cellitem_bg_tag);
		}
		TextView time = (TextView) aItem.findViewById(R.id.planDay_item_time);
		TextView content = (TextView) aItem.findViewById(R.id.planDay_item_content);
		time.setText(theList.get(arg0).getTime());
		content.setText(theList.get(arg0).getPlanContent());
		return aItem;
	}

}
