/*
 * Renders one row per question with its department, a pay label, the description, the time and a
 * reply-state label. Both labels come from string resources: the pay label is chosen by comparing
 * the doctor id string with "0", and the state label by testing the integer completion flag for 0.
 */
package com.selbetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.R;
import com.selbetor.dm.QuestionData;

import java.util.List;

public class Adapter_QuestionList extends BaseAdapter {

	private Context ctx = null;
	private List<QuestionData> theList = null;
	
	public Adapter_QuestionList(Context ctx,List<QuestionData>aList){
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
		View aItem = LayoutInflater.from(ctx).inflate(R.layout.question_item, null);	
		//科室	 付费按钮	问题描述		提问时间	状态
		TextView depart = (TextView) aItem.findViewById(R.id.questionkeshi_tv);	
		depart.setText(theList.get(arg0).getDepartName());	

		TextView dorctor = (TextView) aItem.findViewById(R.id.question_pay);	
		// The free label is loaded first and then replaced by the paid label for any doctor id
		// other than "0"; a null doctor id throws NullPointerException.
		String payStyle = ctx.getString(R.string.question_pay_free);
		if(theList.get(arg0).getDrID().equals("0")){// 0 为免费
			dorctor.setText(payStyle);
		}else{
			payStyle = ctx.getString(R.string.question_pay);
			dorctor.setText(payStyle);
		}
		
		TextView descrption = (TextView) aItem.findViewById(R.id.question_descrption);	
		descrption.setText(theList.get(arg0).getDesciption());

		TextView time = (TextView) aItem.findViewById(R.id.question_time);	
		time.setText(theList.get(arg0).gettime());
		
		TextView state = (TextView) aItem.findViewById(R.id.question_state);	
		// state2 is the default, and only a completion value of exactly 0 switches it to state1.
		String result = ctx.getString(R.string.question_reply_result_state2);
		if(theList.get(arg0).getisCompleted()== 0){
			result = ctx.getString(R.string.question_reply_result_state1);
		}
		state.setText(result);
		
		return aItem;
	}

}
