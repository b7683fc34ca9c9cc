/*
 * Keeps one process-wide user profile for the points feature, restored on first access from an
 * encrypted JSON string held in private SharedPreferences. getInstance builds the single instance
 * and runs init. init gets an AES key through CipherKeyGeneraterHelper, decrypts the stored string
 * and copies its fields in; any decryption or parse failure is printed and leaves the fields at
 * null or 0. init runs only once per instance, so a value later written by setEncryptStr is not
 * copied into the existing instance's fields. toJSONObject and toHashMap export the fields under
 * the same keys init reads.
 */
package com.melretra.honda.type.point;

import android.content.Context;

import com.szlanyou.common.cipher.AESCipher;
import com.szlanyou.common.cipher.BaseCipher;
import com.szlanyou.common.enums.CipherType;
import com.melretra.honda.utils.CipherKeyGeneraterHelper;
import com.melretra.honda.utils.SharedPreferencesUtils;
import com.melretra.honda.utils.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PointUserInfo implements Serializable {
	private static final long serialVersionUID = 194393442877998989L;
	/**
	 * Preference file name and the single key under which the encrypted profile string is stored.
	 */
	private static String file_name = "POINTUSERINFO";
	private static String file_name_key = "POINTUSERINFO_KEY";
	private Context context;
	private CipherKeyGeneraterHelper cipherKeyGeneraterHelper;
	/**
	 * AES key read once in init and used to decrypt the stored profile.
	 */
	private String key;
	private static String encryptStr;
	private static volatile PointUserInfo mInstance = null;
	private String userid;
	private String uploadfileservice;
	private String downloadfileservice;
	private String dynamickey;
	private int usertype;
	private String organization;
	private String usernickname;
	private String KEY_ID;
	private String EMPLOEE_CODE;
	private String EMPLOEE_NAME;
	private String IDENTIFIED_ID;
	private String GENDER;
	private String TELEPHONE;
	private String PHONE;
	private String EMAIL;
	private String SHORT_NAME;
	private String POST_NAME;
	private String POINT_TOTAL;
	private ArrayList<PointUserInfo> userInfos;

	/**
	 * 获取用户信息实例
	 */
	public static synchronized PointUserInfo getInstance(Context _context) {
		// The whole method is synchronized, so only one thread can pass this check at a time. The
		// Context given on the first call is kept for the life of the instance, and Contexts
		// passed on later calls are ignored.
		if (null == mInstance) {
			synchronized (PointUserInfo.class) {
				// mInstance is assigned before init runs, so init's writes through mInstance land
				// on this same new object.
				mInstance = new PointUserInfo(_context);
				mInstance.init();
			}
		}

		return mInstance;
	}

	private PointUserInfo(Context _context) {
		this.context = _context;
	}

	private void init() {
		if (mInstance == null) {
			mInstance = new PointUserInfo(context);
		}

		if (mInstance != null) {
			// The key is fetched only when no helper exists yet, and the helper is closed right
			// after the key is read.
			if (null == cipherKeyGeneraterHelper) {
				cipherKeyGeneraterHelper = new CipherKeyGeneraterHelper(context);
				key = cipherKeyGeneraterHelper.getKey(
						CipherType.AES.value(), CipherType.AES.getName());
				cipherKeyGeneraterHelper.close();
			}

			// An empty stored string, which is the default when nothing was written, skips
			// decryption entirely, so the String fields stay null and usertype stays 0.
			String encryStr = getEncryptStr();
			if (!StringUtils.isEmpty(encryStr)) {

				try {
					BaseCipher baseCipher = new AESCipher(this.key, true);
					String decry = baseCipher.decrypt(encryStr);
					if (!StringUtils.isEmpty(decry)) {
						try {
							JSONObject object = new JSONObject(decry);
							// optString yields "" and optInt yields 0 for a missing key, so a
							// decrypted object lacking EMAIL leaves EMAIL as "" rather than null.
							mInstance.userid = object.optString("userid");
							mInstance.downloadfileservice = object
									.optString("downloadfileservice");
							mInstance.dynamickey = object
									.optString("dynamickey");
							mInstance.usertype = object.optInt("usertype");
							mInstance.organization = object
									.optString("organization");
							mInstance.usernickname = object
									.optString("usernickname");
							mInstance.KEY_ID = object.optString("KEY_ID");
							mInstance.EMPLOEE_CODE = object
									.optString("EMPLOEE_CODE");
							mInstance.EMPLOEE_NAME = object
									.optString("EMPLOEE_NAME");
							mInstance.IDENTIFIED_ID = object
									.optString("IDENTIFIED_ID");
							mInstance.GENDER = object.optString("GENDER");
							mInstance.TELEPHONE = object.optString("TELEPHONE");
							mInstance.PHONE = object.optString("PHONE");
							mInstance.EMAIL = object.optString("EMAIL");
							mInstance.SHORT_NAME = object
									.optString("SHORT_NAME");
							mInstance.POST_NAME = object.optString("POST_NAME");
							mInstance.POINT_TOTAL = object
									.optString("POINT_TOTAL");
						} catch (JSONException e) {
							// JSONException can only come from building the JSONObject, because
							// the opt getters do not throw, so malformed text leaves every field
							// unset.
							e.printStackTrace();
						}
					}
				} catch (InvalidKeyException e1) {
					// Key, cipher and padding failures are only printed; getInstance still returns
					// the instance with its fields unset.
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (NoSuchPaddingException e1) {
					e1.printStackTrace();
				} catch (IllegalBlockSizeException e2) {
					e2.printStackTrace();
				} catch (BadPaddingException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取用户信息加密后的字符串
	 */
	public String getEncryptStr() {
		// Reads the preference file on every call and returns "" when nothing has been written
		// under the key.
		return SharedPreferencesUtils.getString(context, file_name,
				file_name_key, "", Context.MODE_PRIVATE);
	}

	/**
	 * 保存用户信息加密后的字符串
	 */
	public void setEncryptStr(String encryptStr) {
		PointUserInfo.encryptStr = encryptStr;
		// Writes only the stored string; the fields of an already built instance are not refreshed
		// from it.
		SharedPreferencesUtils.writeString(context, file_name, file_name_key,
				encryptStr, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return userid;
	}

	public void setUserId(String userId) {
		this.userid = userId;
	}

	public String getUploadfileservice() {
		return uploadfileservice;
	}

	public void setUploadfileservice(String uploadfileservice) {
		this.uploadfileservice = uploadfileservice;
	}

	public String getDownloadfileservice() {
		return downloadfileservice;
	}

	public void setDownloadfileservice(String downloadfileservice) {
		this.downloadfileservice = downloadfileservice;
	}

	public String getDynamickey() {
		return dynamickey;
	}

	public void setDynamickey(String dynamickey) {
		this.dynamickey = dynamickey;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getUsernickname() {
		return usernickname;
	}

	public void setUsernickname(String usernickname) {
		this.usernickname = usernickname;
	}

	public String getKEY_ID() {
		return KEY_ID;
	}

	public void setKEY_ID(String kEY_ID) {
		KEY_ID = kEY_ID;
	}

	public String getEMPLOEE_CODE() {
		return EMPLOEE_CODE;
	}

	public void setEMPLOEE_CODE(String eMPLOEE_CODE) {
		EMPLOEE_CODE = eMPLOEE_CODE;
	}

	public String getEMPLOEE_NAME() {
		return EMPLOEE_NAME;
	}

	public void setEMPLOEE_NAME(String eMPLOEE_NAME) {
		EMPLOEE_NAME = eMPLOEE_NAME;
	}

	public String getIDENTIFIED_ID() {
		return IDENTIFIED_ID;
	}

	public void setIDENTIFIED_ID(String iDENTIFIED_ID) {
		IDENTIFIED_ID = iDENTIFIED_ID;
	}

	public String getGENDER() {
		return GENDER;
	}

	public void setGENDER(String gENDER) {
		GENDER = gENDER;
	}

	public String getTELEPHONE() {
		return TELEPHONE;
	}

	public void setTELEPHONE(String tELEPHONE) {
		TELEPHONE = tELEPHONE;
	}

	public String getPHONE() {
		return PHONE;
	}

	public void setPHONE(String pHONE) {
		PHONE = pHONE;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String eMAIL) {
		EMAIL = eMAIL;
	}

	public String getSHORT_NAME() {
		return SHORT_NAME;
	}

	public void setSHORT_NAME(String sHORT_NAME) {
		SHORT_NAME = sHORT_NAME;
	}

	public String getPOST_NAME() {
		return POST_NAME;
	}

	public void setPOST_NAME(String pOST_NAME) {
		POST_NAME = pOST_NAME;
	}

	public String getPOINT_TOTAL() {
		return POINT_TOTAL;
	}

	public void setPOINT_TOTAL(String pOINT_TOTAL) {
		POINT_TOTAL = pOINT_TOTAL;
	}

	public ArrayList<PointUserInfo> getUserInfos() {
		return userInfos;
	}

	public void setUserInfos(ArrayList<PointUserInfo> userInfos) {
		this.userInfos = userInfos;
	}

	/**
	 * Uses the keys init reads and leaves out uploadfileservice and userInfos. On Android's
	 * JSONObject, putting a null value removes the key, so unset String fields are absent from the
	 * result.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("downloadfileservice", downloadfileservice);
			jsonObject.put("dynamickey", dynamickey);
			jsonObject.put("usertype", usertype);
			jsonObject.put("organization", organization);
			jsonObject.put("usernickname", usernickname);
			jsonObject.put("KEY_ID", KEY_ID);
			jsonObject.put("EMPLOEE_CODE", EMPLOEE_CODE);
			jsonObject.put("EMPLOEE_NAME", EMPLOEE_NAME);
			jsonObject.put("IDENTIFIED_ID", IDENTIFIED_ID);
			jsonObject.put("GENDER", GENDER);
			jsonObject.put("TELEPHONE", TELEPHONE);
			jsonObject.put("PHONE", PHONE);
			jsonObject.put("EMAIL", EMAIL);
			jsonObject.put("SHORT_NAME", SHORT_NAME);
			jsonObject.put("POST_NAME", POST_NAME);
			jsonObject.put("POINT_TOTAL", POINT_TOTAL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Same keys as toJSONObject, but null fields stay in the map as null values, and usertype is
	 * turned into text, so 0 becomes "0".
	 */
	public HashMap<String, String> toHashMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", userid);
		map.put("downloadfileservice", downloadfileservice);
		map.put("dynamickey", dynamickey);
		map.put("usertype", usertype + "");
		map.put("organization", organization);
		map.put("usernickname", usernickname);
		map.put("KEY_ID", KEY_ID);
		map.put("EMPLOEE_CODE", EMPLOEE_CODE);
		map.put("EMPLOEE_NAME", EMPLOEE_NAME);
		map.put("IDENTIFIED_ID", IDENTIFIED_ID);
		map.put("GENDER", GENDER);
		map.put("TELEPHONE", TELEPHONE);
		map.put("PHONE", PHONE);
		map.put("EMAIL", EMAIL);
		map.put("SHORT_NAME", SHORT_NAME);
		map.put("POST_NAME", POST_NAME);
		map.put("POINT_TOTAL", POINT_TOTAL);
		return map;
	}
}
