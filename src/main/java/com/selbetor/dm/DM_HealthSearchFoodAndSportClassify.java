/*
 * Holds one classification entry for health search as three strings with plain accessors; no value
 * is checked.
 */
package com.selbetor.dm;

/**
 * 健康搜索中的食物分类或运动等级
 */
public class DM_HealthSearchFoodAndSportClassify {
	private String ID;		//分类ID
	private String title;	//名称
	private String sortID;	//食物分类ID

	public String getID() {
		return ID;
	}
	public void setID(String ID) {
		this.ID = ID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSortID() {
		return sortID;
	}
	public void setSortID(String sortID) {
		this.sortID = sortID;
	}
}
