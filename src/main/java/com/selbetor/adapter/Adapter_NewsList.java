/*
 * Shows a plain list of strings, one per row, by inflating news_item and writing the string at
 * that position into newsTitle.
 */
package com.selbetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.R;

import java.util.List;

public class Adapter_NewsList extends BaseAdapter {
	private Context ctx = null;
	private List<String> theList = null;
	
	public Adapter_NewsList(Context ctx,List<String> aList){
		this.ctx = ctx;
		this.theList = aList;
	}
	
	@Override
	public int getCount() {
		return theList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position, so callers must read
		// items from their own list and not through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View aItem = LayoutInflater.from(ctx).inflate(R.layout.news_item, null);	
		TextView news_title = (TextView) aItem.findViewById(R.id.newsTitle);
		news_title.setText(theList.get(arg0));
		return aItem;
	}

}
