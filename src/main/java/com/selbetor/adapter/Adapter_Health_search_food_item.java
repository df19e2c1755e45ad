/*
 * Supplies a list view with one row per entry of the held list, inflating health_search_list_item2
 * and showing only that entry's title in health_item_Title. The list reference is kept as passed,
 * so rows reflect later changes to it once the view is refreshed.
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
import com.selbetor.dm.DM_HealthSearchList;

import java.util.List;

public class Adapter_Health_search_food_item extends BaseAdapter {
	private Context ctx = null;
	private List<DM_HealthSearchList> theList = null;
	public Adapter_Health_search_food_item(Context ctx,List<DM_HealthSearchList>aList){
		this.ctx = ctx;
		this.theList = aList;
	}
	@Override
	public int getCount() {
		return theList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		//  健康搜索 ， 运动大全 |  食物大全
		Log.d("SIMMON"," getView ");
		// A new row is inflated on every call, and the recycled view passed in arg1 is never
		// reused.
		View aItem = LayoutInflater.from(ctx).inflate(R.layout.health_search_list_item2, null);
		TextView news_title = (TextView) aItem.findViewById(R.id.health_item_Title);
		news_title.setText(theList.get(arg0).getTitle());
		return aItem;
	}

}
