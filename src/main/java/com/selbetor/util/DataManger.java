/*
 * Keeps the signed-in user's profile in the private "SelbeTor" SharedPreferences file and rebuilds
 * a User from it. storeUserInfo writes every field in one batch, getUserInfo reads them back with
 * fallback defaults, and delUserDate resets each key to the value those defaults produce. The
 * single-key accessors for the recommend ID and user ID share the same keys. Every write goes
 * through one Editor created in the constructor and is flushed with a synchronous commit.
 */
package com.selbetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selbetor.dm.User;

public class DataManger {
    private SharedPreferences mPreferences;// 存储
    /**
     * Shared by every write method, and each of them ends with commit, so puts never stay pending
     * between calls.
     */
    private SharedPreferences.Editor editor;
    private static final String PREFERENCES_NAME = "SelbeTor";
    private static final String ID = "userId";
    private static final String PSW = "psw";
    private static final String ACCOUNT = "account";
    private static final String NAME = "userName";
    private static final String SEX = "sex";
    private static final String AGE = "age";
    private static final String PHONENUM = "phoneNum";
    private static final String ADDRESS = "address";
    /**
     * When this key is absent, both readers fall back to "4".
     */
    private static final String RCMID = "recommendID";

    public DataManger(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME,
                context.MODE_PRIVATE);
        editor = mPreferences.edit();
    }

    /**
     * The password key is set to null, which SharedPreferences treats as removing it, so a later
     * getUserInfo yields a null password.
     */
    public void storeUserInfo(User user) {
        int userId = user.getUserId();
        String account = user.getAccount();
        String userName = user.getUserName();
        int userSex = user.getUserSex();
        int userAge = user.getUserAge();
        String userPhoneNum = user.getPhoneNumber();
        String userAddress = user.getaddressr();
        String rcmdID = user.getRecommendID();
        editor.putInt(ID, userId);
        editor.putString(PSW, null);
        editor.putString(ACCOUNT, account);
        editor.putString(NAME, userName);
        editor.putInt(SEX, userSex);
        editor.putInt(AGE, userAge);
        editor.putString(PHONENUM, userPhoneNum);
        editor.putString(ADDRESS, userAddress);
        editor.putString(RCMID, rcmdID);
        // Writes to disk on the calling thread and returns whether the write succeeded.
        editor.commit();
        Log.d("SIMMON", "storeUserInfo    userId=" + userId + " account= "
                + account + " userName=" + userName
                + "   userSex=" + userSex + " userAge= " + userAge
                + "  userPhoneNum=" + userPhoneNum + "  userAddress="
                + userAddress);
    }
    
    /**
     * A missing key becomes -1 for ints and null for strings, except the recommend ID, which
     * becomes "4". For example, right after delUserDate this returns userId -1, sex -1, age -1,
     * null strings, and recommend ID "4".
     */
    public User getUserInfo(){
        int userId = mPreferences.getInt(ID, -1);
        String psw = mPreferences.getString(PSW, null);
        String account = mPreferences.getString(ACCOUNT, null);
        String userName = mPreferences.getString(NAME, null);
        int userSex = mPreferences.getInt(SEX, -1);
        int userAge = mPreferences.getInt(AGE, -1);
        String userPhoneNum = mPreferences.getString(PHONENUM, null);
        String userAddress = mPreferences.getString(ADDRESS, null);
        String rcmdID = mPreferences.getString(RCMID, "4");
        Log.d("SIMMON", "getUserInfo    userId=" + userId + " account= "
                + account + " userName=" + userName
                + "   userSex=" + userSex + " userAge= " + userAge
                + "  userPhoneNum=" + userPhoneNum
                + "  userAddress=" + userAddress);
        User user = new User();
        user.setUserId(userId);
        user.setAccount(account);
        user.setPassword(psw);
        user.setUserName(userName);
        user.setUserSex(userSex);
        user.setUserAge(userAge);
        user.setPhoneNumber(userPhoneNum);
        user.setaddress(userAddress);
        user.setRecommendID(rcmdID);
        return user;
    }
    
    /**
     * The ints are set to -1 to match the read defaults, and a null string removes its key. A
     * cleared profile therefore reads the same as one never stored, including recommend ID "4".
     */
    public void delUserDate() {
        Log.d("SIMMON", " delUserDate");
        editor.putInt(ID, -1);
        editor.putString(PSW, null);
        editor.putString(ACCOUNT, null);
        editor.putString(NAME, null);
        editor.putInt(SEX, -1);
        editor.putInt(AGE, -1);
        editor.putString(PHONENUM, null);
        editor.putString(ADDRESS, null);
        editor.putString(RCMID, null);
        editor.commit();
    }
    
    /**
     * Passing null removes the key, so getRecommendID then returns "4".
     */
    public void setRecommendID(String rmdID){
    	editor.putString(RCMID, rmdID);
    	editor.commit();
    }
    
    public String getRecommendID(){
    	String rmdID = mPreferences.getString(RCMID, "4");
    	return rmdID;
    }
    public void setUserID(int  userID){
    	editor.putInt(ID, userID);
    	editor.commit();
    
    }
    /**
     * -1 means no ID was stored or the profile was cleared.
     */
    public int getUserID(){
    	int userID = mPreferences.getInt(ID, -1);
        return userID;
    }
}
