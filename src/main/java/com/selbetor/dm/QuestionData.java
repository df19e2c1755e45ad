/*
 * Holds one question from the user's question list. Department has only a setter, while departName
 * has a getter and a setter. isCompleted is an int, and the field comment gives 0 as not yet
 * answered.
 */
package com.selbetor.dm;

/**
 * 用户提问列表中的一个问题
 */
public class QuestionData {
	private String QID;				//问题ID
	/**
	 * Kept as text, so a free question is matched with "0".equals(drID).
	 */
	private String drID;			//医生ID, "0" 为免费
	private String time;			//提问时间
	private String department;		//科室ID
	private String departName;		//科室名称
	private int isCompleted;		//0 未回复
	private String desciption;		//问题描述

	public String getQID() {
		return QID;
	}
	public void setQID(String QID) {
		this.QID = QID;
	}
	public String getDrID() {
		return drID;
	}
	public void setDrID(String drID) {
		this.drID = drID;
	}
	public String gettime() {
		return time;
	}
	public void settime(String time) {
		this.time = time;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getDepartName() {
		return departName;
	}
	public void setDepartName(String departName) {
		this.departName = departName;
	}
	public int getisCompleted() {
		return isCompleted;
	}
	public void setisCompleted(int isCompleted) {
		this.isCompleted = isCompleted;
	}
	public String getDesciption() {
		return desciption;
	}
	public void setDesciption(String desciption) {
		this.desciption = desciption;
	}
}
