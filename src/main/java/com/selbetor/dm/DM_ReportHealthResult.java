/*
 * Read-only pair of title and explanation; this class sets neither field, so both are null on a
 * new instance.
 */
package com.selbetor.dm;

/**
 * 健康报告结果中的一行
 */
public class DM_ReportHealthResult {
	private String result_title;	//标题
	private String result_titleEx;	//说明

	public String getResult_title() {
		return result_title;
	}
	public String getResult_titleEx() {
		return result_titleEx;
	}
}
