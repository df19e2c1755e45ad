/*
 * Renders one plan row per entry, marking completion by swapping the image in planday_item and
 * filling the time and plan-content text views from the same entry.
 */
package com.selbetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.R;
import com.selbetor.dm.DM_PlanDay_new;

import java.util.List;

public class Adapter_PlanDay_new extends BaseAdapter {
	private Context ctx = null;
	private List<DM_PlanDay_new> theList = null;
	public Adapter_PlanDay_new(Context ctx,List<DM_PlanDay_new>aList){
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
		View aItem = LayoutInflater.from(ctx).inflate(R.layout.plan_day_list_item, null);
		// The completion flag is a string here, and equals is called on it, so a null flag throws
		// NullPointerException.
		String state = theList.get(arg0).getisCompleted();
		ImageView bgImage = (ImageView) aItem.findViewById(R.id.planday_item);
		// Only the exact string "0" selects the plain image; "1", "" or any other text selects the
		// tagged image.
		if(state.equals("0")){
			bgImage.setImageResource(R.drawable.playday_cellitem_bg);
		}else{
			bgImage.setImageResource(R.drawable.playday_cellitem_bg_tag);
		}
		TextView time = (TextView) aItem.findViewById(R.id.planDay_item_time);
		TextView content = (TextView) aItem.findViewById(R.id.planDay_item_content);
		time.setText(theList.get(arg0).getTime());
		content.setText(theList.get(arg0).getPlanContent());
		return aItem;
	}
}
