/*
 * Supplies a list view with one row per entry of the held list, inflating health_search_list_item
 * and copying the entry's title into health_item_Title. It works like the food-item adapter and
 * differs only in its row layout and entry type.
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
import com.selbetor.dm.DM_HealthSearchFoodAndSportClassify;

import java.util.List;

public class Adapter_Health_search_item extends BaseAdapter {
	private Context ctx = null;
	private List<DM_HealthSearchFoodAndSportClassify> theList = null;
	public Adapter_Health_search_item(Context ctx,List<DM_HealthSearchFoodAndSportClassify>aList){
		this.ctx = ctx;
		this.theList = aList;
	}
	@Override
	public int getCount() {
		// Row count follows the held list's size, so a null list given to the constructor fails
		// here.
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
		View aItem = LayoutInflater.from(ctx).inflate(R.layout.health_search_list_item, null);
		TextView news_title = (TextView) aItem.findViewById(R.id.health_item_Title);
		news_title.setText(theList.get(arg0).getTitle());
		return aItem;
	}

}
