/*
 * Holds one of the day's plan items as strings: type and type name, content text, content IDs and
 * values, reminder settings and a completion flag. Every field has a getter and a setter except
 * contentValues, which can only be set.
 */
package com.selbetor.dm;

/**
 * 健康方案中当天的一个计划项
 */
public class DM_PlanDay_new {
	private String ID;					//计划项ID
	private String time;				//时间
	/**
	 * Kept as a string; the 1 to 12 range given in the field comment is not checked here.
	 */
	private String PlanItemType;		//计划项类型 1~12
	private String PlanItemTypeName;	//计划项类型名称
	private String planContent;			//计划内容
	private String contentIDs;			//内容ID(食物或运动)
	private String contentValues;		//内容数值
	private String isRemind;			//是否提醒
	private String remindTime;			//提醒时间
	/**
	 * Stored as text, unlike the int state of DM_PlanDay, so the value is compared as "0" and not
	 * as 0.
	 */
	private String isCompleted;			//"0" 未完成

	public String getID() {
		return ID;
	}
	public void setID(String ID) {
		this.ID = ID;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPlanItemType() {
		return PlanItemType;
	}
	public void setPlanItemType(String planItemType) {
		this.PlanItemType = planItemType;
	}
	public String getPlanItemTypeName() {
		return PlanItemTypeName;
	}
	public void setPlanItemTypeName(String planItemTypeName) {
		this.PlanItemTypeName = planItemTypeName;
	}
	public String getPlanContent() {
		return planContent;
	}
	public void setPlanContent(String planContent) {
		this.planContent = planContent;
	}
	public String getcontentIDs() {
		return contentIDs;
	}
	public void setcontentIDs(String contentIDs) {
		this.contentIDs = contentIDs;
	}
	public void setcontentValues(String contentValues) {
		this.contentValues = contentValues;
	}
	public String getisRemind() {
		return isRemind;
	}
	public void setisRemind(String isRemind) {
		this.isRemind = isRemind;
	}
	public String getRemindTime() {
		return remindTime;
	}
	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}
	public String getisCompleted() {
		return isCompleted;
	}
	public void setisCompleted(String isCompleted) {
		this.isCompleted = isCompleted;
	}
}
