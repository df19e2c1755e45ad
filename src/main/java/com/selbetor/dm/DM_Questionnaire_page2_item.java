/*
 * Holds one medical-history question: the prompt, the disease name and the chosen int value (no,
 * yes or don't know), plus a public flag that marks an added question.
 */
package com.selbetor.dm;

/**
 * 问卷第2页(疾病史)中的一个问题
 */
public class DM_Questionnaire_page2_item {
	private String title;		//问题
	private String name;		//疾病名称
	private int checkValue;		//0 否, 1 是, 2 不知道
	/**
	 * Public and false by default; it is read and written directly rather than through accessors.
	 */
	public boolean isdiabetes2 = false;	//是否为追加的2型糖尿病问题

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCheckValue() {
		return checkValue;
	}
	public void setCheckValue(int checkValue) {
		this.checkValue = checkValue;
	}
}
