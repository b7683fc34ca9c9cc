/*
 * Keeps one process-wide copy of the user's profile, mirrored in the private "UserInfo"
 * SharedPreferences file. The first getInstance call builds it from the application context, and
 * the constructor loads each stored key into its field. Fields whose key is absent stay null or
 * zero. Each persisting setter then updates the field and writes the same key back with a blocking
 * commit, so the in-memory value and the stored file move together. The userInfos list is the
 * exception: it lives only in memory and is never saved.
 */
package com.melretra.honda.type;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class UserInfo {

	/**
	 * Volatile, so a thread that sees a non-null reference in the unsynchronized first check also
	 * sees a fully built object.
	 */
	private static volatile UserInfo mInstance = null;
	/**
	 * Unlike every other field, this list is never read from or written to the preferences file.
	 */
	private ArrayList<UserInfo> userInfos;
	/**
	 * Stays null until the key is stored: the constructor's default of "0" is never used, because
	 * it only reads keys that exist.
	 */
	private String is_sv;
	// 用户名称
	private String custName;
	// 车架号
	private String vin;
	// 卡号
	private String icCardNo;
	// 是否是俱乐部会员
	private int isMember;
	// 用户登录验证信息
	private String userLoginEncryInfo;
	// 用户车架信息
	private String userCarFullEncryInfo;
	// 会员号
	private String userId;
	private String uploadfileservice;
	private String downloadfileservice;
	private String dynamickey;
	private int usertype;
	private String organization;
	private String usernickname;
	private String userInfoNo;
	// 当前车牌号
	private String carNo;
	private String carShelfNo;
	private String phone;
	private String email;
	private String userPoint;
	private String checkRecDate;
	/**
	 * Application context handed in by getInstance; every persisting setter uses it to reopen the
	 * preferences file.
	 */
	private Context context;

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each building one. After the first
	 * call, the context argument is ignored.
	 */
	public static UserInfo getInstance(Context context) {
		if(mInstance == null) {
			synchronized (UserInfo.class) {				
				// 如果使用context，会造成内存泄漏，所以这里使用ApplicationContext
				if (mInstance == null) {
					// The context must be non-null on the first call, or getApplicationContext
					// throws NullPointerException.
					mInstance = new UserInfo(context.getApplicationContext());
				}
			}
		}
		return mInstance;		
	}

	/**
	 * Runs once per process, so the fields reflect the file only as of the first getInstance call
	 * and later outside edits are not reloaded. Each field is set only when its key exists, so
	 * missing keys leave String fields null and int fields 0 rather than taking the getString or
	 * getInt defaults.
	 */
	private UserInfo(Context context) {
		this.context = context;
		// Mode 0 is Context.MODE_PRIVATE. Every setter opens the same name with the same mode and
		// so gets the same cached preferences object.
		SharedPreferences userinfo = context.getSharedPreferences(
				"UserInfo", 0);
		// 判断特约和代工
		if (userinfo.contains("is_sv"))
			is_sv = userinfo.getString("is_sv", "0");
		// 用户名称
		if (userinfo.contains("cust_name"))
			custName = userinfo.getString("cust_name", "");
		//车架号信息
		if (userinfo.contains("vin"))
			vin = userinfo.getString("vin", "");
		//卡号
		if (userinfo.contains("ic_card_no"))
			icCardNo = userinfo.getString("ic_card_no","");
		//是否是俱乐部成员
		if (userinfo.contains("is_member"))
			isMember = userinfo.getInt("is_member", 0);
		//用户登录验证信息
		if (userinfo.contains("user_login_encryinfo"))
			userLoginEncryInfo = userinfo.getString("user_login_encryinfo", "");
		//用户车架信息
		if (userinfo.contains("user_car_full_encryinfo"))
			userCarFullEncryInfo = userinfo.getString("user_car_full_encryinfo","");
		//用户ID
		if (userinfo.contains("userid"))
			userId = userinfo.getString("userid","");
		if (userinfo.contains("uploadfileservice"))
			uploadfileservice = userinfo.getString("uploadfileservice","");
		if (userinfo.contains("downloadfileservice"))
			downloadfileservice = userinfo.getString("downloadfileservice","");
		if (userinfo.contains("dynamickey"))
			dynamickey = userinfo.getString("dynamickey","");
		if (userinfo.contains("usertype"))
			usertype = userinfo.getInt("usertype",0);
		if (userinfo.contains("organization"))
			organization = userinfo.getString("organization","");
		if (userinfo.contains("usernickname"))
			usernickname = userinfo.getString("usernickname","");
		// Keys from here on are upper case, unlike those above. The matching setters write these
		// exact spellings, so a rename must change both places.
		if (userinfo.contains("USER_INFO_NO"))
			userInfoNo = userinfo.getString("USER_INFO_NO","");
		if (userinfo.contains("CAR_NO"))
			carNo = userinfo.getString("CAR_NO","");
		if (userinfo.contains("CAR_SHELF_NO"))
			carShelfNo = userinfo.getString("CAR_SHELF_NO","");
		if (userinfo.contains("PHONE"))
			phone = userinfo.getString("PHONE","");
		if (userinfo.contains("EMAIL"))
			email = userinfo.getString("EMAIL","");
		if (userinfo.contains("USER_POINT"))
			userPoint = userinfo.getString("USER_POINT","");
		if (userinfo.contains("CHECK_REC_DATE"))
			checkRecDate = userinfo.getString("CHECK_REC_DATE","");
	}

	/**
	 * Returns null, not "0", when is_sv was never stored.
	 */
	public String getIsSV() {
		return is_sv;
	}

	public void setIsSv(String is_sv) {
		this.is_sv = is_sv;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		// Passing null to putString removes the key, so the next constructor run leaves the field
		// null again.
		editor.putString("is_sv",
				is_sv);
		// The field is assigned before the write, so this instance shows the new value even if
		// commit fails. Commit blocks until the file is written, and its boolean result is not
		// checked here.
		editor.commit();
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("cust_name",
				custName);
		editor.commit();
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("vin",
				vin);
		editor.commit();
	}

	public String getIcCardNo() {
		return icCardNo;
	}

	public void setIcCardNo(String ic_card_no) {
		this.icCardNo = ic_card_no;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("ic_card_no",
				ic_card_no);
		editor.commit();
	}

	/**
	 * Returns 0 both when 0 was stored and when nothing was stored, so callers cannot tell these
	 * apart.
	 */
	public int getIsMember() {
		return isMember;
	}

	public void setIsMember(int isMember) {
		this.isMember = isMember;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		// Stored with putInt, so reading is_member with getString anywhere would throw
		// ClassCastException. The constructor reads it with getInt for that reason.
		editor.putInt("is_member",
				isMember);
		editor.commit();
	}

	public String getUserLoginEncryInfo() {
		return userLoginEncryInfo;
	}

	public void setUserLoginEncryInfo(String userLoginEncryInfo) {
		this.userLoginEncryInfo = userLoginEncryInfo;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("user_login_encryinfo",
				userLoginEncryInfo);
		editor.commit();
	}

	public String getUserCarFullEncryInfo() {
		return userCarFullEncryInfo;
	}

	public void setUserCarFullEncryInfo(String userCarFullEncryInfo) {
		this.userCarFullEncryInfo = userCarFullEncryInfo;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("user_car_full_encryinfo",
				userCarFullEncryInfo);
		editor.commit();
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Persists under the all-lower-case key userid, the exact spelling the constructor reads.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("userid",
				userId);
		editor.commit();
	}

	public String getUploadfileservice() {
		return uploadfileservice;
	}

	public void setUploadfileservice(String uploadfileservice) {
		this.uploadfileservice = uploadfileservice;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("uploadfileservice",
				uploadfileservice);
		editor.commit();
	}

	public String getDownloadfileservice() {
		return downloadfileservice;
	}

	public void setDownloadfileservice(String downloadfileservice) {
		this.downloadfileservice = downloadfileservice;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("downloadfileservice",
				downloadfileservice);
		editor.commit();
	}

	public String getDynamickey() {
		return dynamickey;
	}

	public void setDynamickey(String dynamickey) {
		this.dynamickey = dynamickey;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("dynamickey",
				dynamickey);
		editor.commit();
	}

	/**
	 * Like isMember, this returns 0 when usertype was never stored.
	 */
	public int getUsertype() {
		return usertype;
	}

	/**
	 * Written with putInt to match the constructor's getInt read of usertype.
	 */
	public void setUsertype(int usertype) {
		this.usertype = usertype;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putInt("usertype",
				usertype);
		editor.commit();
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("organization",
				organization);
		editor.commit();
	}

	public String getUsernickname() {
		return usernickname;
	}

	public void setUsernickname(String usernickname) {
		this.usernickname = usernickname;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("usernickname",
				usernickname);
		editor.commit();
	}

	public String getUserInfoNo() {
		return userInfoNo;
	}

	public void setUserInfoNo(String userInfoNo) {
		this.userInfoNo = userInfoNo;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("USER_INFO_NO",
				userInfoNo);
		editor.commit();
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("CAR_NO",
				carNo);
		editor.commit();
	}

	public String getCarShelfNo() {
		return carShelfNo;
	}

	public void setCarShelfNo(String carShelfNo) {
		this.carShelfNo = carShelfNo;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("CAR_SHELF_NO",
				carShelfNo);
		editor.commit();
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("PHONE",
				phone);
		editor.commit();
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("EMAIL",
				email);
		editor.commit();
	}

	public String getUserPoint() {
		return userPoint;
	}

	public void setUserPoint(String userPoint) {
		this.userPoint = userPoint;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("USER_POINT",
				userPoint);
		editor.commit();
	}

	public String getCheckRecDate() {
		return checkRecDate;
	}

	public void setCheckRecDate(String checkRecDate) {
		this.checkRecDate = checkRecDate;
		SharedPreferences serverConfig = context.getSharedPreferences(
				"UserInfo", 0);
		SharedPreferences.Editor editor = serverConfig.edit();
		editor.putString("CHECK_REC_DATE",
				checkRecDate);
		editor.commit();
	}

	/**
	 * Returns the held list itself, and null until setUserInfos is called. Changes made through it
	 * are seen by every user of the singleton.
	 */
	public ArrayList<UserInfo> getUserInfos() {
		return userInfos;
	}

	/**
	 * Stored only in memory, so the list is gone when the process ends, unlike the values the
	 * other setters save.
	 */
	public void setUserInfos(ArrayList<UserInfo> userInfos) {
		this.userInfos = userInfos;
	}

}
