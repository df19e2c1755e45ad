/*
 * Holds one doctor entry as ParseJson.getDrList fills it: an int ID parsed from text, plus name,
 * title, hospital, introduction and photo path as strings.
 */
package com.selbetor.dm;

/**
 * 医生信息
 */
public class Doctor {
	private int ID;				//医生ID
	private String realName;	//姓名
	private String level;		//职称
	private String hospital;	//医院
	private String intro;		//简介
	private String photo;		//头像相对路径

	public int getID() {
		return ID;
	}
	public void setID(int ID) {
		this.ID = ID;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
