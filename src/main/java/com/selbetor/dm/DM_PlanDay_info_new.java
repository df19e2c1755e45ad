/*
 * Holds one diet plan item whose food IDs, names, energies and weights arrive as comma-joined
 * strings. The array getters split them again on every call, so index i in each array refers to
 * the same food as long as the server keeps the lists in the same order. The other fields are
 * returned exactly as stored.
 */
package com.selbetor.dm;

/**
 * 饮食计划项详情: 食物ID、名称、热量、重量都是逗号分隔的列表, 顺序一致
 */
public class DM_PlanDay_info_new {
	private String planType;			//计划类型名称
	private String foodIDs;				//食物ID列表
	private String foodNames;			//食物名称列表
	private String energy;				//热量列表(卡)
	private String weight;				//重量列表(克)
	private String isRemind;			//"1" 提醒
	private String remindTime;			//提醒时间
	private String sum_carbohydrate;	//碳水化合物合计
	private String sum_cellulose;		//纤维素合计
	private String sum_fat;				//脂肪合计
	private String sum_protein;			//蛋白质合计

	public String getplanType() {
		return planType;
	}
	public void setplanType(String planType) {
		this.planType = planType;
	}
	public String[] getfoodIDs() {
		// For example, "3,7,12" gives {"3","7","12"}; split drops trailing empty strings, so
		// "3,7," gives two entries, and a null field throws NullPointerException.
		return foodIDs.split(",");
	}
	public void setfoodIDs(String foodIDs) {
		this.foodIDs = foodIDs;
	}
	public String[] getfoodNames() {
		return foodNames.split(",");
	}
	public void setfoodNames(String foodNames) {
		this.foodNames = foodNames;
	}
	public String[] getenergy() {
		return energy.split(",");
	}
	/**
	 * The energy list is written through setenergye and read through getenergy.
	 */
	public void setenergye(String energy) {
		this.energy = energy;
	}
	//每种食物的重量
	public String[] getPlanContent() {
		// Splits the weight field, e.g. "100,250" gives {"100","250"}.
		return weight.split(",");
	}
	public void setweight(String weight) {
		this.weight = weight;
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
	public String getSum_carbohydrate() {
		return sum_carbohydrate;
	}
	public void setSum_carbohydrate(String sum_carbohydrate) {
		this.sum_carbohydrate = sum_carbohydrate;
	}
	public String getSum_cellulose() {
		return sum_cellulose;
	}
	public void setSum_cellulose(String sum_cellulose) {
		this.sum_cellulose = sum_cellulose;
	}
	public String getSum_fat() {
		return sum_fat;
	}
	public void setSum_fat(String sum_fat) {
		this.sum_fat = sum_fat;
	}
	public String getSum_protein() {
		return sum_protein;
	}
	public void setSum_protein(String sum_protein) {
		this.sum_protein = sum_protein;
	}
}
