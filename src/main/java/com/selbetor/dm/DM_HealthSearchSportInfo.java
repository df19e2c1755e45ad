/*
 * Holds the details of one sport as six strings. Name, energy, time, level and description can be
 * read and written; suit has only a setter, so this class gives no way to read it back.
 */
package com.selbetor.dm;

/**
 * 运动详情
 */
public class DM_HealthSearchSportInfo {
	private String name;		//名称
	private String energy;		//消耗热量
	private String time;		//运动时间
	private String level;		//运动等级
	private String suit;		//适合人群
	private String description;	//说明

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEnergy() {
		return energy;
	}
	public void setEnergy(String energy) {
		this.energy = energy;
	}
	public String gettime() {
		return time;
	}
	public void settime(String time) {
		this.time = time;
	}
	public String getlevel() {
		return level;
	}
	public void setlevel(String level) {
		this.level = level;
	}
	public void setsuit(String suit) {
		this.suit = suit;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
