/*
 * Second questionnaire page: lists seven conditions and shows them through
 * Adapter_questionnaire_page2. Each row is built from a title string and a name string taken at
 * the same index of two parallel resource-id arrays. On next, it walks the rows' check states to
 * compute score2 and plan ids in the shared QuestionnaireDataManager. It then shows a dialog
 * naming the checked conditions, and confirming always replaces the page with Questionnaire_page3.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.adapter.Adapter_questionnaire_page2;
import com.selbetor.dm.DM_Questionnaire_page2_item;
import com.selbetor.util.QuestionnaireDataManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class Questionnaire_page2 extends Fragment {

	private MainActivity context;
	private AlertDialog dialog;
	private List<DM_Questionnaire_page2_item> mItemList;
	private QuestionnaireDataManager mQuestionnaireDataManage;
	

	/**
	 * These are the row titles. The array must match mitemNamesId2 in length and order, since the
	 * loop bounded by this array's length indexes both with the same i.
	 */
	private int[] mitemNamesId = {R.string.questionaire_page2_item_hypertension,
			R.string.questionaire_page2_item_diabetes,
			R.string.questionaire_page2_item_coronary,
			R.string.questionaire_page2_item_cerebral,
			R.string.questionaire_page2_item_tumour,
			R.string.questionaire_page2_item_hyperlipemia,
			R.string.questionaire_page2_item_hyperuricemia};
	private int[] mitemNamesId2 = {R.string.questionaire_page2_item_hypertension1,
			R.string.questionaire_page2_item_diabetes1,
			R.string.questionaire_page2_item_coronary1,
			R.string.questionaire_page2_item_cerebral1,
			R.string.questionaire_page2_item_tumour1,
			R.string.questionaire_page2_item_hyperlipemia1,
			R.string.questionaire_page2_item_hyperuricemia1};
	
	
	public Questionnaire_page2() {
		Log.i("init:", "Message");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vMain = inflater.inflate(R.layout.questionnaire_page2, null);
		return vMain;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = (MainActivity) getActivity();
		mQuestionnaireDataManage = QuestionnaireDataManager.getInstance();
		TextView title = (TextView) context.findViewById(R.id.header_title);
		String titlename = context.getString(R.string.questionnaire_title);
		title.setText(titlename);

		Button bBack = (Button) context.findViewById(R.id.header_bBack);
		bBack.setVisibility(View.GONE);
		
		ListView mListview = (ListView) context.findViewById(R.id.questionnair_page2_list);
		
		mItemList = new ArrayList<DM_Questionnaire_page2_item>();
		int lenght = mitemNamesId.length;
		for (int i = 0; i < lenght; i++) {
			DM_Questionnaire_page2_item item = new DM_Questionnaire_page2_item();
			String titleName = getString(mitemNamesId[i]);
			item.setTitle(titleName);
			String name = getString(mitemNamesId2[i]);
			item.setName(name);
			mItemList.add(item);
		}
		
		Adapter_questionnaire_page2 adpater = new Adapter_questionnaire_page2(context, mItemList);
		mListview.setAdapter(adpater);
		
		Button questionnaire_page1_next_bt = (Button) context.findViewById(R.id.questionnaire_page2_next_bt);
		questionnaire_page1_next_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openDialog();
			}
		});
	}

	/**
	 * score2 starts at 50 and each row changes the state. A checked row not flagged isdiabetes2
	 * adds its name and counts. A checked isdiabetes2 row subtracts 50 and sets plan 3. An
	 * unchecked row adds 50. For example, with seven rows and only row 0 checked and unflagged,
	 * the plan is 1, count is 1 and score2 = 50 + 6 × 50 = 350.
	 */
	private void openDialog() {
		String names = "";
		int count = 0;
		int length = mItemList.size();
		int score2 = 50;
		for (int i = 0; i < length; i++) {
			if (mItemList.get(i).getCheckValue() == 1 && !mItemList.get(i).isdiabetes2) {
				// Row 0 alone chooses between plan 1 (checked) and plan 2 (unchecked); a later
				// flagged row can still call setPlanId(3) in the same pass.
				if (i == 0) {
					mQuestionnaireDataManage.setPlanId(1);
				}
				// Names are prepended, so checked rows 0 and 2 yield "name2、name0、": reverse list
				// order, with a trailing separator before the closing text.
				names = mItemList.get(i).getName() + "、" + names;
				count++;
			} else if (mItemList.get(i).isdiabetes2 && mItemList.get(i).getCheckValue() == 1) {
				score2 = score2 - 50;
				mQuestionnaireDataManage.setPlanId(3);
			} else {
				if (i == 0) {
					mQuestionnaireDataManage.setPlanId(2);
				}
				score2 = score2 + 50;
			}
		}
		mQuestionnaireDataManage.setScore2(score2);
		String dialog_str = getString(R.string.questionaire_page2_dialog0);
		// With no plain checked row, the generic dialog0 text is shown, even if an isdiabetes2 row
		// was checked.
		if (count != 0) {
			dialog_str = getString(R.string.questionaire_page2_dialog1) + names + getString(R.string.questionaire_page2_dialog2);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_self_viewbt, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(dialog_str);
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		String okBtBtStr = "确定";
		okBt.setText(okBtBtStr);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Confirming always advances to page 3, whatever was checked.
				Questionnaire_page3 page3 = new Questionnaire_page3();
				context.switchContentNoStack(page3);
				dialog.cancel();
			}
		});
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
}
