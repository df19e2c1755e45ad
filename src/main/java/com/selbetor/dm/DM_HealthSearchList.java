/*
 * Holds one search-list entry; ID and title have a getter and a setter, while energy can only be
 * written, through setenergy.
 */
package com.selbetor.dm;

/**
 * 健康搜索列表中的一项(食物或运动)
 */
public class DM_HealthSearchList {
	private String ID;		//食物或运动ID
	private String title;	//名称
	private String energy;	//热量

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
	public void setenergy(String energy) {
		this.energy = energy;
	}
}
