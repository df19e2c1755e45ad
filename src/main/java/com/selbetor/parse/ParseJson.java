/*
 * Turns server replies shaped like {"result": [ ... ]} into model lists: getDrList builds one
 * Doctor per array element and GetPlanList builds one DM_PlanDay per element. Both return a new
 * list and never null. On a JSONException they log it and return the items built before the
 * failure.
 */
package com.selbetor.parse;

import android.util.Log;

import com.selbetor.dm.DM_PlanDay;
import com.selbetor.dm.Doctor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的 {"result": [ {..}, .. ]}
 */
public class ParseJson {

	// 医生列表
	public static List<Doctor> getDrList(String strJSON) {
		List<Doctor> list = new ArrayList<Doctor>();
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			// The result is read as a string and parsed again, which accepts either an embedded
			// array or a JSON string that holds an array.
			JSONArray aDoctors = new JSONArray(jsonObject.getString("result"));
			for (int i = 0; i < aDoctors.length(); i++) {
				JSONObject item = aDoctors.getJSONObject(i);
				Doctor doctor = new Doctor();
				// The ID arrives as text and is parsed; a non-numeric value throws
				// NumberFormatException, which the JSONException handler does not catch.
				doctor.setID(Integer.valueOf(item.getString("ID")));
				doctor.setRealName(item.getString("realName"));
				doctor.setLevel(item.getString("level"));
				doctor.setHospital(item.getString("hospital"));
				doctor.setIntro(item.getString("intro"));
				doctor.setPhoto(item.getString("photo"));
				list.add(doctor);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
		return list;
	}

	// 一天的计划项列表
	public static List<DM_PlanDay> GetPlanList(String strJSON) {
		List<DM_PlanDay> list = new ArrayList<DM_PlanDay>();
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			JSONArray aPlans = new JSONArray(jsonObject.getString("result"));
			for (int i = 0; i < aPlans.length(); i++) {
				JSONObject item = aPlans.getJSONObject(i);
				DM_PlanDay planDay = new DM_PlanDay();
				planDay.setTime(item.getString("time"));
				planDay.setPlanContent(item.getString("planContent"));
				// isCompleted becomes the int state, e.g. "1" gives 1; a missing key throws
				// JSONException and ends the loop at that item.
				planDay.setState(Integer.valueOf(item.getString("isCompleted")));
				list.add(planDay);
			}
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
		return list;
	}
}
