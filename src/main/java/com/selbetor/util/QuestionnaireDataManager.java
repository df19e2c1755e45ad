/*
 * A lazily created singleton that holds questionnaire answers across screens: weight, height in
 * centimetres, three section scores, and the chosen plan ID. Values persist only in memory for the
 * life of the process.
 */
package com.selbetor.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireDataManager {
	private static final String TAG = "QuestionnaireDataManager     ";
	private static QuestionnaireDataManager mQuestionnaire = null;
	private float weight = 0f;
	private int height = 0;
	private float BMIValue = 0f;
	private int score1 = 0;
	private int score2 = 0;
	private int score3 = 0;
	private int mPlanId = 0;
	private List<String> depart3StrList = new ArrayList<String>(); // 问卷考察的3个维度的值

	public static QuestionnaireDataManager getInstance() {
		if (mQuestionnaire == null) {
			mQuestionnaire = new QuestionnaireDataManager();
		}
		return mQuestionnaire;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setheight(int height) {
		this.height = height;
	}

	/**
	 * Computes BMI from the current fields on each call and caches the result in BMIValue. For
	 * example, 70 kg at 175 cm gives 70 / (1.75 * 1.75) = 70 / 3.0625 ≈ 22.86. With height 0 the
	 * float division gives Infinity, or NaN if weight is also 0.
	 */
	public float getBMIValue() {
		// 身高以厘米存储，换算为米后求平方
		float heightM = height / 100f;
		BMIValue = weight / (heightM * heightM);
		Log.d("SIMMON", TAG + "BMIValue = " + BMIValue);
		return BMIValue;
	}

	public void setScore1(int score) {
		this.score1 = score;
	}

	public void setScore2(int score) {
		this.score2 = score;
	}

	public void setScore3(int score) {
		this.score3 = score;
	}

	/**
	 * Returns the internal list itself, so changes made by callers persist in the singleton.
	 */
	public List<String> getStringList() {
		return depart3StrList;
	}

	/**
	 * The total score is the plain sum of the three section scores, each of which defaults to 0.
	 */
	public int getScore() {
		return (score2 + score3 + score1);
	}

	public void setPlanId(int ID) {
		this.mPlanId = ID;
	}

	public int getPlanId() {
		return this.mPlanId;
	}
}
