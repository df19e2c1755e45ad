/*
 * Builds a list of food rows from three parallel arrays, where the name, energy and weight at one
 * index describe one food. The row count comes from the names array alone, so the other two must
 * be at least as long or getView throws ArrayIndexOutOfBoundsException.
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

public class Adapter_PlanDay_info_new extends BaseAdapter {
	private Context ctx = null;
	private String[] theFoodNames = null;
	private String[] theFoodEnergy = null;
	private String[] theFoodWeights = null;
	public Adapter_PlanDay_info_new(Context ctx,String[] aList,String[] temp,String[] temp1){
		this.ctx = ctx;
		this.theFoodNames = aList;
		this.theFoodEnergy = temp;
		this.theFoodWeights = temp1;
	}
	@Override
	public int getCount() {
		return theFoodNames.length;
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
	public View getView(int index, View arg1, ViewGroup arg2) {
		View aItem = LayoutInflater.from(ctx).inflate(R.layout.plan_day_info_list_item,null);
		
		TextView info_name = (TextView) aItem.findViewById(R.id.info_name);
		Log.d("SIMMON","  info_name= "+info_name);
		info_name.setText(theFoodNames[index]);

		TextView info_value = (TextView) aItem.findViewById(R.id.info_value);
		// For energy "120" and weight "50" the value text reads "120 卡  |  50 克"; a null element
		// prints as "null".
		String value = theFoodEnergy[index] + " 卡  |  "+theFoodWeights[index]+" 克";
		Log.d("SIMMON","  value= "+value);
		info_value.setText(value);	
		return aItem;
	}

}
