package com.selbetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 问卷第4页的结果总结, 每行一个字符串
 */
public class Adapter_questionnaire_page4_result extends BaseAdapter {
	private Context ctx = null;
	private List<String> theList = null;

	public Adapter_questionnaire_page4_result(Context ctx, List<String> aList) {
		this.ctx = ctx;
		this.theList = aList;
	}

	@Override
	public int getCount() {
		return theList.size();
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
		TextView aItem = (TextView) LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_1, null);
		aItem.setTextColor(Color.BLACK);
		aItem.setText(theList.get(pos));
		return aItem;
	}

}
