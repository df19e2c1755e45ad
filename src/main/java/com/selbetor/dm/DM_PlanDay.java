/*
 * Holds one daily plan entry: time and content text plus an int state. ParseJson.GetPlanList fills
 * it and takes state from each item's isCompleted value.
 */
package com.selbetor.dm;

/**
 * 每日计划中的一项(旧版)
 */
public class DM_PlanDay {
	private String time;		//时间
	private String planContent;	//计划内容
	private int state;			//0 未完成, 1 完成

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPlanContent() {
		return planContent;
	}
	public void setPlanContent(String planContent) {
		this.planContent = planContent;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
}
