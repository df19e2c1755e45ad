/*
 * Holds the logged-in user's profile as simple fields, each with a getter and a setter. Ids, sex
 * and age are ints; balance, coupon and the current plan id are strings, so any arithmetic on them
 * needs parsing.
 */
package com.selbetor.dm;

/**
 * 登录用户信息
 */
public class User {
	private int userId;			//用户ID
	private String account;		//登录名
	private String password;	//密码
	private String userName;	//真实姓名
	/**
	 * The field comment gives 0 as male and 1 as female; the value is not range-checked.
	 */
	private int userSex;		//0 男, 1 女
	private int userAge;		//年龄
	private String phoneNumber;	//手机号
	private String address;		//地址
	private String recommendID;	//当前计划ID
	private String bank;		//账户余额
	private String coupon;		//优惠券

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getUserSex() {
		return userSex;
	}
	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}
	public int getUserAge() {
		return userAge;
	}
	public void setUserAge(int userAge) {
		this.userAge = userAge;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	/**
	 * The address is read through getaddressr and written through setaddress.
	 */
	public String getaddressr() {
		return address;
	}
	public void setaddress(String address) {
		this.address = address;
	}
	public String getRecommendID() {
		return recommendID;
	}
	public void setRecommendID(String recommendID) {
		this.recommendID = recommendID;
	}
	public String getbank() {
		return bank;
	}
	public void setbank(String bank) {
		this.bank = bank;
	}
	public String getcoupon() {
		return coupon;
	}
	public void setcoupon(String coupon) {
		this.coupon = coupon;
	}
}
