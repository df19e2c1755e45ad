/*
 * Builds endpoint URLs for the health server. Most methods append a fixed .aspx path to one of two
 * bases: hostUrl, with an API/ or api/ folder, or hostUrl2 on port 8092 with no folder. Only
 * Dr_GetList and Plan_GetDay put query parameters into the URL; every other method returns a bare
 * path with no query string. No method makes a request.
 */
package com.selbetor.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetUrl {
	// 域名
	public static final String hostUrl = "http://www.healthhost.example/";
	//mutipart域名
	public static final String hostUrl2 = "http://www.healthhost.example:8092/";
/**
 * 获取医生列表
 * @param state
 * @param sortName
 * @return
 */
	public static String  Dr_GetList(String  state,String sortName)
	{
		// The arguments are concatenated without URL encoding, so they must already be URL-safe.
		// For example, state "1" and sortName "time" give hostUrl +
		// "API/Dr_GetList.aspx?state=1&sortName=time".
		String  url=hostUrl+"API/Dr_GetList.aspx?state="+state+"&sortName="+sortName;
		return  url;
	}
	public static String  Plan_GetDay(int  userID,int planID,int weekday)
	{
		// A new formatter is created on each call, and today's date is formatted in the device's
		// default time zone. For example, userID 12, planID 3 and weekday 2 give
		// "...Plan_GetWeekDay.aspx?userID=12&planID=3&weekday=2&nowDate=" followed by today as
		// yyyy-MM-dd.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String nowDate=sdf.format(new Date());
		String  url=hostUrl+"API/Plan_GetWeekDay.aspx?userID="+userID+"&planID="+planID+"&weekday="+weekday+"&nowDate="+nowDate;
		// Logs the full URL at info level on each call.
		Log.i("url:",  url);
		return  url;
	}
	//健康页面
	//得到今日目标完成百分比
	public static String Plan_GetHealthSum()
	{
		// This and the plan endpoints that follow use the hostUrl2 base, which differs from
		// hostUrl only in port 8092 and in having no API/ folder.
		return  hostUrl2+"Plan_GetCompletedPercent.aspx";
	}
	//得到健康页面今日每日类表
	public static String Plan_GetHealthDay()
	{
		return  hostUrl2+"Plan_GetPlanItems.aspx";
	}
	/**
	 * 查看每日任务详情
	 * @return
	 */
	public static String Plan_GetPlanDetail_URL()
	{
		// Despite the Food suffix in its path, this is the endpoint for viewing a daily task's
		// details.
		return  hostUrl2+"Plan_GetPlanDetail_Food.aspx";
	}
	/**
	 * 推送提醒开关
	 * @return
	 */
	public static String Plan_UpdateRemindState_URL()
	{
		return  hostUrl2+"Plan_UpdateRemindState.aspx";
	}
	/**
     * 推送提醒时间修改
     * @return
     */
    public static String Plan_UpdateRemindTime_URL()
    {
        return  hostUrl2+"Plan_UpdateRemindTime.aspx";
    }
    /**
	 * 查看食谱换一批
	 * @return
	 */
	public static String Plan_ChangeRandomMenu_URL()
	{
		// Used for the "change batch" action on a recipe, which swaps in a different random menu.
		return  hostUrl2+"Plan_ChangeRandomMenu.aspx";
	}
	/**每日任务完成中运动和食谱
	 * 根据传入参数不同可以完成食谱完成和运动完成
	 * @return
	 */
	public static String Plan_CompleteItem_URL()
	{
		// One endpoint serves both recipe completion and exercise completion; the caller tells
		// them apart through the parameters it sends.
		return  hostUrl2+"Plan_CompleteItem.aspx";
	}
	/**
	 * 查看食谱详情
	 * @return
	 */
	public static String Foods_GetFoodInfo_URL()
	{
		// Returns the same URL as GetHealthSearch_FoodInfo_Url.
		return  hostUrl2+"Foods_GetFoodInfo.aspx";
	}
	/**
	 * 取得正在执行的PlanID
	 */
	public static String User_GetNowPlanID_URL()
	{
		// Written with a lowercase api/ segment, unlike the other hostUrl paths, which use API/.
		return hostUrl+"api/User_GetNowPlanID.aspx";
	}
	public static String User_UpdateMyPlan_URL()
	{
		return hostUrl+"API/User_UpdateMyPlan.aspx";
	}	
	public static String Plan_GetRecommend_URL()
	{
		return hostUrl+"API/Plan_GetRecommend.aspx";
	}
	public static String Plan_CreateUserPlan_URL()
	{
		// Goes to hostUrl2, while the neighbouring plan lookups and updates go to hostUrl.
		return hostUrl2+"Plan_CreateUserPlan.aspx";
	}
	//记录
	public static String Monitor_RecordingBP_URL()
	{
		// The blood pressure, weight and blood glucose recording endpoints all sit on hostUrl2.
		return hostUrl2+"Monitor_RecordingBP.aspx";
	}
	public static String Monitor_RecordingWeight_URL()
	{
		return hostUrl2+"Monitor_RecordingWeight.aspx";
	}
	public static String Monitor_RecordingBG_URL()
	{
		return hostUrl2+"Monitor_RecordingBG.aspx";
	}
	/**
	 * 数据中心报告接口
	 * @return
	 */
	public static String Report_GetBG_URL()
	{
		// The data-centre report endpoints mirror the three recording endpoints above: blood
		// glucose, blood pressure and weight.
		return hostUrl2+"Report_GetBG.aspx";
	}
	public static String Report_GetBP_URL()
	{
		return hostUrl2+"Report_GetBP.aspx";
	}
	public static String Report_GetWeight_URL()
	{
		return hostUrl2+"Report_GetWeight.aspx";
	}
	
	/**
	 * 反馈
	 * 
	 * @return
	 */
	public static String Feedback_Add_URL() {
		// Feedback and messages use hostUrl with the API/ folder.
		return hostUrl + "API/Feedback_Add.aspx";
	}
	/*
	 * 消息接口
	 * */
	public static String Message_GetList()
	{
		 return hostUrl+"API/Message_GetList.aspx";
	  
	}
	
	
	/**
	 * 创建用户 留言
	 * 
	 * @return
	 */
	public static String SubmitDataUrl() {
		// Creates a user question, or message, on hostUrl2; GetQuestion_Url lists those questions.
		return hostUrl2 + "Question_Add.aspx";
	}

	/**
	 * 获取医生信息
	 * @return
	 */
	public static String Doctor_InfoUrl() {
		return hostUrl+"API/Dr_GetInfo.aspx";
	}
	/**
	 * 登陆
	 * 
	 * @return
	 */
	public static String Login_Url() {
		// Login, registration, SMS verification codes and personal-info reads and updates all go
		// to hostUrl under API/.
		return hostUrl + "API/User_Login.aspx";
	}
	
	/**
	 * 注册
	 * @return
	 */
	public static String Register_Url(){
		return hostUrl + "API/User_Reg.aspx";
	}
	
	/**
	 * 获取验证码
	 * @return
	 */
	public static String GetVerifyCode_Url(){
		return hostUrl + "API/SMS_Send.aspx";
	}
	
	/**
	 * 获取修改  个人信息接口
	 * @return
	 */
	public static String GetPersonInfoModify_Url(){
		return hostUrl + "API/User_UpdatePersonalInfo.aspx";
	}
	
	/**
	 * 获取个人信息接口
	 * @return
	 */
	public static String GetPersonInfo_Url(){
		return hostUrl + "API/User_GetPersonalInfo.aspx";
	}
	/**
	 * 获取问题列表接口
	 * 
	 * @return
	 */
	public static String GetQuestion_Url() {
		return hostUrl2 + "Question_GetList.aspx";
	}

	/**
	 * 获取健康搜索  饮食 类型列表
	 * 
	 * @return
	 */
	public static String GetHealthSearch_Food_Url() {
		// The food search chain runs sort list, then items in a sort, then food details, each step
		// on hostUrl2.
		return hostUrl2 + "Foods_GetSort.aspx";
	}

	/**
	 * 获取健康搜索 饮食   类型下列表
	 * 
	 * @return
	 */
	public static String GetHealthSearch_FoodSortID_Url() {
		return hostUrl2 + "Foods_GetListBySort.aspx";
	}

	/**
	 * 获取健康搜索 饮食 食品详情
	 * 
	 * @return
	 */
	public static String GetHealthSearch_FoodInfo_Url() {
		return hostUrl2 + "Foods_GetFoodInfo.aspx";
	}

	/**
	 * 获取健康搜索  运动  运动等级
	 * 
	 * @return
	 */
	public static String GetHealthSearch_SportLevel_Url() {
		// The exercise search chain runs levels, then exercises in a level, then exercise details.
		return hostUrl2 + "Exercise_GetLevel.aspx";
	}

	/**
	 * 获取健康搜索  运动等级下的运动列表
	 * 
	 * @return
	 */
	public static String GetHealthSearch_SportLevelList_Url() {
		return hostUrl2 + "Exercise_GetList.aspx";
	}

	/**
	 * 获取健康搜索 运动列表 运动详情
	 * 
	 * @return
	 */
	public static String GetHealthSearch_SportInfo_Url() {
		return hostUrl2 + "Exercise_GetInfo.aspx";
	}

	/**
	 * 获取健康搜索  运动  关键词查询
	 * 
	 * @return
	 */
	public static String GetHealthSearch_keyword_Url() {
		// Keyword search hits separate endpoints for exercise and for food.
		return hostUrl2 + "Exercise_Search.aspx";
	}

	/**
	 * 获取健康搜索 饮食   关键词查询
	 * 
	 * @return
	 */
	public static String GetHealthSearch_keyword_food_Url() {
		return hostUrl2 + "Foods_Search.aspx";
	}
 
}
