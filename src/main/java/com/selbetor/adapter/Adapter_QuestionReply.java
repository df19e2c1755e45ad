/*
 * Renders a reply thread, choosing for each row between an owner layout and a doctor layout, then
 * filling that layout's time and reply text views. The choice is a single index into three
 * parallel arrays of layout and view ids.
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

import java.util.List;

public class Adapter_QuestionReply extends BaseAdapter {
	//adapter Question_Reply
	private Context ctx = null;
	private List<QuestionReplyDate> theList = null;
	
	public Adapter_QuestionReply(Context ctx,List<QuestionReplyDate> aList){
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
		//owner/doctor
		int layout[] = {R.layout.question_reply_owner,R.layout.question_reply_doctor};
		int timeTVid[] = {R.id.question_reply_owner_time,R.id.question_reply_doctor_time};
		int descripTVid[] = {R.id.question_reply_owner_descrip,R.id.question_reply_doctor_descrip};
		// id indexes all three arrays together, so each array must list the owner entry at 0 and
		// the doctor entry at 1; if one order were swapped, findViewById would return null for a
		// view missing from the inflated layout and setText would throw.
		int id = 0;
		String isDr = theList.get(arg0).getisDr();
		//是否是医生 ， 0 为患者 ， 非0 为医生
		if(!isDr.equals("0")){
			id = 1;
		}
		Log.d("SIMMON","id="+id);
		View aItem = LayoutInflater.from(ctx).inflate(layout[id], null);	
		// 回复时间  回复内容
		TextView time = (TextView) aItem.findViewById(timeTVid[id]);	
		Log.d("SIMMON","time="+time);
		Log.d("SIMMON","theList.get(arg0).getTime()="+theList.get(arg0).getTime());
		time.setText(theList.get(arg0).getTime());

		TextView descrption = (TextView) aItem.findViewById(descripTVid[id]);	
		descrption.setText(theList.get(arg0).getReply());
		return aItem;
	}

}
