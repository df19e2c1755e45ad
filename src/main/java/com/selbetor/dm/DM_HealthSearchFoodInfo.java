/*
 * Carries the details of one food as plain strings: name, energy, four nutrient amounts and a
 * description. Values are stored exactly as given, with no parsing or unit conversion.
 */
package com.selbetor.dm;

/**
 * 食物详情, 营养成分为每100克的含量
 */
public class DM_HealthSearchFoodInfo {
	private String name;				//名称
	/**
	 * Kept as text, so any arithmetic on it needs parsing by the caller.
	 */
	private String energy;				//热量
	private String carbohydrateVaule;	//碳水化合物
	private String celluloseValue;		//纤维素
	private String fatValue;			//脂肪
	private String proteinValue;		//蛋白质
	private String description;			//说明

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
	public String getCarbohydrateVaule() {
		return carbohydrateVaule;
	}
	public void setCarbohydrateVaule(String carbohydrateVaule) {
		this.carbohydrateVaule = carbohydrateVaule;
	}
	public String getCelluloseValue() {
		return celluloseValue;
	}
	public void setCelluloseValue(String celluloseValue) {
		this.celluloseValue = celluloseValue;
	}
	public String getFatValue() {
		return fatValue;
	}
	public void setFatValue(String fatValue) {
		this.fatValue = fatValue;
	}
	public String getProteinValue() {
		return proteinValue;
	}
	public void setProteinValue(String proteinValue) {
		this.proteinValue = proteinValue;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
