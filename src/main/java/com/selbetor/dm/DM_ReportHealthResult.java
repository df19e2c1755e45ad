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
	public void setResult_title(String result_title) {
		this.result_title = result_title;
	}
	public String getResult_titleEx() {
		return result_titleEx;
	}
	public void setResult_titleEx(String result_titleEx) {
		this.result_titleEx = result_titleEx;
	}
}
