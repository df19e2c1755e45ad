/*
 * Builds the third questionnaire page as a list of ten questions, each with a title and its radio
 * options, and passes them to Adapter_questionnaire_page3. The fifth and ninth questions take
 * their options from string arrays, and the others take theirs from four string ids each. Pressing
 * next adds up every item's score and copies each non-null display text into the shared
 * QuestionnaireDataManager. It then opens a dialog whose button replaces this page with
 * Questionnaire_page4.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.adapter.Adapter_questionnaire_page3;
import com.selbetor.dm.DM_Questionnaire_page3_item;
import com.selbetor.util.QuestionnaireDataManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class Questionnaire_page3 extends Fragment {

	/**
	 * Set in onActivityCreated and used later by openDialog and both click listeners, so neither
	 * may run before that.
	 */
	private MainActivity context;
	/**
	 * Kept as a field so the dialog's own button listener, which runs after openDialog returns,
	 * can cancel it.
	 */
	private AlertDialog dialog;
	/**
	 * Rebuilt on each onActivityCreated; the same list object goes to the adapter, and the next
	 * button later reads each item's score and display from it.
	 */
	private List<DM_Questionnaire_page3_item> mItemList;
	private QuestionnaireDataManager mQuestionnaireDataManage;
	private String[] items_raido5;
	private String[] items_raido9;

	public Questionnaire_page3() {
		Log.i("init:", "Message");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so root layout params in the XML are not resolved against
		// container.
		return inflater.inflate(R.layout.questionnaire_page3, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = (MainActivity) getActivity(); // 宣告Activity
		mQuestionnaireDataManage = QuestionnaireDataManager.getInstance();
		TextView title = (TextView) context.findViewById(R.id.header_title);
		String titlename = context.getString(R.string.questionnaire_title);
		title.setText(titlename);
		Button bBack = (Button) context.findViewById(R.id.header_bBack);
		bBack.setVisibility(android.view.View.GONE);
		
		// 单选按钮数组5
		items_raido5 = context.getResources().getStringArray(
				R.array.questionnaire_page3_item5_radios);
		
		// 单选按钮数组9
		items_raido9 = context.getResources().getStringArray(
				R.array.questionnaire_page3_item9_radios);
		
		ListView mListview = (ListView) context
				.findViewById(R.id.questionnair_page3_list);
		
		mItemList = new ArrayList<DM_Questionnaire_page3_item>();

		// 问题数据初始化
		int lenght = mitemNamesId.length;
		// Every pass reads mitemNamesId2[i] at the next step, even for the fifth and ninth
		// questions, so that table needs at least as many rows as there are titles.
		for (int i = 0; i < lenght; i++) {

			DM_Questionnaire_page3_item item = new DM_Questionnaire_page3_item();

			// 标题初始化加入List
			String titles = getString(mitemNamesId[i]);
			item.setTitle(titles);

			int leanght2 = mitemNamesId2[i].length;
			List<String> raidos = new ArrayList<String>();
			String radio;
			// Index 4 is the fifth question and index 8 the ninth; their option count follows the
			// array length, so a six-entry array gives six radios, and rows 4 and 8 of
			// mitemNamesId2 are not read.
			if (i == 4 || i == 8) {
				if (i == 4) {
					int leanght3 = items_raido5.length;
					Log.d("SIMMON", "  5 leanght3 =" + leanght3);
					for (int k = 0; k < leanght3; k++) {

						radio = items_raido5[k];

						raidos.add(radio);
					}
				}

				if (i == 8) {
					int leanght3 = items_raido9.length;
					Log.d("SIMMON", "  leanght 9 =" + leanght3);
					for (int k = 0; k < leanght3; k++) {

						radio = items_raido9[k];

						raidos.add(radio);
					}
				}

			} else {
				// 单选按钮数组初始化
				for (int j = 0; j < leanght2; j++) {

					// Other questions get exactly the ids in their row, four per question here.
					radio = getString(mitemNamesId2[i][j]);

					// 记录把radio加入数组
					raidos.add(radio);
				}

			}

			item.setListRadio(raidos);
			mItemList.add(item);
		}

		Adapter_questionnaire_page3 adpater = new Adapter_questionnaire_page3(
				context, mItemList);
		mListview.setAdapter(adpater);

		Button questionnaire_page3_next_bt = (Button) context
				.findViewById(R.id.questionnaire_page3_next_bt);
		questionnaire_page3_next_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Recomputed from scratch on each press, so pressing twice does not double the
				// total; items scoring 3, 0 and 5 give 8.
				int score3 = 0;
				int count = mItemList.size();
				// This list is shared through the singleton, so it is emptied before this press's
				// answer texts go in.
				List<String> mList = mQuestionnaireDataManage.getStringList();
				mList.clear();

				for (int k = 0; k < count; k++) {

					score3 += mItemList.get(k).getScore();

					//获取字符串
					String descript = mItemList.get(k).getDisplay();
					Log.d("SIMMON", "  k    descript= " + descript);
					// Null texts are skipped, so the shared list can hold fewer entries than there
					// are items: if two of ten return null, eight texts are stored and their
					// positions no longer match item indexes.
					if (descript != null) {
						mList.add(descript);
					}
				}
				Log.d("SIMMON", " score =" + score3);
				mQuestionnaireDataManage.setScore3(score3);
				// Each press builds a new dialog and overwrites the dialog field.
				openDialog();
			}

		});
	}

	// 開啟客製化Dialog視窗
	private void openDialog() {

		String title = getString(R.string.questionaire_page3_dialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_self_viewbt, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(title);

		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		String okBtBtStr = "查看结果";
		okBt.setText(okBtBtStr);
		okBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Questionnaire_page4 page4 = new Questionnaire_page4();

				// A new result page is created on every tap, so page4 reads the manager's values
				// as they stand at that moment.
				context.switchContentNoStack(page4);
				dialog.cancel();

			}
		});

		builder.setView(view);
		// Assigned before show so the field already refers to this dialog when its button is
		// tapped.
		dialog = builder.create();
		dialog.show();

	}

	/* 标题数组. 第一层 */
	private int[] mitemNamesId = { R.string.questionaire_page3_item1,
			R.string.questionaire_page3_item2, R.string.questionaire_page3_item3,
			R.string.questionaire_page3_item4, R.string.questionaire_page3_item5,
			R.string.questionaire_page3_item6, R.string.questionaire_page3_item7,
			R.string.questionaire_page3_item8, R.string.questionaire_page3_item9,
			R.string.questionaire_page3_item10

	};
	
	/*单选按钮数组，第二层*/
	private int[][] mitemNamesId2 = {
			
			{R.string.questionaire_page3_item1_radio1,
			R.string.questionaire_page3_item1_radio2,
			R.string.questionaire_page3_item1_radio3,
			R.string.questionaire_page3_item1_radio4},
			
			{R.string.questionaire_page3_item2_radio1,
			R.string.questionaire_page3_item2_radio2,
			R.string.questionaire_page3_item2_radio3,
			R.string.questionaire_page3_item2_radio4},
			
			{R.string.questionaire_page3_item3_radio1,
			R.string.questionaire_page3_item3_radio2,
			R.string.questionaire_page3_item3_radio3,
			R.string.questionaire_page3_item3_radio4},
			
			{R.string.questionaire_page3_item4_radio1,
			R.string.questionaire_page3_item4_radio2,
			R.string.questionaire_page3_item4_radio3,
			R.string.questionaire_page3_item4_radio4},
			
			{R.string.questionaire_page3_item5_radio1,
			R.string.questionaire_page3_item5_radio2,
			R.string.questionaire_page3_item5_radio3,
			R.string.questionaire_page3_item5_radio4},
			
	        {R.string.questionaire_page3_item6_radio1,
			R.string.questionaire_page3_item6_radio2,
			R.string.questionaire_page3_item6_radio3,
			R.string.questionaire_page3_item6_radio4},

			{R.string.questionaire_page3_item7_radio1,
			R.string.questionaire_page3_item7_radio2,
			R.string.questionaire_page3_item7_radio3,
			R.string.questionaire_page3_item7_radio4},
			
			{R.string.questionaire_page3_item8_radio1,
			R.string.questionaire_page3_item8_radio2,
			R.string.questionaire_page3_item8_radio3,
			R.string.questionaire_page3_item8_radio4},
			
			{R.string.questionaire_page3_item9_radio1,
			R.string.questionaire_page3_item9_radio2,
			R.string.questionaire_page3_item9_radio3,
			R.string.questionaire_page3_item9_radio4},
			
	        {R.string.questionaire_page3_item10_radio1,
			R.string.questionaire_page3_item10_radio2,
			R.string.questionaire_page3_item10_radio3,
			R.string.questionaire_page3_item10_radio4}
			            };


}
