/*
 * Inherits the parent adapter unchanged, so each string is shown as one black row.
 */
package com.selbetor.adapter;

import android.content.Context;

import java.util.List;

/**
 * 问卷第4页的结果总结, 每行一个字符串
 */
public class Adapter_questionnaire_page4_result extends Adapter_questionnaire_page4 {

	public Adapter_questionnaire_page4_result(Context ctx, List<String> aList) {
		super(ctx, aList);
	}

}
