/*
 * Holds the ids for a consultation request; drId starts as "0" and keshiId as -1, and userId can
 * be set but not read.
 */
package com.selbetor.dm;

/**
 * 提交咨询的问题
 */
public class DM_consultationQustion {
	private int userId;			//用户ID
	private String drId = "0";	//医生ID, "0" 为免费咨询
	private int keshiId = -1;	//科室ID, -1 为未选择

	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getDrId() {
		return drId;
	}
	public void setDrId(String drId) {
		this.drId = drId;
	}
	public int getkeshiId() {
		return keshiId;
	}
	public void setkeshiId(int keshiId) {
		this.keshiId = keshiId;
	}
}
