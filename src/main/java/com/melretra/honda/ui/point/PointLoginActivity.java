/*
 * Login screen for the points feature: it prefills the form from a newest-first list of past
 * logins, stored as a JSON array in the app config, and lets the user pick another saved account
 * from a dropdown popup. It validates the input and submits the phone and password on a background
 * task. On a successful reply it encrypts the raw response JSON with an AES key and copies its
 * fields into the PointUserInfo instance. It then moves this login to the front of the saved list,
 * stores the list and opens PointPersonActivity. The fields saveUserInfoList and popupWindow are
 * shared by initViews, the dropdown, onItemClick, the success path and onDestroy.
 */
package com.melretra.honda.ui.point;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.szlanyou.common.cipher.AESCipher;
import com.szlanyou.common.cipher.BaseCipher;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.enums.CipherType;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.bean.pointBean.PointSaveUserInfo;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.BaseUtils;
import com.melretra.honda.utils.CipherKeyGeneraterHelper;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.view.pointview.PointHistoryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * 
 * Title: PointLoginActivity.java
 * <p>
 * Description:里程积分 -- 登录页面
 * </p>
 */

public class PointLoginActivity extends DfnBaseFragmentActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = PointLoginActivity.class.getSimpleName();
	
	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject in onCreate, so they stay null
	 * until that call.
	 */
	@ViewInject(R.id.header_htv_subtitle)//标题
	TextView header_htv_subtitle;
	
	@ViewInject(R.id.fragment_login_tel)
	EditText fragment_login_tel;//号码输入框
	
	@ViewInject(R.id.fragment_login_pwd)
	EditText fragment_login_pwd;//密码输入框
	
	@ViewInject(R.id.fragment_login_rememberPwd)
	CheckBox fragment_login_rememberPwd;
	
	@ViewInject(R.id.fragment_login_loginBtn)
	Button fragment_login_loginBtn;
	
	@ViewInject(R.id.fragment_login_xiala_layout)
	LinearLayout fragment_login_xiala_layout;
	
	/**
	 * Built on the first dropdown tap and reused afterwards; onDestroy dismisses it and clears the
	 * reference.
	 */
	private PopupWindow popupWindow;
	private PointHistoryView accountHistoryView;
	/**
	 * Follows the checkbox through the listener in initEvents, and the success path reads the
	 * checkbox again before using it.
	 */
	private boolean issave = false;
	/**
	 * Saved login records, most recent first, because the success path inserts at index 0;
	 * initViews takes entry 0 to prefill the form.
	 */
	private ArrayList<PointSaveUserInfo> saveUserInfoList;
	private CipherKeyGeneraterHelper cipherKeyGeneraterHelper;
	/**
	 * AES key fetched from cipherKeyGeneraterHelper after a successful login and used to encrypt
	 * the response JSON.
	 */
	private String key;
	
	@OnClick(R.id.header_ibt_left)
	void back(View v) {
		finish();
	}
	
	@OnClick(R.id.fragment_login_xiala_layout)
	void showHistotyAccount(View v) {
		
		// The popup is built once, so its width is fixed from the phone field's width at the first
		// tap plus 20 px. The history view gets the list reference held at that moment.
		if (popupWindow == null ) {
			popupWindow = new PopupWindow(fragment_login_tel.getWidth()+20, LayoutParams.WRAP_CONTENT);

			accountHistoryView = new PointHistoryView(this);
			accountHistoryView.setSaveUserInfoList(saveUserInfoList);
			accountHistoryView.setOnItemSelectListener(this);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(accountHistoryView);
			
		}
		// Converts 12 dp to pixels to use as the vertical gap between the phone field and the
		// dropdown.
		int heightOff = BaseUtils.dip2px(this, 12.0F);
		// With no saved records the popup is still built but never shown, so the tap has no
		// visible effect.
		if (null != saveUserInfoList && saveUserInfoList.size()>0) {
			popupWindow.showAsDropDown(fragment_login_tel, 0, heightOff);
		}

	}
	
	@OnClick(R.id.fragment_login_loginBtn)
	void Login(View v) {
		// Both inputs are trimmed, so input made only of spaces counts as empty in verifyLoginMsg.
		String tel = fragment_login_tel.getText().toString().trim();
		String password = fragment_login_pwd.getText().toString().trim();

		if (verifyLoginMsg(tel, password))
			loginIn(tel,password);
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_activity_login);
		// Must run before initViews, which writes to the injected views.
		ViewUtils.inject(this);
		header_htv_subtitle.setText(R.string.point_Login_title);
		DfnApplication.getInstance().addActivity(this);
		initViews();
		initEvents();
		
	}

	@Override
	protected void initViews() {
		// Created here and closed in the success path right after the key is read.
		cipherKeyGeneraterHelper = new CipherKeyGeneraterHelper(this);
		//restore the saved login records, the latest one fills the form
		saveUserInfoList = readJsonToList(this);
		// readJsonToList never returns null, though the list can be empty. The password restored
		// is an empty string when the record was saved with remember off.
		if (null!=saveUserInfoList && saveUserInfoList.size()>0) {
			PointSaveUserInfo pointSaveUserInfo = saveUserInfoList.get(0);
			String phone = pointSaveUserInfo.getPhone();
			String pwd = pointSaveUserInfo.getPassword();
			boolean isSave = pointSaveUserInfo.getIsSave();
			fragment_login_tel.setText(phone);
			fragment_login_pwd.setText(pwd);
			fragment_login_rememberPwd.setChecked(isSave);
		}

	}
	
	@Override
	protected void initEvents() {
		fragment_login_rememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				issave = checked;
			}
		});
	}
	

	private void loginIn(final String tel,final String passwd){
		putAsyncTask(new AsyncTask<Void,Void,HashMap>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在提交...");
			}
			@Override
			protected HashMap doInBackground(Void... unused) {
				try {
				
						// This map is replaced by whatever openSend returns.
						HashMap<String, Object> result = new HashMap<String, Object>();
					
						DfnAppHttpClient hc = new DfnAppHttpClient(getApplicationContext(), application);
						
						// Service identifiers passed with params to openSend to select the login
						// call.
						ServiceConfigBean scf = new ServiceConfigBean("2001", "20010001");
						
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("PHONE", tel);
						params.put("PASSWORD", passwd);
						params.put("TYPE", "1");
						
						result = hc.openSend(params, scf);
						
							return result;
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception in the request becomes return_type 3, which onPostExecute
					// reports as a generic error.
					HashMap<String,Object> result=new HashMap<String,Object>();
					result.put("return_type", 3);
					return result;
				}
			}
			
			@Override
			protected void onPostExecute(HashMap result) {
				super.onPostExecute(result);
				// The reply is handled only while the loading dialog is still showing; if it was
				// closed earlier, the result is ignored.
				if(mLoadingDialog.isShowing())
				{
					dismissLoadingDialog();
					// Values 0 and 3 show the same error toast. Any other value is treated as a
					// server reply whose DataResult sits under "return_data".
					int return_type = StringUtils.toInt(result.get("return_type"));
					Log.e(TAG, "登录return_type=="+return_type);
					if(return_type==0){//网络问题
						UIHelper.showToast(getApplicationContext(),R.string.network_returndata_error);
					}else if(3==return_type){//未知错误
						UIHelper.showToast(getApplicationContext(),R.string.network_returndata_error);
					}else{//返回
						String s=new String();
						DataResult dataResult = (DataResult) result.get("return_data");
						// Only this business code counts as a successful login, compared ignoring
						// case; any other code shows the server's message.
						if("20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())){
							try {
								//dataResult.getResult() json字符串
								String jsonStr=dataResult.getResult();
								ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
								// The result string is parsed by Jackson into a map, and each
								// field below is read from it by key; a missing key gives null.
								HashMap<String, String> resultJsondata = mapper.readValue(jsonStr, HashMap.class);
								Log.e(TAG, "resultJsondata=="+resultJsondata.keySet());
								String userId = resultJsondata.get("userid");
								String dynamiCkey = resultJsondata.get("dynamickey");
								String userType = resultJsondata.get("usertype");
								String organization = resultJsondata.get("organization");
								String usernickname = resultJsondata.get("usernickname");
								String uploadfileservice = resultJsondata.get("uploadfileservice");
								String downloadfileservice = resultJsondata.get("downloadfileservice");
								
								String KEY_ID = resultJsondata.get("KEY_ID");
								String EMPLOEE_CODE = resultJsondata.get("EMPLOEE_CODE");
								String EMPLOEE_NAME = resultJsondata.get("EMPLOEE_NAME");
								String IDENTIFIED_ID = resultJsondata.get("IDENTIFIED_ID");
								String GENDER = resultJsondata.get("GENDER");
								String TELEPHONE = resultJsondata.get("TELEPHONE");
								String PHONE = resultJsondata.get("PHONE");
								String EMAIL = resultJsondata.get("EMAIL");
								String SHORT_NAME = resultJsondata.get("SHORT_NAME");
								String POST_NAME = resultJsondata.get("POST_NAME");
								String POINT_TOTAL = resultJsondata.get("POINT_TOTAL");

								key = cipherKeyGeneraterHelper.getKey(CipherType.AES.value(), CipherType.AES.getName());
								cipherKeyGeneraterHelper.close();
								
								// The whole raw response, not only the copied fields, is encrypted
								// and stored as encryptStr.
								BaseCipher cipher = new AESCipher(key, true);
								String encryptStr = cipher.encrypt(jsonStr);
								PointUserInfo pointUserInfo = PointUserInfo.getInstance(PointLoginActivity.this);
								pointUserInfo.setEncryptStr(encryptStr);
								pointUserInfo.setDownloadfileservice(downloadfileservice);
								pointUserInfo.setDynamickey(dynamiCkey);
								pointUserInfo.setEMAIL(EMAIL);
								pointUserInfo.setEMPLOEE_CODE(EMPLOEE_CODE);
								pointUserInfo.setEMPLOEE_NAME(EMPLOEE_NAME);
								pointUserInfo.setGENDER(GENDER);
								pointUserInfo.setIDENTIFIED_ID(IDENTIFIED_ID);
								pointUserInfo.setKEY_ID(KEY_ID);
								pointUserInfo.setOrganization(organization);
								pointUserInfo.setPHONE(PHONE);
								pointUserInfo.setPOINT_TOTAL(POINT_TOTAL);
								pointUserInfo.setPOST_NAME(POST_NAME);
								pointUserInfo.setSHORT_NAME(SHORT_NAME);
								pointUserInfo.setTELEPHONE(TELEPHONE);
								pointUserInfo.setUploadfileservice(uploadfileservice);
								pointUserInfo.setUserId(userId);
								pointUserInfo.setUsernickname(usernickname);
								// usertype arrives as a string and is converted with
								// StringUtils.toInt.
								pointUserInfo.setUsertype(StringUtils.toInt(userType));
								
								PointSaveUserInfo pointSaveUserInfo = new PointSaveUserInfo();
								//get the rember password info
								issave = fragment_login_rememberPwd.isChecked();
								pointSaveUserInfo.setIsSave(issave);
								// The password is kept only when "remember" is on; otherwise an
								// empty string is stored, which initViews and onItemClick then
								// restore.
								if (issave) {
									pointSaveUserInfo.setPassword(passwd);
								}else {
									pointSaveUserInfo.setPassword("");
								}
								
								pointSaveUserInfo.setPhone(tel);
								if (saveUserInfoList==null) {
									saveUserInfoList = new ArrayList<PointSaveUserInfo>();
								}
								
								//if the record is exist , to delete it(maybe change password)
								int size = saveUserInfoList.size();
								for (int i = 0; i < size; i++) {
									PointSaveUserInfo p = saveUserInfoList.get(i);
									if (p.getPhone().equals(pointSaveUserInfo.getPhone())) {
										saveUserInfoList.remove(p);
										break;
									}
								}
								//add the new record first
								saveUserInfoList.add(0,pointSaveUserInfo);
								
								// Writes the whole list, not just the new record, over the stored
								// config value.
								saveData(PointLoginActivity.this, saveUserInfoList );
								
								UIHelper.showToast(PointLoginActivity.this, "登入成功!");
								
								Intent intent = new Intent(PointLoginActivity.this, PointPersonActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
								// Finishing here means going back from the person screen does not
								// return to the login form.
								finish();
								Logger.d(TAG, "登录成功：");
							} catch (Exception e) {
								// Any failure while parsing, encrypting or saving shows the
								// generic error toast and leaves the user on this screen.
								Logger.e(TAG, "", e);
								UIHelper.showToast(getApplicationContext(),R.string.network_returndata_error);
							}
						}else{
							Log.e(TAG, "登录失败："+dataResult.toString());
							s="登录失败："+dataResult.getBusinessErrorMessage();
							// Shows the server's business error message as given.
							UIHelper.showToast(getBaseContext(),dataResult.getBusinessErrorMessage());
						}	
					}
					
				}
			}
		});
	}
	
	/*
	 * 以JSON格式存储登录记录列表
	 */
	private void saveData(Context context,ArrayList<PointSaveUserInfo> list){
		// Each record is turned into JSON and collected into one array stored under
		// POINT_SAVE_LOGINUSERINFO.
		DfnappConfig config = DfnappConfig.getAppConfig(context);
		Properties properties = new Properties();
		JSONArray arrayList=new JSONArray();
		// A JSONException stops the loop, but the records added before it are still saved.
		try {
			for(PointSaveUserInfo p:list){
				arrayList.put(p.toJSON());
			}
		} catch (JSONException e) {
			Logger.e(TAG, e.toString());
		}
		properties.setProperty("POINT_SAVE_LOGINUSERINFO", arrayList.toString());
		config.set(properties);
	}
	
	/**
	 * 将本地存储的登录记录转换为对象返回
	 * @param context Context
	 */
	private ArrayList<PointSaveUserInfo> readJsonToList(Context context){
		DfnappConfig config = DfnappConfig.getAppConfig(context);
		// Reads the same key that saveData writes.
		String jsonStr = config.get("POINT_SAVE_LOGINUSERINFO");
		ArrayList<PointSaveUserInfo> PSUI = new ArrayList<PointSaveUserInfo>();
		try {
		    // A value that is missing, malformed or not a JSON array throws, which the catch below
		    // handles.
		    JSONArray jsonArray = (JSONArray) new JSONTokener(jsonStr).nextValue();
		    int size = jsonArray.length();
		    for (int index = 0; index < size; index++) {
		    	PointSaveUserInfo info = new PointSaveUserInfo(jsonArray.getJSONObject(index));
		    	PSUI.add(info);
		    }
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
			
		}
		return PSUI;
	}
	
	
	private boolean verifyLoginMsg(String tel,String password){
		
		boolean flag = false;
		// Checks run in order and only the first failure is shown: empty phone, then empty
		// password, then password format.
		if (StringUtils. isEmpty(tel)) {
			UIHelper.showToast( getApplicationContext(),R.string.point_inputtel_label);
		} else if(StringUtils.isEmpty(password)){
			UIHelper.showToast( getApplicationContext(),R.string.inputpwd_label);
		}else if (StringUtils.phoneCheck(tel)&& !StringUtils. passwordCheck(password)) {
			UIHelper.showToast( getApplicationContext(),R.string.inputsixpwd_label);
		}else{
			flag = true;
		}
		return flag;
	}

	/**
	 * 下拉选择的一条记录
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Closes the dropdown first so the chosen record fills the form in view.
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
		// Bounds-checks the position against the list before reading from it.
		if (saveUserInfoList != null && saveUserInfoList.size()>position && position>=0) {
			PointSaveUserInfo pointSaveUserInfo = saveUserInfoList.get(position);
			fragment_login_tel.setText(pointSaveUserInfo.getPhone());
			// A record saved with remember off clears the password field instead of filling it.
			if (pointSaveUserInfo.getIsSave()) {
				fragment_login_pwd.setText(pointSaveUserInfo.getPassword());
			}else {
				fragment_login_pwd.setText("");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a popup that may still be showing before the activity's window goes away.
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
		popupWindow = null;
	}
}
