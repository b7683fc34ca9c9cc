/*
 * Holds a login phone number, a plain-text password and a remember flag, and converts them to and
 * from a JSONObject under the keys phone, password and isSave. getInstance hands out one
 * process-wide instance built around the application context. The public JSON constructor creates
 * a separate object whose context stays null. Fields move in from JSON through that constructor
 * and back out through toJSON, with setters and getters in between.
 */
package com.melretra.honda.bean;

import android.content.Context;

import com.melretra.honda.type.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户自动填充信息
 * 
 */
public class SaveUserInfo {
	private static final String TAG = SaveUserInfo.class.getSimpleName();
	private static final String JSON_PHONE = "phone";
	private static final String JSON_PASSWORD = "password";
	private static final String JSON_ISSAVE = "isSave";

	private volatile static SaveUserInfo mInstance = null;

	private Context context;// 上下文对象
	private String phone;// 登录用户的手机号：唯一标识
	private String password;// 登录用户的密码
	private boolean isSave;

	/**
	 * 用户保存/记住用户明文密码
	 * 
	 * @param context
	 */
	private SaveUserInfo(Context context) {
		this.context = context;
	}

	/**
	 * 单例模式，保存/记住用户明文密码
	 * 
	 * @param context
	 * @return 用户信息的实例
	 */
	public static SaveUserInfo getInstance(Context context) {
		if (mInstance == null) {
			synchronized (UserInfo.class) {
				// The singleton starts with phone and password null and isSave false. It keeps the
				// application context rather than the caller's, so an Activity passed in is not
				// held by it.
				mInstance = new SaveUserInfo(context.getApplicationContext());
			}
		}
		return mInstance;
	}

	/**
	 * 从jSON读取信息
	 * 
	 * @param jSON
	 */
	public SaveUserInfo(final JSONObject jSON) {
		// optString yields an empty string, not null, for a missing key, and optBoolean yields
		// false, so a JSON lacking all three keys gives "", "" and false.
		this.phone = jSON.optString(JSON_PHONE);
		this.password = jSON.optString(JSON_PASSWORD);
		this.isSave = jSON.optBoolean(JSON_ISSAVE);
	}

	/**
	 * 得到jSON
	 * 
	 * @return jSON
	 * @throws JSONException
	 */
	public JSONObject toJSON() throws JSONException {
		final JSONObject jsonObject = new JSONObject();
		// org.json drops a key whose value is null, so a null phone or password is left out here
		// and comes back as "" when this JSON is read through the JSON constructor.
		jsonObject.put(JSON_PHONE, phone);
		jsonObject.put(JSON_PASSWORD, password);
		jsonObject.put(JSON_ISSAVE, isSave);
		return jsonObject;
	}

	/**
	 * 得到phone
	 * 
	 * @return phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * 设置phone
	 * 
	 * @param phone
	 */
	public void setPhone(final String phone) {
		this.phone = phone;
	}

	/**
	 * 得到password
	 * 
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 设置password
	 * 
	 * @param password
	 */
	public void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * 得到isSave
	 * 
	 * @return isSave
	 */
	public boolean getIsSave() {
		return isSave;
	}

	/**
	 * 设置isSave
	 * 
	 * @param isSave
	 */
	public void setIsSave(final boolean isSave) {
		this.isSave = isSave;
	}

	@Override
	public String toString() {
		// Gives Object's class-name-and-hash text; phone and password are not part of it.
		return super.toString();
	}
}
