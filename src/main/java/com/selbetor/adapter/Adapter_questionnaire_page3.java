/*
 * Builds one list row per question in mList and writes the chosen answer's score back onto that
 * question's item, plus a description string for some answers. getView picks a builder by
 * position: position 4 gets a nine-checkbox layout whose ticked boxes add up in score5, position 8
 * gets a five-radio layout with its own score table, and every other position gets a four-radio
 * layout. For the four-radio rows, the listener calls a checkRadioN method, which looks up the
 * score by question position. It then calls a displayDescripRadioN method, which sets the
 * description or clears it to null.
 */
package com.selbetor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbetor.R;
import com.selbetor.dm.DM_Questionnaire_page3_item;

import java.util.List;

/**
 * 
 * description 饮食习惯问卷
 *
 */
public class Adapter_questionnaire_page3 extends BaseAdapter{

	/**
	 * Used both to inflate the row layouts and to read the description strings with getString.
	 */
	private Context ctx;
	/**
	 * One item per row, indexed by list position; listeners write scores and descriptions back
	 * into these items.
	 */
	private List<DM_Questionnaire_page3_item> mList;
	/**
	 * Running total for item 5 (position 4); it starts again at 0 with each view built for that
	 * item, whose checkboxes start unchecked.
	 */
	private int score5 = 0;

	/**
	 * Ids of the four option buttons in the normal row layout, indexed by option number, so a
	 * normal question may have at most four options before indexing fails.
	 */
	private int[] radioButtonID = {R.id.radio_1,R.id.radio_2,R.id.radio_3, 
			R.id.radio_4};
	
	/**
	 * Same as radioButtonID but with a fifth button, for the layout used at position 8.
	 */
	private int[] radioButtonID9 = {R.id.radio_1,R.id.radio_2,R.id.radio_3, 
			R.id.radio_4,R.id.radio_5};
	
	/**
	 * The nine checkbox ids of the position-4 layout; getItem5View reads one option string per id,
	 * so that item's list needs at least nine entries.
	 */
	int[] checkboxID = {R.id.quetionnaire_page3_item5_cb1, R.id.quetionnaire_page3_item5_cb2, 
			R.id.quetionnaire_page3_item5_cb3, R.id.quetionnaire_page3_item5_cb4, 
			R.id.quetionnaire_page3_item5_cb5, R.id.quetionnaire_page3_item5_cb6, 
			R.id.quetionnaire_page3_item5_cb7, R.id.quetionnaire_page3_item5_cb8, 
			R.id.quetionnaire_page3_item5_cb9}; 

	
	public Adapter_questionnaire_page3(Context context, List<DM_Questionnaire_page3_item> m) {
		ctx = context;
		mList = m;

	}
	

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the list item.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		View view = null;
		// Positions 4 and 8 have their own layouts and scoring; the checkRadioN tables therefore
		// have no entries for them.
		if (position == 4 || position == 8) {
			if (position == 4) {
				view = getItem5View(position);
			}else if (position == 8) {
				view = getItem9View(position);
			}
		}else{	//normal view if not the item 5 and 9

			view = getNormalView(position);
		}

