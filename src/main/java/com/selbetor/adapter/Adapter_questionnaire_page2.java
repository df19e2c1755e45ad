/*
 * Renders questionnaire rows, each with a title and a yes/no/unknown radio group bound to the
 * item's check value, and edits the list itself when row 1 changes. Choosing yes on row 1 inserts
 * one extra item at position 2, and choosing no or unknown afterwards removes it; isAddNewItem
 * records whether that item is present.
 */
package com.selbetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbetor.R;
import com.selbetor.dm.DM_Questionnaire_page2_item;

import java.util.List;

public class Adapter_questionnaire_page2 extends BaseAdapter {
	private Context ctx = null;
	private List<DM_Questionnaire_page2_item> mList = null;
	/**
	 * False while the inserted item sits at position 2; one flag serves the whole adapter and is
	 * not kept per item.
	 */
	private boolean isAddNewItem = true;
	public Adapter_questionnaire_page2(Context context,List<DM_Questionnaire_page2_item> aList ){
		super();
		this.ctx = context;
		this.mList = aList;
	}
	@Override
	public int getCount() {
		return mList.size();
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
		final int index = pos;
		View view = LayoutInflater.from(ctx).inflate(R.layout.questionnaire_page2_list_item, null);	
		TextView title = (TextView) view.findViewById(R.id.questionnaire_page2_item_name);
		mList.get(index).getTitle();
		title.setText(mList.get(index).getTitle());
		final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.questionnaire_page2_item_radiogroup);
		
		int checkValue = mList.get(index).getCheckValue();
		int checkID = 0;
		// Values 0, 1 and 2 map to no, yes and unknown; any other value leaves checkID at 0.
		switch(checkValue){
			case 0://no
				checkID = R.id.radio_no;
				break;
			case 1://yes
				checkID = R.id.radio_yes;
				break;
			case 2://unKnow
				checkID = R.id.radio_unknow;
				break;
		}
		// The initial check is made before the listener is attached, so restoring a saved yes on
		// row 1 does not insert the extra item again.
		radioGroup.check(checkID);
		
		radioGroup.setOnCheckedChangeListener( new  RadioGroup.OnCheckedChangeListener(){
            @Override
            public  void onCheckedChanged(RadioGroup arg0,  int id)
            {
                switch ( id)
                {
            	case R.id.radio_yes:
            		mList.get(index).setCheckValue(1);
                	if(index==1 && isAddNewItem){
                		isAddNewItem = false;
            			DM_Questionnaire_page2_item item = new DM_Questionnaire_page2_item();
            			item.setTitle(ctx.getString(R.string.questionaire_page2_item_diabetes2));
            			item.isdiabetes2 = true;
            			// add(2, ...) needs at least two items, which holds because row 1 exists;
            			// the list passed to the constructor is changed in place.
            			mList.add(2, item);
            			//refresh
            			notifyDataSetChanged();
            		}
                    break;
            	
            	case R.id.radio_no:
            		mList.get(index).setCheckValue(0);
                	if(index==1 && !isAddNewItem){
                		isAddNewItem = true;
            			// Removes whatever item is at position 2, which is the inserted item as
            			// long as nothing else changed the list.
            			mList.remove(2);
            			notifyDataSetChanged();
            		}
                    break;
            	case R.id.radio_unknow:
            		mList.get(index).setCheckValue(2);
                    if(index==1 && !isAddNewItem){
                		isAddNewItem = true;
            			mList.remove(2);
            			notifyDataSetChanged();
            		}
                    break;

            	default:
           		  break;
                }
            }
        });	
		return view;
	}

	
}
