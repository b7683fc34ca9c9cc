/*
 * Sends requests to a router service over HTTP and keeps the login session. Each method builds the
 * same URL from ROUTER_IP and ROUTER_PORT in DfnappConfig, falling back to DfnApplication
 * defaults, adds device fields to the caller's params map and sends a RouterDataParam through
 * HttpClient. openSend sends without a user id; verifySend sends with the cached user id and calls
 * login to get one when it is missing or the server reports a set business code, then resends.
 * login copies the returned session into DataManager, DfnApplication, UserInfo, FileManager and
 * DfnappConfig. Result maps use return_type 0 for no network and 2 when return_data holds the
 * DataResult.
 */
package com.melretra.honda.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.cipher.AESCipher;
import com.szlanyou.common.cipher.BaseCipher;
import com.szlanyou.common.data.DataManager;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.data.RouterDataParam;
import com.szlanyou.common.enums.CipherType;
import com.szlanyou.common.file.FileManager;
import com.szlanyou.common.log.Logger;
import com.szlanyou.common.mobile.MobileUtil;
import com.szlanyou.common.net.http.HttpClient;
import com.szlanyou.common.update.UpdateManager;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.utils.CipherKeyGeneraterHelper;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;

import java.util.HashMap;
import java.util.Properties;

/**
 * DFNAPP登录|登出|获取用户类
 * 
 */
public class DfnAppHttpClient {

	private final Context context;

	private static final String TAG = "DfnAppOpenHttpClient";

	private final DfnApplication application;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public DfnAppHttpClient(Context context, DfnApplication application) {
		this.context = context;
		// Every method uses the application singleton from DfnApplication.getInstance() for
		// network state, device data and logout.
		this.application = DfnApplication.getInstance();
	}

	/**
	 * 业务请求 /开放接口
	 * 
	 * @param params
	 *            请求参数
	 * @param serviceConfigBean
	 *            请求方法
	 * @return
	 */
	public HashMap<String, Object> openSend(HashMap<String, Object> params, ServiceConfigBean serviceConfigBean) throws Exception {
		// 路由交互地址
		DfnappConfig pvappConfig = DfnappConfig.getAppConfig(context);
		// A value saved in DfnappConfig wins over the built-in router address; login() writes both
		// keys after success. Example: an empty ROUTER_IP and a ROUTER_PORT of 8080 give the
		// routerIp() host with :8080/LYAPPServer/WSDLServices.
		String ip = pvappConfig.get("ROUTER_IP");
		if(StringUtils.isEmpty(ip)) {
			ip = DfnApplication.routerIp();
		}
		// 路由端口
		String port = pvappConfig.get("ROUTER_PORT");
		if(TextUtils.isEmpty(port)) {
			port = DfnApplication.routerPort();
		}
		
		String url = "http://" + ip + ":" + port + "/LYAPPServer/WSDLServices";

		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		// Without a connection no request is made and the map holds only return_type 0.
		if (application.isNetworkConnected()) {

			// These puts change the caller's map; the same five device fields are added in all
			// three methods.
			params.put("devicetype", String.valueOf(application.getDeviceType().value()));
			params.put("devicetoken", MobileUtil.getDeviceId(context));
			params.put("appname", application.getName());
			params.put("appversion", UpdateManager.getInstance(context).getLocalVersion());
			params.put("ipaddress", application.getLocalIpAddress());

			RouterDataParam dataParam = new RouterDataParam();
			dataParam.setParams(params);
			// No cipher and an empty user id, so this request goes out without a session;
			// HDappBroadcastReceiver uses it for its re-login.
			dataParam.setDefault(true);
			dataParam.setCipherType(CipherType.None);
			dataParam.setServerCode(serviceConfigBean.getServerCode());
			dataParam.setFounctionCode(serviceConfigBean.getFunctionCode());
			dataParam.setUserId("");
			HttpClient hc = new HttpClient(url);
			DataResult result = hc.send(dataParam);
			// 加密前的数据
			resultMap.put("return_type", 2);
			resultMap.put("return_data", result);

			// 系统对保存用户登录信息处理
			if ("20010008".equals(result.getBusinessErrorCode())) {
				// On business code 20010008 the stored login is cleared through logOut, here and
				// in login().
				application.logOut();
			} 
		} else {
			// 无网络
			resultMap.put("return_type", 0);
		}

		return resultMap;
	}
	
