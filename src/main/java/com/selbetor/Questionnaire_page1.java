/*
 * First questionnaire page: reads height and weight, stores them in the shared
 * QuestionnaireDataManager singleton and scores the BMI that the manager returns. The score goes
 * into score1, and a BMI of 25 or more also sets plan id 5. A dialog then describes the BMI band.
 * Confirming that dialog replaces this page with Questionnaire_page2 unless no value was given, so
 * later pages work from the values stored here.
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
import android.widget.EditText;
import android.widget.TextView;

import com.selbetor.util.QuestionnaireDataManager;

@SuppressLint("ValidFragment")
public class Questionnaire_page1 extends Fragment {

	private MainActivity context;
	private AlertDialog dialog;
	private EditText mHeightEt, mWeightEt, mageEt;
	private QuestionnaireDataManager mQuestionnaireDataManage;

	public Questionnaire_page1() {
		Log.i("init:", "Message");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vMain = inflater.inflate(R.layout.questionnaire_page1, null);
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
		// The back button is hidden, so the questionnaire only moves forward.
		bBack.setVisibility(View.GONE);

		mageEt = (EditText) context.findViewById(R.id.questionnaire_page1_age_et);
		mHeightEt = (EditText) context.findViewById(R.id.questionnaire_page1_height_et);
		mWeightEt = (EditText) context.findViewById(R.id.questionnaire_page1_weight_person_et);
		Button questionnaire_page1_next_bt = (Button) context.findViewById(R.id.questionnaire_page1_next_bt);
		questionnaire_page1_next_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String height = mHeightEt.getText().toString().trim();
				String weight = mWeightEt.getText().toString().trim();
				Log.d("SIMMON", "height=" + height);
				Log.d("SIMMON", "weight=" + weight);
				// If either field is empty, openDialog(0) shows the no-value message and the page
				// stays.
				if (height.equals("") || height == null || weight.equals("") || weight == null) {
					openDialog(0);
				} else {
					// Both values are parsed as whole numbers and handed to the manager before
					// getBMIValue is read, since the BMI comes from the manager's stored state.
					int heightValue = Integer.valueOf(height);
					mQuestionnaireDataManage.setheight(heightValue);
					int weightValue = Integer.valueOf(weight);
					mQuestionnaireDataManage.setWeight(weightValue);
					float BMIValue = mQuestionnaireDataManage.getBMIValue();
					// Score bands: below 18.5 gives 60, 18.5 to under 25 gives 100, 25 to under 30
					// gives 50, 30 to under 35 gives 25 and above 35 gives 0. A BMI of exactly 35
					// matches no branch and keeps the initial 0.
					int score1 = 0;
					if (BMIValue < 18.5) {
						score1 = 60;
					} else if (BMIValue >= 18.5 && BMIValue < 25){
						score1 = 100;
					} else  if (BMIValue >= 25 && BMIValue < 30) {
						score1 = 50;
					} else if (BMIValue >= 30 && BMIValue < 35) {
						score1 = 25;
					} else if (BMIValue > 35) {
						score1 = 0;
					}
					if (BMIValue >= 25) {
						mQuestionnaireDataManage.setPlanId(5);
					}
					mQuestionnaireDataManage.setScore1(score1);
					openDialog(BMIValue);
				}

			}
		});
	}

	/**
	 * The message bands differ from the score bands and split at 18.5, 25 and 32. A BMI of 31, for
	 * example, scores 25 but shows the 25-to-32 text. A result of 0 shows the no-value text.
	 */
	private void openDialog(float result) {
		String BMI_result = getString(R.string.questionnaire_page1_BMI_no_value);
		if (result == 0) {
			BMI_result = getString(R.string.questionnaire_page1_BMI_no_value);
		} else if (result < 18.5) {
			BMI_result = getString(R.string.questionnaire_page1_BMI_185);
		} else if (result >= 18.5 && result < 25){
			BMI_result = getString(R.string.questionnaire_page1_BMI_25);
		} else  if (result >= 25 && result < 32) {
			BMI_result = getString(R.string.questionnaire_page1_BMI_32);
		} else if (result >= 32) {
			BMI_result = getString(R.string.questionnaire_page1_BMI_32_more);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_self_viewbt, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_self_tx);
		textview.setText(BMI_result);
		Button okBt = (Button) view.findViewById(R.id.dialog_self_bt);
		String okBtBtStr = "确定";
		okBt.setText(okBtBtStr);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// result is 0 only for empty input or a computed BMI of 0; either way the user
				// stays on this page to correct it.
				if (result != 0) {
					Questionnaire_page2 page2 = new Questionnaire_page2();
					context.switchContentNoStack(page2);
				}
				dialog.cancel();
			}
		});
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
}
