/*
 * Runs the sign-in screen. It restores the most recently used account from a JSON list kept in the
 * app config, checks the typed account and password, and posts them through DfnAppHttpClient on a
 * background task. On a successful business reply, the returned JSON is parsed into a string map.
 * That map fills DataManager, the application object, FileManager, ServiceConfig and a Properties
 * bundle written to DfnappConfig, and then either UserInfo or PointUserInfo, depending on the
 * login type. The saved-account list is shared by initViews, the drop-down popup and the success
 * path. The success path moves the account just used to the head of the list and saves it.
 */
package com.melretra.honda.ui;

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
import com.melretra.honda.async.GetSignInTask;
import com.melretra.honda.bean.SaveUserInfo;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.service.HDappGCMService;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.point.PointPersonActivity;
import com.melretra.honda.utils.BaseUtils;
import com.melretra.honda.utils.CipherKeyGeneraterHelper;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.ListUtils;
import com.melretra.honda.utils.SharedPreferencesUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.view.pointview.HistoryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every click is handled here in onClick, which dispatches on the view id; the remember-password
 * check box is the only control with a listener of its own.
 */
public class LoginActivity extends DfnBaseFragmentActivity implements
        View.OnClickListener {
    private final static String TAG = "LoginActivity";
    /**
     * Request code passed to startActivityForResult for the register screen and matched in
     * onActivityResult; a RESULT_OK reply under this code closes the login screen.
     */
    private final static int ACTION_REGISTER = 0;

    private LinearLayout backLayout;
    private TextView titleTv;

    private EditText telEd;
    private EditText pwdEd;
    private CheckBox rememberPwdCb;
    private TextView losePwdCb;
    private Button registerBtn;
    private Button loginBtn;

    /**
     * AES key fetched from cipherKeyGeneraterHelper on a successful login; it encrypts the raw
     * login JSON before that JSON is stored in UserInfo or PointUserInfo.
     */
    private String key;
    /**
     * Created in initViews and closed right after the key is read on the success path, which then
     * finishes the activity.
     */
    private CipherKeyGeneraterHelper cipherKeyGeneraterHelper;

    private LinearLayout xialaLayout;
    /**
     * Built on the first click of the drop-down and reused on later clicks; onDestroy dismisses it
     * and sets it to null.
     */
    private PopupWindow pop; // 下拉历史账号的弹出界面
    private HistoryView accountHistoryView;
    /**
     * Kept in step by the check box listener, but the success path reads rememberPwdCb.isChecked()
     * into it again, so the state of the widget when the reply arrives is what gets saved.
     */
    private boolean issave = false; // 记住密码CheckBox是否已经被选中
    /**
     * Most recent account first: the success path removes any older entry with the same phone and
     * inserts the logged-in account at index 0, and initViews fills the fields from index 0.
     */
    private ArrayList<SaveUserInfo> saveUserInfoList; // 保存登陆的用户信息的列表

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views must be bound before initEvents registers listeners on them, otherwise the
        // listeners would be set on null fields.
        initViews();
        initEvents();
    }

    protected void initViews() {
        cipherKeyGeneraterHelper = new CipherKeyGeneraterHelper(this);
        // 标题
        String title = getResources().getString(R.string.login_title);
        backLayout = (LinearLayout) findViewById(R.id.header_layout_leftview_container);
        titleTv = (TextView) findViewById(R.id.header_htv_subtitle);
        titleTv.setText(title);
        // 内容
        telEd = (EditText) findViewById(R.id.fragment_login_tel);
        pwdEd = (EditText) findViewById(R.id.fragment_login_pwd);
        rememberPwdCb = (CheckBox) findViewById(R.id.fragment_login_rememberPwd);
        losePwdCb = (TextView) findViewById(R.id.fragment_login_losePwd);
        registerBtn = (Button) findViewById(R.id.fragment_login_registerBtn);
        loginBtn = (Button) findViewById(R.id.fragment_login_loginBtn);
        // 下拉历史账户选择
        xialaLayout = (LinearLayout) findViewById(R.id.fragment_login_xiala_layout);

        // 获得保存用户信息列表
        saveUserInfoList = readJsonToList(this);
        // With no saved accounts the drop-down area is hidden, so showFlowList can't be reached
        // from it.
        if (ListUtils.getSize(saveUserInfoList) == 0) {
            xialaLayout.setVisibility(View.GONE);
        } else {
            xialaLayout.setVisibility(View.VISIBLE);
            // A saved password is an empty string unless remembering was checked when it was
            // stored, so for such accounts pwdEd is left empty here.
            SaveUserInfo saveUserInfo = saveUserInfoList.get(0);
            telEd.setText(saveUserInfo.getPhone());
            pwdEd.setText(saveUserInfo.getPassword());
            rememberPwdCb.setChecked(saveUserInfo.getIsSave());
        }

    }

    protected void initEvents() {
        // All five clickable views route to this activity's onClick; the check box is wired
        // separately below.
        backLayout.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        losePwdCb.setOnClickListener(this);
        xialaLayout.setOnClickListener(this);

        rememberPwdCb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                            boolean arg1) {
                        // Only mirrors the box into issave; nothing is written to storage at this
                        // point.
                        issave = arg1;
                    }
                });
    }

    // 重写返回按键事件
    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the "AGAIN" preference is read. Only the
        // exact string "true" reopens MainFragmentActivity; any other stored value, or the default
        // returned when the key is absent, just finishes. Unlike the header back button, this path
        // leaves the flag as it is.
        super.onBackPressed();
        String again = SharedPreferencesUtils.getString(LoginActivity.this,
                "AGAIN", "AGAIN", "flase", 0);

        if ("true".equals(again)) {
            startAnimActivity(MainFragmentActivity.class);
        }
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_layout_leftview_container:
            String again = SharedPreferencesUtils.getString(LoginActivity.this,
                    "AGAIN", "AGAIN", "flase", 0);
            // Same flag check as the back key, but here the flag is also reset to "false" after
            // the main screen is reopened.
            if ("true".equals(again)) {
                startAnimActivity(MainFragmentActivity.class);
                SharedPreferencesUtils.writeString(this, "AGAIN", "AGAIN",
                        "false", 0);
            }
            finish();
            break;
        case R.id.fragment_login_registerBtn:
            // Registration is started in a new task with ACTION_REGISTER as the request code, and
            // this screen finishes straight after, with the swipe-in animation applied to the
            // transition.
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, ACTION_REGISTER);
            overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
            finish();
            break;
        case R.id.fragment_login_losePwd:
            startAnimActivity(ForgetPasswordActivity.class);
            break;
        case R.id.fragment_login_loginBtn:
            hideSoftInputView();
            // Both fields are trimmed, so surrounding spaces never reach validation or the
            // request.
            String tel = telEd.getText().toString().trim();
            String passwd = pwdEd.getText().toString().trim();
            // Example: an account made only of digits keeps type "0", while "WD1234" starts with
            // "WD" and becomes type "1". The length check keeps substring from throwing on
            // one-character input such as "W".
            String type = "0";// 通过手机号登陆类型是0，点信是1
            int len = tel.length();
            if (len >= 2 && "WD".equals(tel.substring(0, 2))) {
                type = "1";
            }

            // verifyLoginMsg shows its own toast and returns false on the first failing rule, so
            // no request is sent for empty or badly formed input.
            if (verifyLoginMsg(tel, passwd, type)) {
                getLoginInfo(tel, passwd, type);
            }
            break;
        case R.id.fragment_login_xiala_layout:
            showFlowList(v);
            break;
        default:
            break;
        }
    }

    /**
     * 显示点击下拉以后的可以选择的账号的列表，弹出在手机号输入框下方
     * 
     * @param parent
     *            被点击的下拉按钮
     */
    @SuppressWarnings("deprecation")
    private void showFlowList(View parent) {
        // The popup is as wide as the phone field plus 20 pixels. The list handed to HistoryView
        // is the saveUserInfoList object at the moment the popup is first built.
        if (pop == null) { // 这里使用popupwindow实现下拉功能，首先实例化一个popupwindow
            // 指定为包裹内容
            pop = new PopupWindow(telEd.getWidth() + 20,
                    LayoutParams.WRAP_CONTENT);
            accountHistoryView = new HistoryView(this);
            accountHistoryView.setSaveUserInfoList(saveUserInfoList);
            accountHistoryView
                    .setOnItemSelectListener(new AdapterView.OnItemClickListener() {// 将下拉的历史账号的列表中的每一个选项的点击事件加上之前添加到类中的一个监听事件
                                @Override
                                public void onItemClick(
                                        AdapterView<?> parent, View view,
                                        int position, long id) {
                                    // The popup is dismissed before the fields are filled, so the
                                    // selection closes the list even when the position is out of
                                    // range.
                                    if (pop != null) {
                                        pop.dismiss(); // 关闭选择历史账号数据时显示的popupshow窗口
                                    }
                                    // The bounds check keeps a stale position from indexing past
                                    // the list. The password is filled only for entries saved with
                                    // remembering on; otherwise the field is cleared so the
                                    // previous account's password does not stay in it.
                                    if (saveUserInfoList != null 
                                            && saveUserInfoList.size() > position && position >= 0) {
                                        SaveUserInfo saveUserInfo = (SaveUserInfo) saveUserInfoList
                                                .get(position);
                                        telEd.setText(saveUserInfo.getPhone());
                                        if (saveUserInfo.getIsSave()) {
                                            pwdEd.setText(saveUserInfo
                                                    .getPassword());
                                        } else {
                                            pwdEd.setText("");
                                        }
                                    }
                                }
                            });
            // 在pop中设置setOutsideTouchable（true）之后监听touch，touch到外边触发这个事件后pop会关闭
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            pop.setContentView(accountHistoryView);
        }
        // 12 dp converted to pixels by BaseUtils.dip2px, passed as the vertical offset of
        // showAsDropDown so the list sits a little below the phone field.
        int marginRight = BaseUtils.dip2px(this, 12);
        // With an empty list the popup is built but not shown.
        if (saveUserInfoList != null 
                && saveUserInfoList.size() > 0) {
            pop.showAsDropDown(telEd, 0, marginRight);// 显示popupwindow在手机号输入框的下面

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed so it does not stay attached to a destroyed window, then cleared
        // so a new instance would be built from scratch.
        if (pop != null) {
            pop.dismiss();
        }
        pop = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK under ACTION_REGISTER closes this screen; other request codes and results
        // are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case ACTION_REGISTER: // 判断是否是注册完成的回调
                // 如果是则关闭当前登录界面
                finish();
                break;
            }
        }
    }
    
    /*
     * 获取登陆信息
     */
    private void getLoginInfo(final String tel, final String passwd,
            final String type) {
        // The task is run through putAsyncTask from the base activity. The loading dialog shown in
        // onPreExecute also acts as a flag in onPostExecute.
        putAsyncTask(new AsyncTask<Void, Void, HashMap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("正在提交...");
            };

            @Override
            protected HashMap doInBackground(Void... arg0) {
                // Starts as an empty map, so a failure before openSend returns still leaves a map
                // to put return_type into.
                HashMap result = new HashMap();
                try {
                    DfnAppHttpClient hc = new DfnAppHttpClient(
                            getApplicationContext(), application);

                    // The request carries PHONE, PASSWORD and TYPE under the service pair "2001"
                    // and "20010001"; the map returned by openSend replaces the empty one.
                    ServiceConfigBean scf = new ServiceConfigBean("2001",
                            "20010001");

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("PHONE", tel);
                    params.put("PASSWORD", passwd);
                    params.put("TYPE", type);
                    result = hc.openSend(params, scf);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a failure building the client or sending, yields a
                    // map holding only return_type 3, which onPostExecute reports as a data error.
                    result.put("return_type", 3);
                }
                return result;
            }

            protected void onPostExecute(HashMap result) {
                super.onPostExecute(result);
                // If the loading dialog is no longer showing, the whole reply is dropped with no
                // toast and no change of state.
                if (mLoadingDialog.isShowing()) {
                    dismissLoadingDialog();
                    // StringUtils.toInt turns the return_type entry into an int. Both 0 and 3 show
                    // the same network error; any other value is treated as a reply with a
                    // DataResult under return_data.
                    int return_type = StringUtils.toInt(result
                            .get("return_type"));
                    Log.e(TAG, "登录return_type==" + return_type);
                    if (return_type == 0) {
                        UIHelper.showToast(getApplicationContext(),
                                R.string.network_returndata_error);
                    } else if (3 == return_type) {
                        UIHelper.showToast(getApplicationContext(),
                                R.string.network_returndata_error);
                    } else {
                        String loginInfoStr = new String();
                        DataResult dataResult = (DataResult) result
                                .get("return_data");
                        // Success depends only on the business error code matching "20010000",
                        // ignoring case; any other code shows the server's business message as the
                        // toast.
                        if (!"20010000".equalsIgnoreCase(dataResult
                                .getBusinessErrorCode())) {
                            Log.e(TAG, "登录失败：" + dataResult.toString());
                            String msg = "登录失败："
                                    + dataResult.getBusinessErrorMessage();
                            UIHelper.showToast(getBaseContext(),
                                    dataResult.getBusinessErrorMessage());
                        } else {
                            // Any exception in the success branch, from JSON parsing, parseInt of
                            // the router port or user type, encryption or the config writes, is
                            // caught below and shown as the generic data error. In that case
                            // finish() is skipped and the screen stays open.
                            try {
                                String jsonStr = dataResult.getResult();

                                // 解析服务返回的登录用户信息
                                ObjectMapper mapper = JsonUtil
                                        .getJsonObjectMapper();
                                // The result string is read as a flat map. Each get below assigns
                                // to a String, so a value of another type under a key read here
                                // raises ClassCastException and ends in the catch.
                                HashMap<String, String> resultJsondata = mapper
                                        .readValue(jsonStr, HashMap.class);
                                String userId = resultJsondata.get("userid");
                                String dynamiCkey = resultJsondata
                                        .get("dynamickey");
                                String userType = resultJsondata
                                        .get("usertype");
                                String organization = resultJsondata
                                        .get("organization");
                                String usernickname = resultJsondata
                                        .get("usernickname");
                                String uploadfileservice = resultJsondata
                                        .get("uploadfileservice");
                                String downloadfileservice = resultJsondata
                                        .get("downloadfileservice");

                                // The dynamic key and user id go into DataManager, the application
                                // and ServiceConfig before the type-specific branch, so both login
                                // types share them.
                                DataManager.getInstance().setDynamicKey(
                                        dynamiCkey);
                                DataManager.getInstance().setUserId(userId);
                                
                                getBaseApplication().setUserId(userId);
                                getBaseApplication().setUserText(usernickname);

                                // Both file service addresses come straight from the reply and
                                // replace whatever FileManager held before.
                                FileManager.getInstance(LoginActivity.this)
                                        .setDownloadServiceUrl(
                                                downloadfileservice);
                                FileManager.getInstance(LoginActivity.this)
                                        .setUploadServiceUrl(
                                                uploadfileservice);
                                
                                // 初始化会员Id,动态密码
                                DfnappConfig dfnappConfig = DfnappConfig
                                        .getAppConfig(LoginActivity.this);
                                ServiceConfig serviceConfig = ServiceConfig
                                        .getInstance(LoginActivity.this);

                                // routerPort() must parse as an int here; a non-numeric value
                                // throws and stops the whole success path before anything is
                                // persisted.
                                serviceConfig.setRouterIP(DfnApplication.routerIp());
                                serviceConfig
                                        .setRouterPort(Integer
                                                .parseInt(DfnApplication.routerPort()));
                                serviceConfig.setUserId(userId);
                                serviceConfig.setDynamicKey(dynamiCkey);
                                serviceConfig.setKeepGcmService(true);

                                // Collected here but written to DfnappConfig only near the end,
                                // after the type "0" branch may have added the user-info number.
                                // The typed account and password are stored under both the EAP_
                                // keys and the plain keys.
                                Properties dfnapp_net_properties = new Properties();
                                dfnapp_net_properties.setProperty("ROUTER_IP",
                                        DfnApplication.routerIp());
                                dfnapp_net_properties.setProperty(
                                        "ROUTER_PORT",
                                        DfnApplication.routerPort());
                                dfnapp_net_properties.setProperty("userid",
                                        userId);
                                dfnapp_net_properties.setProperty("userid1",
                                        userId);
                                dfnapp_net_properties.setProperty(
                                        "DYNAMIC_KEY", dynamiCkey);
                                dfnapp_net_properties.setProperty(
                                        "EAP_USERNAME", tel);
                                dfnapp_net_properties.setProperty(
                                        "EAP_PASSWORD", passwd);
                                dfnapp_net_properties.setProperty("PHONE", tel);
                                dfnapp_net_properties.setProperty("PASSWORD",
                                        passwd);

                                // The entry put into the list is the object returned by
                                // SaveUserInfo.getInstance, filled with the phone, the remember
                                // flag and either the password or an empty string.
                                SaveUserInfo mSaveUserInfo = SaveUserInfo
                                        .getInstance(LoginActivity.this);

                                /**
                                 * 获取本次输入的手机号和通过CheckBox控件获得是否记住密码并设置到保存的用户信息
                                 */
                                String telStr = telEd.getText().toString()
                                        .trim();
                                issave = rememberPwdCb.isChecked();
                                mSaveUserInfo.setIsSave(issave); // 如果被选中，返回的是true，没有被选中返回的是false。
                                if (issave) { // 如果选中记住账号，则设置保存用户的信息的密码为现在输入框中的密码
                                    mSaveUserInfo.setPassword(passwd);
                                } else { // 如果没有被选中
                                    mSaveUserInfo.setPassword(""); // 则设置密码为空
                                }
                                mSaveUserInfo.setPhone(tel);
                                if (saveUserInfoList == null) {
                                    saveUserInfoList = new ArrayList<SaveUserInfo>();
                                }
                                /**
                                 * 将此用户信息加入到列表的首位前只需要判断列表中是否存在以往输入过的该账号信息
                                 * 用户名如果已存在则删除。
                                 */
                                int size;
                                // Only the first entry with the same phone is removed, and the
                                // loop breaks at once so the removal can't shift indexes under it.
                                // Example: [A, B, C] becomes [A, C] after logging in as B, then
                                // [B, A, C] after the insert below.
                                size = saveUserInfoList.size();
                                for (int i = 0; i < size; i++) {
                                    SaveUserInfo info = saveUserInfoList.get(i);
                                    if (info.getPhone().equals(telStr)) {
                                        saveUserInfoList.remove(info);
                                        break;
                                    }
                                }
                                saveUserInfoList.add(0, mSaveUserInfo);
                                /**
                                 * 将用户信息列表保存到配置文件当中
                                 */
                                saveData(LoginActivity.this,
                                		saveUserInfoList);

                                // Type "0" fills UserInfo, starts the service, queues the sign-in
                                // task and sets RESULT_OK. Type "1" fills PointUserInfo and opens
                                // PointPersonActivity. onClick only produces these two values.
                                if (type.equals("0")) { // 返回的是个人用户信息
                                    String userInfoNo = resultJsondata
                                            .get("USER_INFO_NO");
                                    String carNo = resultJsondata
                                            .get("CAR_NO");
                                    String carShelfNo = resultJsondata
                                            .get("CAR_SHELF_NO");
                                    String phone = resultJsondata.get("PHONE");
                                    String email = resultJsondata.get("EMAIL");
                                    String userPoint = resultJsondata
                                            .get("USER_POINT");
                                    String checkRecDate = resultJsondata
                                            .get("CHECK_REC_DATE");
                                    String is_sv = StringUtils
                                            .getNoEmpty(resultJsondata
                                                    .get("IS_SV"));

                                    // The key comes from the helper, which is closed right after.
                                    // The whole raw reply string, not just the fields read above,
                                    // is encrypted and kept in UserInfo, while the parsed map is
                                    // handed to the application as is.
                                    key = cipherKeyGeneraterHelper
                                            .getKey(CipherType.AES.value(),
                                                    CipherType.AES.getName());
                                    cipherKeyGeneraterHelper.close();

                                    BaseCipher cipher = new AESCipher(key, true);
                                    // 登录返回信息加密
                                    String encryptStr = cipher
                                            .encrypt(jsonStr);

                                    UserInfo userInfo = UserInfo
                                            .getInstance(LoginActivity.this);
                                    userInfo.setUserId(userId);
                                    userInfo.setUploadfileservice(uploadfileservice);
                                    userInfo.setDownloadfileservice(downloadfileservice);
                                    userInfo.setDynamickey(dynamiCkey);
                                    // Integer.parseInt throws on a null or non-numeric usertype
                                    // and sends control to the catch; the type "1" branch uses
                                    // StringUtils.toInt for the same field instead.
                                    userInfo.setUsertype(Integer
                                            .parseInt(userType));
                                    userInfo.setOrganization(organization);
                                    userInfo.setUsernickname(usernickname);

                                    userInfo.setUserInfoNo(userInfoNo);
                                    userInfo.setCarNo(carNo);
                                    userInfo.setCarShelfNo(carShelfNo);
                                    userInfo.setPhone(phone);
                                    userInfo.setEmail(email);
                                    userInfo.setUserPoint(userPoint);
                                    userInfo.setCheckRecDate(checkRecDate);
                                    userInfo.setIsSv(is_sv);
                                    userInfo.setUserLoginEncryInfo(encryptStr);
                                    application
                                            .setDecryUserLoginInfo(resultJsondata);

                                    // 加入当前用户的信息到配置信息当中
                                    dfnapp_net_properties.setProperty(
                                            "CURRENTUSER_USER_INFO_NO",
                                            userInfoNo);
                                    dfnapp_net_properties.setProperty(
                                            "USER_INFO_NO", userInfoNo);

                                    // start GCM service
                                    String routerIP = serviceConfig
                                            .getRouterIP();
                                    int routerPort = serviceConfig
                                            .getRouterPort();
                                    String dynamicKey = serviceConfig
                                            .getDynamicKey();
                                    Intent intentGCM = new Intent(
                                            LoginActivity.this,
                                            HDappGCMService.class);
                                    intentGCM.putExtra("USER_ID", userId);
                                    intentGCM.putExtra("DYNAMIC_KEY",
                                            dynamicKey);
                                    intentGCM.putExtra("ROUTER_IP", routerIP);
                                    intentGCM.putExtra("ROUTER_PORT",
                                            routerPort);
                                    startService(intentGCM);

                                    // GetSignInTask receives the user-info number and the phone
                                    // returned by the server, not the typed account, and runs
                                    // through the same putAsyncTask.
                                    GetSignInTask getSignInTask = new GetSignInTask(
                                            application,
                                            LoginActivity.this, userInfoNo,
                                            phone, 0);

                                    putAsyncTask(getSignInTask);

                                    // RESULT_OK reports success to whatever screen started this
                                    // one; the type "1" branch sets no result.
                                    setResult(RESULT_OK);

                                } else if (type.equals("1")) { // 点信用户登陆信息
                                    String KEY_ID = resultJsondata
                                            .get("KEY_ID");
                                    String EMPLOEE_CODE = resultJsondata
                                            .get("EMPLOEE_CODE");
                                    String EMPLOEE_NAME = resultJsondata
                                            .get("EMPLOEE_NAME");
                                    String IDENTIFIED_ID = resultJsondata
                                            .get("IDENTIFIED_ID");
                                    String GENDER = resultJsondata.get("GENDER");
                                    String TELEPHONE = resultJsondata
                                            .get("TELEPHONE");
                                    String PHONE = resultJsondata.get("PHONE");
                                    String EMAIL = resultJsondata.get("EMAIL");
                                    String SHORT_NAME = resultJsondata
                                            .get("SHORT_NAME");
                                    String POST_NAME = resultJsondata
                                            .get("POST_NAME");
                                    String POINT_TOTAL = resultJsondata
                                            .get("POINT_TOTAL");
                                    // Same key fetch, close and encryption as the type "0" branch;
                                    // here the encrypted string goes to PointUserInfo.
                                    key = cipherKeyGeneraterHelper
                                            .getKey(CipherType.AES.value(),
                                                    CipherType.AES.getName());
                                    cipherKeyGeneraterHelper.close();

                                    BaseCipher cipher = new AESCipher(key, true);
                                    // 登录返回信息加密
                                    String encryptStr = cipher
                                            .encrypt(jsonStr);

                                    PointUserInfo pointUserInfo = PointUserInfo
                                            .getInstance(LoginActivity.this);
                                    pointUserInfo.setEncryptStr(encryptStr);
                                    pointUserInfo
                                            .setDownloadfileservice(downloadfileservice);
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
                                    pointUserInfo
                                            .setUploadfileservice(uploadfileservice);
                                    pointUserInfo.setUserId(userId);
                                    pointUserInfo
                                            .setUsernickname(usernickname);
                                    pointUserInfo.setUsertype(StringUtils
                                            .toInt(userType));
                                    UIHelper.showToast(LoginActivity.this,
                                            "登入成功!");
                                    // Only this branch writes the AUTO_LOGIN flag; it then opens
                                    // PointPersonActivity in a new task with the swipe animation.
                                    SharedPreferencesUtils.writeString(
                                            LoginActivity.this, "AUTO_LOGIN",
                                            "AUTO_LOGIN", "true", 0);// 登陆成功时保存自动登陆的标识
                                    Intent intent = new Intent(
                                            LoginActivity.this,
                                            PointPersonActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.swip_in,
                                            R.anim.swip_stay);
                                }

                                // Written for both types after the branch, so the USER_INFO_NO
                                // entries appear only for type "0". finish() follows, closing the
                                // screen on every path that reaches this point.
                                dfnappConfig
                                        .set(dfnapp_net_properties);
                                // 登陆完成以后关闭登陆界面
                                finish();

                                Logger.d(TAG, "登录成功");
                            } catch (Exception e) {
                                Logger.e(TAG, "", e);
                                UIHelper.showToast(getApplicationContext(),
                                        R.string.network_returndata_error);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * 把用户信息列表保存到应用配置
     * 
     * @param context
     * @param saveInfoList
     */
    private void saveData(Context context, ArrayList<SaveUserInfo> saveInfoList) {

        // Each entry is turned into JSON with toJSON and the whole list is stored as one array
        // under SAVE_LOGINUSERINFO. If toJSON throws, the loop stops there and the entries
        // gathered so far are still saved; an empty list stores "[]".
        DfnappConfig config = DfnappConfig.getAppConfig(context);
        Properties properties = new Properties();

        JSONArray jsonArray = new JSONArray();
        try {
            for (SaveUserInfo saveUserInfo : saveInfoList) {
                JSONObject item = saveUserInfo.toJSON();
                jsonArray.put(item);
            }
        } catch (JSONException e) {
            Logger.e(TAG, e.toString());
        }
        properties.setProperty("SAVE_LOGINUSERINFO", jsonArray.toString());

        config.set(properties);
    }

    /**
     * 获取保存的用户数据
     * 
     * @param context
     * @return
     */
    private ArrayList<SaveUserInfo> readJsonToList(Context context) {
        // Reads the same SAVE_LOGINUSERINFO key that saveData writes.
        String userInfoStr = DfnappConfig.getAppConfig(context).get(
                "SAVE_LOGINUSERINFO");
        // The log reports only whether a value exists, not its content.
        Log.e(TAG, "config====" + (userInfoStr == null ? "null" : "loaded"));

        ArrayList<SaveUserInfo> saveInfoList = new ArrayList<SaveUserInfo>();

        try {
            // Parsing failures are logged and return the entries read before the failure, often an
            // empty list, and never null. These include a missing value and a top-level value that
            // is not an array, which fails the cast.
            JSONArray jsonAry = (JSONArray) new JSONTokener(userInfoStr)
                    .nextValue();
            int size = jsonAry.length();
            for (int i = 0; i < size; i++) {
                // Each array element is rebuilt into a SaveUserInfo. A bad element ends the loop,
                // and the earlier entries are kept.
                SaveUserInfo saveInfo = new SaveUserInfo(jsonAry.getJSONObject(i));
                saveInfoList.add(saveInfo);
            }

            return saveInfoList;
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
        return saveInfoList;
    }

    /**
     * Rules are checked in order and only the first failure shows a toast: empty account, then
     * empty password, then phone format, the last only for type "0". Example: "WD123" with a
     * password gets type "1" and passes without phoneCheck, while an empty account with an empty
     * password reports only the account.
     */
    private boolean verifyLoginMsg(String tel, String password, String type) {
        boolean isVerify = false;
        if (StringUtils.isEmpty(tel)) {
            // 手机号码不能为空！
            UIHelper.showToast(getApplicationContext(), R.string.inputtel_label);
        } else if (StringUtils.isEmpty(password)) {
            // 密码不能为空！
            UIHelper.showToast(getApplicationContext(), R.string.inputpwd_label);
        } else if (type.equals("0") && !StringUtils.phoneCheck(tel)) {
            // 手机号码格式错误！
            UIHelper.showToast(getApplicationContext(), R.string.teltypeerror_label);
        } else {
            isVerify = true;
        }
        return isVerify;
    }

}
