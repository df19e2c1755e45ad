/*
 * Renders message rows with a title and an icon whose image marks the message state: exactly "0"
 * shows icon_message0, and any other state string shows icon_message1. The inflater is created
 * once from the constructor's context and reused for every row, though each row view is still
 * inflated new.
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
import com.selbetor.dm.DM_Messages;

import java.util.List;

public class Adapter_message extends BaseAdapter{
	
	private LayoutInflater mInflater; 
	private List<DM_Messages> theList = null;
	
	public Adapter_message(Context context , List<DM_Messages> alist){
		mInflater=LayoutInflater.from(context);
		this.theList = alist;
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
	public View getView(int pos, View arg1, ViewGroup arg2) {
		View view = mInflater.inflate(R.layout.message_adpater, null);	
		TextView titleView = (TextView) view.findViewById(R.id.message_title);
		ImageView icon = (ImageView) view.findViewById(R.id.message_icon);
		DM_Messages item = theList.get(pos);
		titleView.setText(item.getTitle());
		// getState must not return null, since equals is called on its result.
		if(item.getState().equals("0")){
			icon.setImageResource(R.drawable.icon_message0);
		}else{
			icon.setImageResource(R.drawable.icon_message1);
		}
		return view;
	}

}
