/*
 * Logs in with a phone number and password against service 2001/20010001. On success it spreads
 * the returned session data across the app's shared singletons and stored config. doInBackground
 * only sends PHONE and PASSWORD and returns the client's map. All handling happens in
 * onPostExecute, which reads return_type, checks the business code "20010000", parses the result
 * JSON into a map and copies its fields into DataManager, DfnApplication, UserInfo, FileManager,
 * ServiceConfig and DfnappConfig properties. It also keeps the raw result JSON, AES-encrypted, in
 * UserInfo.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.app.ServiceConfig;
import com.szlanyou.common.cipher.AESCipher;
import com.szlanyou.common.cipher.BaseCipher;
import com.szlanyou.common.data.DataManager;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.enums.CipherType;
import com.szlanyou.common.file.FileManager;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.utils.CipherKeyGeneraterHelper;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;

import java.util.HashMap;
import java.util.Properties;

public class LoginAsyncTask extends AsyncTask<Void, Void, HashMap> {
	private static final String TAG = LoginAsyncTask.class.getSimpleName();
	private Context mContext;
	private String tel, passwd;
	private String key;
	private DfnApplication application;
	private CipherKeyGeneraterHelper cipherKeyGeneraterHelper;

	public LoginAsyncTask(Context context, String tel, String passwd) {
		mContext = context;
		this.tel = tel;
		this.passwd = passwd;
		// The application comes from the singleton rather than a parameter. The key helper is
		// opened here and closed after its single use in onPostExecute.
		application = DfnApplication.getInstance();
		cipherKeyGeneraterHelper = new CipherKeyGeneraterHelper(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected HashMap doInBackground(Void... arg0) {
		HashMap result = new HashMap<String, Object>();
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(mContext, application);
			ServiceConfigBean scf = new ServiceConfigBean("2001", "20010001");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("PHONE", tel);
			params.put("PASSWORD", passwd);
			result = hc.openSend(params, scf);
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception, result still holds the empty map created above, so onPostExecute
			// sees return_type 3 and no return_data.
			result.put("return_type", 3);
		}

		return result;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		// return_type 0 and 3 both end the method with only a log. Any other value is treated as a
		// reply that carries a DataResult under return_data.
		int return_type = StringUtils.toInt(result.get("return_type"));
		Log.e(TAG, "登录return_type==" + return_type);
		if (return_type == 0) {
			Log.e(TAG, "退出积分网重登录失败：获取网络数据错误！");
			return;
		} else if (3 == return_type) {
			Log.e(TAG, "退出积分网重登录失败：获取网络数据错误！");
			return;
		} else {
			String message = new String();
			DataResult dataResult = (DataResult) result.get("return_data");
			// A business code other than "20010000" is logged and nothing is stored.
			if (!"20010000"
					.equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
				Log.e(TAG, "退出积分网重登录失败：" + dataResult.toString());
				message = "登录失败：" + dataResult.getBusinessErrorMessage();
			} else {
				try {
					String jsonStr = dataResult.getResult();
					ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
					HashMap<String, String> resultJsondata = mapper.readValue(
							jsonStr, HashMap.class);
					// only the field names are logged, the values include the session key
					Log.e(TAG, "resultJsondata==" + resultJsondata.keySet());
					String userId = resultJsondata.get("userid");
					String dynamiCkey = resultJsondata.get("dynamickey");
					String userType = resultJsondata.get("usertype");
					String organization = resultJsondata.get("organization");
					String usernickname = resultJsondata.get("usernickname");
					// The dynamic key and user id reach DataManager and DfnApplication before
					// anything else in this try, so they stay set even if a later step throws.
					DataManager.getInstance().setDynamicKey(dynamiCkey);
					DataManager.getInstance().setUserId(userId);
					DfnApplication.getInstance().setUserId(userId);
					DfnApplication.getInstance().setUserText(usernickname);

					String uploadfileservice = resultJsondata
							.get("uploadfileservice");
					String downloadfileservice = resultJsondata
							.get("downloadfileservice");
					String userInfoNo = resultJsondata.get("USER_INFO_NO");
					String carNo = resultJsondata.get("CAR_NO");
					String carShelfNo = resultJsondata.get("CAR_SHELF_NO");
					String phone = resultJsondata.get("PHONE");
					String email = resultJsondata.get("EMAIL");
					String userPoint = resultJsondata.get("USER_POINT");
					String checkRecDate = resultJsondata.get("CHECK_REC_DATE");

					// The key is fetched by the AES type value and name, and then the helper is
					// closed. The whole raw jsonStr, not the parsed map, is what gets encrypted
					// and stored.
					key = cipherKeyGeneraterHelper.getKey(
							CipherType.AES.value(), CipherType.AES.getName());
					cipherKeyGeneraterHelper.close();

					BaseCipher cipher = new AESCipher(key, true);
					String encryptStr = cipher.encrypt(jsonStr);

					UserInfo userInfo = UserInfo.getInstance(mContext);
					userInfo.setUserId(userId);
					userInfo.setUploadfileservice(uploadfileservice);
					userInfo.setDownloadfileservice(downloadfileservice);
					userInfo.setDynamickey(dynamiCkey);
					// Integer.parseInt throws NumberFormatException when usertype is missing or
					// not numeric. The catch below then skips the rest of UserInfo, FileManager,
					// ServiceConfig and the stored properties, while the earlier DataManager and
					// DfnApplication updates remain.
					userInfo.setUsertype(Integer.parseInt(userType));
					userInfo.setOrganization(organization);
					userInfo.setUsernickname(usernickname);
					userInfo.setUserInfoNo(userInfoNo);
					userInfo.setCarNo(carNo);
					userInfo.setCarShelfNo(carShelfNo);
					userInfo.setPhone(phone);
					userInfo.setEmail(email);
					userInfo.setUserPoint(userPoint);
					userInfo.setCheckRecDate(checkRecDate);
					userInfo.setUserLoginEncryInfo(encryptStr);
					application.setDecryUserLoginInfo(resultJsondata);

					FileManager.getInstance(mContext).setDownloadServiceUrl(
							downloadfileservice);
					FileManager.getInstance(mContext).setUploadServiceUrl(
							uploadfileservice);

					DfnappConfig dfnappConfig = DfnappConfig
							.getAppConfig(mContext);
					ServiceConfig serviceConfig = ServiceConfig
							.getInstance(mContext);
					serviceConfig.setRouterIP(DfnApplication.routerIp());
					// The router port must parse as an integer; otherwise the same catch ends the
					// update before the properties are saved.
					serviceConfig.setRouterPort(Integer.parseInt(DfnApplication.routerPort()));
					serviceConfig.setUserId(userId);
					serviceConfig.setDynamicKey(dynamiCkey);
					serviceConfig.setKeepGcmService(true);
					// Properties.setProperty throws NullPointerException for a null value. A reply
					// missing userid, dynamickey, USER_INFO_NO or PHONE therefore means
					// dfnappConfig.set never runs. The user id is stored under both "userid" and
					// "userid1", and the password under both EAP_PASSWORD and PASSWORD.
					Properties dfnapp_net_properties = new Properties();
					dfnapp_net_properties.setProperty("ROUTER_IP",
							DfnApplication.routerIp());
					dfnapp_net_properties.setProperty("ROUTER_PORT", DfnApplication.routerPort());
					dfnapp_net_properties.setProperty("userid", userId);
					dfnapp_net_properties.setProperty("userid1", userId);
					dfnapp_net_properties.setProperty("DYNAMIC_KEY", dynamiCkey);
					dfnapp_net_properties.setProperty("EAP_USERNAME", tel);
					dfnapp_net_properties.setProperty("EAP_PASSWORD", passwd);
					dfnapp_net_properties.setProperty(
							"CURRENTUSER_USER_INFO_NO", userInfoNo);
					dfnapp_net_properties.setProperty("USER_INFO_NO",
							userInfoNo);
					dfnapp_net_properties.setProperty("PHONE", phone);
					dfnapp_net_properties.setProperty("PASSWORD", passwd);
					dfnappConfig.set(dfnapp_net_properties);

					Logger.d(TAG, "重登录成功");
				} catch (Exception e) {
					// Any failure in the success branch is only logged, because this task has no
					// return value or callback that could report it.
					Logger.e(TAG, "", e);
				}
			}
		}
	}
}