	/**
	 * 验证通讯 / 开放->开放/合作伙伴
	 * 
	 * @param params
	 *            请求参数
	 * @param serviceConfigBean
	 *            请求方法
	 * @return
	 */
	public HashMap<String, Object> verifySend(HashMap<String, Object> params, ServiceConfigBean serviceConfigBean) throws Exception {
		// 路由交互地址
		DfnappConfig pvappConfig = DfnappConfig.getAppConfig(context);
		String ip = pvappConfig.get("ROUTER_IP");
		if(StringUtils.isEmpty(ip)) {
			ip = DfnApplication.routerIp();
		}
		// 路由端口
		String port = pvappConfig.get("ROUTER_PORT");
		if(TextUtils.isEmpty(port)) {
			port = DfnApplication.routerPort();
		}
		
		String url = "http://" + ip + ":" + port + "/LYAPPServer/WSDLServices";
		
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		if(application.isNetworkConnected()) {
			params.put("devicetype", String.valueOf(application.getDeviceType().value()));
			params.put("devicetoken", MobileUtil.getDeviceId(context));
			params.put("appname", application.getName());
			params.put("appversion", UpdateManager.getInstance(context).getLocalVersion());
			params.put("ipaddress", application.getLocalIpAddress());
			
			RouterDataParam dataParam = new RouterDataParam();
			dataParam.setParams(params);
			dataParam.setDefault(true);
			
			// User id lookup order: UserInfo first, then userid1 from DfnappConfig, which login()
			// writes.
			String userId = UserInfo.getInstance(application).getUserId();
			if(TextUtils.isEmpty(userId)) {
				userId = DfnappConfig.getAppConfig(context).get("userid1");
			}
			
			// With no cached id, a login with the saved phone and password comes first and the
			// request is sent with the new id; if either value is missing or login fails, a toast
			// asks the user to log in and the returned map has no entries.
			if(TextUtils.isEmpty(userId)) {
				HashMap<String, Object> extand_arams = new HashMap<String, Object>();
				String PHONE = DfnappConfig.getAppConfig(context).get("PHONE");
				String PASSWORD = DfnappConfig.getAppConfig(context).get("PASSWORD");
				
				if(!TextUtils.isEmpty(PHONE) && !TextUtils.isEmpty(PASSWORD)) {
					extand_arams.put("PHONE", PHONE);
					extand_arams.put("PASSWORD", PASSWORD);
					ServiceConfigBean extand_serviceConfigBean = new ServiceConfigBean("2001", "20010001");
					boolean successed = login(extand_arams, extand_serviceConfigBean);
					if(successed){
						dataParam.setUserId(UserInfo.getInstance(context).getUserId());
						dataParam.setServerCode(serviceConfigBean.getServerCode());
						dataParam.setFounctionCode(serviceConfigBean.getFunctionCode());
						HttpClient real_hc = new HttpClient(url);
						DataResult result = real_hc.send(dataParam);
						
						resultMap.put("return_type", 2);
						resultMap.put("return_data", result);
					}else{
						Log.i("my", "relogin faile---");
						Toast.makeText(context, "请登陆!", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context, "请登陆!", Toast.LENGTH_SHORT).show();
					Log.i("my", "relogin faile---");
				}
			}else {
				dataParam.setUserId(userId);
				dataParam.setServerCode(serviceConfigBean.getServerCode());
				dataParam.setFounctionCode(serviceConfigBean.getFunctionCode());

				HttpClient hc = new HttpClient(url);
				DataResult dataResult = hc.send(dataParam);

				// errorCode is the transport-level result; when it is not 0000 the failure is only
				// logged and the returned map stays empty, so callers see no return_type at all.
				if(!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Logger.e(TAG, "路由连接失败：" + dataResult.toString());
				}else {
					// On business code 20010001, logged as an expired user cache, login runs once
					// and the same dataParam is resent once; there is no further retry.
					if("20010001".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
						Logger.e(TAG, "用户缓存已过期：" + dataResult.toString());

						HashMap<String, Object> extand_arams = new HashMap<String, Object>();
						extand_arams.put("PHONE", DfnappConfig.getAppConfig(context).get("PHONE"));
						extand_arams.put("PASSWORD", DfnappConfig.getAppConfig(context).get("PASSWORD"));

						ServiceConfigBean extand_serviceConfigBean = new ServiceConfigBean("2001", "20010001");

						boolean successed = login(extand_arams,extand_serviceConfigBean);
						if(successed){
							HttpClient real_hc = new HttpClient(url);
							DataResult result = real_hc.send(dataParam);
							//加密前的数据
							resultMap.put("return_type", 2);
							resultMap.put("return_data", result);
						}else{
							Toast.makeText(context, "请登陆!", Toast.LENGTH_SHORT).show();
							Log.i("my", "relogin faile---");
						}
					}else {
						// Any other business code is passed back unchanged for the caller to
						// inspect.
						resultMap.put("return_type", 2);
						resultMap.put("return_data", dataResult);
					}
				}
			}
		}else {
			// 无网络
			resultMap.put("return_type", 0);
		}
		return resultMap;
	}

	/**
	 * 登录
	 */
	public boolean login(HashMap<String, Object> params, ServiceConfigBean serviceConfigBean) throws Exception {

		// Returns true only when the business error code is 20010000; that check runs after the
		// caching block, so an exception while caching still yields true.
		DfnappConfig pvappConfig = DfnappConfig.getAppConfig(context);
		String ip = pvappConfig.get("ROUTER_IP");
		if(StringUtils.isEmpty(ip)) {
			ip = DfnApplication.routerIp();
		}
		String port = pvappConfig.get("ROUTER_PORT");
		if(TextUtils.isEmpty(port)) {
			port = DfnApplication.routerPort();
		}
		
		String url = "http://" + ip + ":" + port + "/LYAPPServer/WSDLServices";

		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		// Stays false when there is no network.
		boolean success = false;

		if(application.isNetworkConnected()) {
			
			params.put("devicetype", String.valueOf(application.getDeviceType().value()));
			params.put("devicetoken", MobileUtil.getDeviceId(context));
			params.put("appname", application.getName());
			params.put("appversion", UpdateManager.getInstance(context).getLocalVersion());
			params.put("ipaddress", application.getLocalIpAddress());

			RouterDataParam dataParam = new RouterDataParam();
			dataParam.setParams(params);
			dataParam.setDefault(true);
			dataParam.setCipherType(CipherType.None);
			dataParam.setServerCode(serviceConfigBean.getServerCode());
			dataParam.setFounctionCode(serviceConfigBean.getFunctionCode());
			
			HttpClient hc = new HttpClient(url);
			DataResult result = hc.send(dataParam);
			// 加密前的数据
			resultMap.put("return_type", 2);
			resultMap.put("return_data", result);

			// 系统对保存用户登录信息处理
			if ("20010008".equals(result.getBusinessErrorCode())) {
				application.logOut();
			} else if ("20010000".equals(result.getBusinessErrorCode())) {

				try {
					ObjectMapper mapper = JsonUtil.getJsonObjectMapper();

					Log.e(TAG, "resultJsondata==" + resultMap.toString());

					// Parses the result JSON string into a map; every field below is read from it
					// and any may be null.
					HashMap<String, String> resultJsondata = (HashMap<String, String>) mapper.readValue(
							result.getResult(), HashMap.class);

					String userId = resultJsondata.get("userid");
					String dynamiCkey = resultJsondata.get("dynamickey");
					String userType = resultJsondata.get("usertype");
					String organization = resultJsondata.get("organization");
					String usernickname = resultJsondata.get("usernickname");
					

					// session缓存至APP
					DataManager.getInstance().setDynamicKey(dynamiCkey);
					DataManager.getInstance().setUserId(userId);

					DfnApplication.getInstance().setUserId(userId);
					DfnApplication.getInstance().setUserText(usernickname);

					// 文件上传
					String uploadfileservice = resultJsondata.get("uploadfileservice");
					// 文件下载
					String downloadfileservice = resultJsondata.get("downloadfileservice");

					String userInfoNo = resultJsondata.get("USER_INFO_NO");
					String carNo = resultJsondata.get("CAR_NO");
					String carShelfNo = resultJsondata.get("CAR_SHELF_NO");
					String phone = resultJsondata.get("PHONE");
					String email = resultJsondata.get("EMAIL");
					String userPoint = resultJsondata.get("USER_POINT");
					String checkRecDate = resultJsondata.get("CHECK_REC_DATE");

					CipherKeyGeneraterHelper cipherKeyGeneraterHelper = new CipherKeyGeneraterHelper(application);
					// Fetches the AES key from the helper, which is closed right after; the key
					// encrypts the raw result string stored as the user's login info.
					String key = cipherKeyGeneraterHelper.getKey(CipherType.AES.value(), CipherType.AES.getName());
					cipherKeyGeneraterHelper.close();

					// 加密
					BaseCipher cipher = new AESCipher(key, true);
					String encryptStr = cipher.encrypt(result.getResult());

					UserInfo userInfo = UserInfo.getInstance(application);

					userInfo.setUserId(userId);
					userInfo.setUploadfileservice(uploadfileservice);
					userInfo.setDownloadfileservice(downloadfileservice);

					userInfo.setDynamickey(dynamiCkey);
					// Integer.parseInt throws when usertype is missing or not numeric; the catch
					// below then skips every later step, including the DfnappConfig write, while
					// earlier setters stay applied.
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
					application.setUserId(userId);
					
					// 配置url
					FileManager.getInstance(application).setDownloadServiceUrl(downloadfileservice);
					FileManager.getInstance(application).setUploadServiceUrl(uploadfileservice);
					
					DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(application);
					Properties dfnapp_net_properties = new Properties();

					// ROUTER_IP and ROUTER_PORT are overwritten with the DfnApplication defaults,
					// so later calls use those even if other values were saved before.
					dfnapp_net_properties.setProperty("ROUTER_IP", DfnApplication.routerIp());
					dfnapp_net_properties.setProperty("ROUTER_PORT", DfnApplication.routerPort());
					dfnapp_net_properties.setProperty("userid", userId);
					// userid1 is the key verifySend falls back to when UserInfo has no user id.
					dfnapp_net_properties.setProperty("userid1", userId);
					dfnapp_net_properties.setProperty("DYNAMIC_KEY", dynamiCkey);

					// Read from the caller's params under the keys PHONE and PASSWORD, the keys
					// verifySend supplies.
					dfnapp_net_properties.setProperty("EAP_USERNAME", (String) params.get("PHONE"));
					dfnapp_net_properties.setProperty("EAP_PASSWORD", (String) params.get("PASSWORD"));

					dfnapp_net_properties.setProperty("CURRENTUSER_USER_INFO_NO", userInfoNo);

					// 异常交互参数
					dfnapp_net_properties.setProperty("USER_INFO_NO", userInfoNo);
					// PHONE and PASSWORD saved here are what verifySend and the receiver's
					// re-login read back.
					dfnapp_net_properties.setProperty("PHONE", phone);
					dfnapp_net_properties.setProperty("PASSWORD", (String) params.get("PASSWORD"));

					dfnappConfig.set(dfnapp_net_properties);

					// 登录返回数据含动态密钥，不写入日志
					Logger.i(TAG, "重登录成功");

				} catch (Exception e) {
					// Exceptions while caching are logged and do not change the return value.
					Logger.e(TAG, "", e);
				}
			}

			success = "20010000".equals(result.getBusinessErrorCode());

		} else {
			// 无网络
			resultMap.put("return_type", 0);
		}

		return success;
	}
	
}