		return view;


	}
	
	
	
	private View getNormalView(final int position){
		
		// A new view is inflated on every call and convertView is ignored, so each row gets a
		// listener bound to its own position.
		View view = LayoutInflater.from(ctx).inflate(R.layout.questionnaire_page3_list_item, null);

		// 题目
		TextView title = (TextView) view.findViewById(R.id.questionnaire_page3_item_name);
		title.setText(mList.get(position).getTitle());

		// 选项
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.questionnaire_page3_item_radiogroup);

		RadioButton radioButton;
		List<String> mlistRaido= mList.get(position).getListRadio();

		// Only as many buttons as the item has options get text; any remaining buttons keep the
		// layout's own text.
		for (int i = 0; i < mlistRaido.size(); i++) {

			radioButton = (RadioButton) view.findViewById(radioButtonID[i]);
			radioButton.setText( mlistRaido.get(i) );
		}

		// radio的改变
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// Captures the row's position so the listener updates the right item when the answer
			// changes later.
			int list_pos = position;
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {		//每个题目只有一个答案时

				// A cleared group reports -1, which matches no case, so the item keeps its
				// previous score and description.
				switch (checkedId) {
				case R.id.radio_1:
					checkRadio1(list_pos);

					displayDescripRadio1(list_pos);
					break;

				case R.id.radio_2:
					checkRadio2(list_pos);

					displayDescripRadio2(list_pos);
					break;

				case R.id.radio_3:

					checkRadio3(list_pos);
					displayDescripRadio3(list_pos);
					break;

				case R.id.radio_4:
					checkRadio4(list_pos);
					displayDescripRadio4(list_pos);
					break;

				}

			}
		});
		

		return view;
		
	}
	
	private View getItem9View(final int position){
		
		View view = LayoutInflater.from(ctx).inflate(R.layout.questionnaire_page3_list_item9, null);

		// 题目
		TextView title = (TextView) view.findViewById(R.id.questionnaire_page3_item_name);
		title.setText(mList.get(position).getTitle());

		// 选项
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.questionnaire_page3_item_radiogroup);

		RadioButton radioButton;
		List<String> mlistRaido= mList.get(position).getListRadio();

		for (int i = 0; i < mlistRaido.size(); i++) {

			radioButton = (RadioButton) view.findViewById(radioButtonID9[i]);
			radioButton.setText( mlistRaido.get(i) );
		}

		// radio的改变
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			int list_pos = position;
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {		//每个题目只有一个答案时

				// Defaults apply to every case: only radio_1 sets a description, so picking any
				// other button clears it to null. For example, radio_4 stores score 15 and a null
				// description.
				int score = 0;
				String descripStr = null;
				
				switch (checkedId) {
				case R.id.radio_1:
					score = 0;
					descripStr = ctx.getString(R.string.questionaire_page3_item9_ex1);
					break;

				case R.id.radio_2:
					score = 5;				
					break;

				case R.id.radio_3:
					score = 10;
					break;
					
				case R.id.radio_4:
					score = 15;
					break;
					
				case R.id.radio_5:
					score = 20;
					break;
					
				}
				
				Log.d("SIMMON", " CHECKRadio9 score =" +score +"     list_pos="+list_pos);

				mList.get(list_pos).setScore(score);
				mList.get(list_pos).setDisplay(descripStr);

			}
		});
		

		return view;
		
	}
	
	private View getItem5View(final int position){
		
		View view = LayoutInflater.from(ctx).inflate(R.layout.questionnaire_page3_list_item5, null);
		score5 = 0;

		// 题目
		TextView title = (TextView) view.findViewById(R.id.questionnaire_page3_item_name);
		title.setText(mList.get(position).getTitle());

		// 选项
		CheckBox cb ;
		List<String> mListString= mList.get(position).getListRadio();
		
		int lengh = checkboxID.length;
		// The loop runs over all nine checkbox ids, not over the size of the item's option list.
		for (int k = 0;k<lengh;k++){
			cb = (CheckBox) view.findViewById(checkboxID[k]);
			
			cb.setText(mListString.get(k));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


				int list_pos = position;
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					final int buttonID = button.getId();

					Log.d("SIMMON", "  onCheckedChanged= "+isChecked);
					// Weights are 5 for cb1, cb3, cb7 and cb8, 15 for cb2 and cb4, 10 for cb5 and
					// cb6, and 0 for cb9, so the total ranges from 0 to 70. For example, ticking
					// cb2 and cb5 gives 25, and then unticking cb2 gives 10.
					switch (buttonID) {
					case R.id.quetionnaire_page3_item5_cb1:		//5
						if (isChecked) {

							score5 +=5;
						}else{

							score5 -=5;
						}
						break;

					case R.id.quetionnaire_page3_item5_cb2:		//15
						if (isChecked) {

							score5 +=15;
						}else{

							score5 -=15;
						}
						break;

					case R.id.quetionnaire_page3_item5_cb3:		//5
						if (isChecked) {

							score5 +=5;
						}else{

							score5 -=5;
						}
						break;

					case R.id.quetionnaire_page3_item5_cb4:		//15
						if (isChecked) {

							score5 +=15;
						}else{

							score5 -=15;
						}
						break;

					case R.id.quetionnaire_page3_item5_cb5:		//10
						if (isChecked) {

							score5 +=10;
						}else{

							score5 -=10;
						}
						break;

					case R.id.quetionnaire_page3_item5_cb6:		//10
						if (isChecked) {

							score5 +=10;
						}else{

							score5 -=10;
						}
						break;

					case R.id.quetionnaire_page3_item5_cb7:		//5
						if (isChecked) {

							score5 +=5;
						}else{

							score5 -=5;
						}
						break;

					case R.id.quetionnaire_page3_item5_cb8:		//5
						if (isChecked) {

							score5 +=5;
						}else{

							score5 -=5;
						}
						break;

					case R.id.quetionnaire_page3_item5_cb9:
						break;
					}

					Log.d("SIMMON", " CHECKRadio5score =" +score5 +"     list_pos="+list_pos);

					// The running total is written after every change, so the item always holds
					// the sum of the boxes currently ticked in this view.
					mList.get(list_pos).setScore(score5);

				}
			});

		}



		return view;
		
	}
	


	/**
	 * Score for the first option, chosen by question position; any position without a case,
	 * including 4 and 8, stores 0. For example, position 5 stores 30.
	 */
	private void checkRadio1(int position) {
		
		int score = 0;
		
		switch (position) {
		case 0:
			score = 10;
			break;
			
		case 1:
			score = 10;
			break;
			
		case 2:
			score = 15;
			break;
			
		case 3:
			score = 15;
			break;
			
		case 5:
			score = 30;
			break;
			
		case 6:
			score = 0;
			break;
			
		case 7:
			score = 0;
			break;
			
		case 9:
			score = 30;
			break;
			
		}
		
		
		Log.d("SIMMON", " CHECKRadio1 score =" +score +"     list_pos="+position);
		
		mList.get(position).setScore(score);
		
	}

	/**
	 * Score for the second option by question position. For example, position 1 stores 20, and
	 * unlisted positions store 0.
	 */
	private void checkRadio2(int position) {
		
		
		int score = 0;
		
		switch (position) {
		case 0:
			score = 30;
			break;
			
		case 1:
			score = 20;
			break;
			
		case 2:
			score = 30;
			break;
			
		case 3:
			score = 30;
			break;
			
		case 5:
			score = 20;
			break;
			
		case 6:
			score = 10;
			break;
			
		case 7:
			score = 0;
			break;
			
		case 9:
			score = 20;
			break;
			
		}
		
		
		Log.d("SIMMON", " CHECKRadio2 score =" +score +"     list_pos="+position);
		
		mList.get(position).setScore(score);
		
	}


	/**
	 * Score for the third option by question position. For example, position 1 stores 30.
	 */
	private void checkRadio3(int position) {
		
		int score = 0;
		
		switch (position) {
		case 0:
			score = 20;
			break;
			
		case 1:
			score = 30;
			break;
			
		case 2:
			score = 15;
			break;
			
		case 3:
			score = 15;
			break;
			
		case 5:
			score = 10;
			break;
			
		case 6:
			score = 20;
			break;
			
		case 7:
			score = 15;
			break;
			
		case 9:
			score = 10;
			break;
			
		}
		
		
		Log.d("SIMMON", " CHECKRadio3 score =" +score +"     list_pos="+position);
		
		mList.get(position).setScore(score);
		
	}
	
	/**
	 * Score for the fourth option: only positions 6 and 7 score anything (30 and 35), and every
	 * other position stores 0.
	 */
	private void checkRadio4(int position) {
		
		
		int score = 0;
		
		switch (position) {
		case 0:
			score = 0;
			break;
			
		case 1:
			score = 0;
			break;
			
		case 2:
			score = 0;
			break;
			
		case 3:
			score = 0;
			break;
			
		case 5:
			score = 0;
			break;
			
		case 6:
			score = 30;
			break;
			
		case 7:
			score = 35;
			break;
			
		case 9:
			score = 0;
			break;
			
		}
		
		
		Log.d("SIMMON", " CHECKRadio4 score =" +score +"     list_pos="+position);
		
		mList.get(position).setScore(score);
		
	}
	
	
	/**
	 * Only positions 6 and 7 get a description for the first option; every other position stores
	 * null, which replaces a description left by an earlier choice.
	 */
	private void displayDescripRadio1(int position){
		
		String displayStr = null;
		switch (position) {		//部分题目选中此项时显示说明字符串
		case 6:
			displayStr = ctx.getString(R.string.questionaire_page3_item7_ex1);
			break;

		case 7:
			displayStr = ctx.getString(R.string.questionaire_page3_item8_ex12);
			break;

		}
		
		mList.get(position).setDisplay(displayStr);

	}
	
	/**
	 * Only position 7 gets a description for the second option, the same string the first option
	 * uses there.
	 */
	private void displayDescripRadio2(int position){
		
		String displayStr = null;
		switch (position) {		//部分题目选中此项时显示说明字符串
		case 7:
			displayStr = ctx.getString(R.string.questionaire_page3_item8_ex12);
			break;
		

		}
		
		mList.get(position).setDisplay(displayStr);

	}
	
	/**
	 * The third option has a description only at positions 1 and 2.
	 */
	private void displayDescripRadio3(int position){
		
		String displayStr = null;
		switch (position) {		//部分题目选中此项时显示说明字符串
		case 1:
			displayStr = ctx.getString(R.string.questionaire_page3_item2_ex3);
			break;
			
		case 2:
			displayStr = ctx.getString(R.string.questionaire_page3_item3_ex3);
			break;

		}
		
		mList.get(position).setDisplay(displayStr);

	}
	
	/**
	 * The fourth option has a description at positions 0, 1, 2, 3, 5 and 9, and null at the
	 * others.
	 */
	private void displayDescripRadio4(int position){
		
		String displayStr = null;
		switch (position) {		//部分题目选中此项时显示说明字符串
		case 0:
			displayStr = ctx.getString(R.string.questionaire_page3_item1_ex);
			break;
			
		case 1:
			displayStr = ctx.getString(R.string.questionaire_page3_item2_ex4);
			break;
			
		case 2:
			displayStr = ctx.getString(R.string.questionaire_page3_item3_ex4);
			break;
			
			
		case 3:
			displayStr = ctx.getString(R.string.questionaire_page3_item4_ex4);
			break;
			
		case 5:
			displayStr = ctx.getString(R.string.questionaire_page3_item6_ex4);
			break;
			
		case 9:
			displayStr = ctx.getString(R.string.questionaire_page3_item10_ex);
			break;

		}
		
		mList.get(position).setDisplay(displayStr);

	}


}
