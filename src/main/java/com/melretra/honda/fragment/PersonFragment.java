/*
 * Builds the personal-centre screen and sends each row tap to another fragment, or to a login
 * activity when the user is not logged in. The header's right text switches between the login and
 * logout strings from DfnApplication's login state. A cached avatar bitmap is read from
 * LogConfig.DIR_PATH for the user number stored in DfnappConfig. Two background requests run here:
 * one controls the new-push label, and one replays the stored PHONE and PASSWORD. The replay
 * rebuilds the session held in DataManager, DfnApplication, UserInfo, FileManager, ServiceConfig
 * and DfnappConfig, then starts HDappGCMService.
 */
package com.melretra.honda.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.szlanyou.common.log.LogConfig;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.service.HDappGCMService;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.ui.LoginActivity;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.ui.point.PointLoginActivity;
import com.melretra.honda.utils.CipherKeyGeneraterHelper;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.view.CircularImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Serves as the click listener for every row and for the header. onCreateView must run first,
 * because it creates the cipher helper and starts the push query. onActivityCreated then runs
 * initViews, initEvents and init, in that order.
 */
public class PersonFragment extends DfnBaseFragment implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult by jumpToLoginActivity; onActivityResult
     * refreshes the header and avatar only for this code.
     */
    private static final int ACTION_LOGIN = 0;
    private View view;
    public static final String TAG = "PersonFragment";
    private LinearLayout backLayout, rightLayout;
    private TextView titleTv, rightTv;
    private CircularImage customer_avatar;
    private ImageView takepic_img;
    private LinearLayout personLayout, mystoreLayout, pushLayout, aboutLayout,personal_point_layout;
    /**
     * Holds the CURRENTUSER_USER_INFO_NO config value, which names the avatar file; for example
     * "123" gives LogConfig.DIR_PATH + "/avatar_123.jpg".
     */
    private String userInfoNo;
    /**
     * Kept as a field so the dialog's own button listeners can dismiss it and onDestroy can close
     * it if it is still showing.
     */
    private BaseDialog baseDialog;
    /**
     * Shown only when the push query reports a new message; every failure path hides it.
     */
    private TextView personal_push_new_label;

    /**
     * Inflates the layout and looks up every view before any other step uses them. mContext is set
     * here, ahead of the cipher helper and both background tasks, because all of them read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_person, container, false);
        backLayout = (LinearLayout) view.findViewById(R.id.header_layout_leftview_container);
        titleTv = (TextView) view.findViewById(R.id.header_htv_subtitle);

        rightTv = (TextView) view.findViewById(R.id.header_layout_rightview_title);
        rightLayout = (LinearLayout) view.findViewById(R.id.header_layout_rightview_container);
        takepic_img = (ImageView) view.findViewById(R.id.takepic_img);
        customer_avatar = (CircularImage) view.findViewById(R.id.personal_avatar);
        personLayout = (LinearLayout) view.findViewById(R.id.personal_layout);
        mystoreLayout = (LinearLayout) view.findViewById(R.id.personal_mystore_layout);
        pushLayout = (LinearLayout) view.findViewById(R.id.personal_push_layout);
        aboutLayout = (LinearLayout) view.findViewById(R.id.personal_aboutus_layout);
        personal_point_layout = (LinearLayout) view.findViewById(R.id.personal_point_layout);
        personal_push_new_label = (TextView) view.findViewById(R.id.personal_push_new_label);
        mContext = getActivity();
        cipherKeyGeneraterHelper = new CipherKeyGeneraterHelper(mContext);
        // The push query runs only while logged in, since it needs USER_INFO_NO from the decrypted
        // login info.
        if(DfnApplication.getInstance().isLogin()){
            QueryNewPushMessageAsynctask asynctask = new QueryNewPushMessageAsynctask();
            asynctask.execute();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initEvents();
        init();
    }


    /**
     * The right header text is made visible here, but its wording (login or logout) is set later
     * in onResume.
     */
    @Override
    protected void initViews() {
        // set title and right text
        titleTv.setText(R.string.personal_center_title);
        rightTv.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the AES key each time getLoginInfo succeeds; that key encrypts the raw response
     * before it is stored in UserInfo.
     */
    private String key;
    /**
     * Created once in onCreateView and closed in getLoginInfo straight after the key is read.
     */
    private CipherKeyGeneraterHelper cipherKeyGeneraterHelper;

    /**
     * The back button is hidden, and this fragment handles clicks on the right header and on all
     * five rows.
     */
    @Override
    protected void initEvents() {
        backLayout.setVisibility(View.GONE);
        rightLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        mystoreLayout.setOnClickListener(this);
        pushLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        personal_point_layout.setOnClickListener(this);
    }

    /**
     * Sets application only if the base class left it null; onResume, onClick and both tasks
     * dereference it.
     */
    @Override
    protected void init() {
        if (application == null) {
            application = DfnApplication.getInstance();
        }
    }

    /**
     * Refreshes the header text and avatar each time the fragment returns, so a login or logout
     * made elsewhere shows up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (application.isLogin()) {
            rightTv.setText(R.string.logout_text);
            Log.i(TAG, "userInfoNo==" + DfnappConfig.getAppConfig(getActivity()).get("CURRENTUSER_USER_INFO_NO"));
            // The value read here comes from the config key that a successful getLoginInfo writes.
            userInfoNo = DfnappConfig.getAppConfig(getActivity()).get("CURRENTUSER_USER_INFO_NO");
            // If the config has no value, String.format yields "avatar_null.jpg"; isFile is then
            // false, and the current image stays.
            File avatarFile = new File(LogConfig.DIR_PATH +  "/" +String.format("avatar_%1$s.jpg",userInfoNo));
            if(avatarFile.isFile()){
                Bitmap bm = BitmapFactory.decodeFile(LogConfig.DIR_PATH +  "/" +String.format("avatar_%1$s.jpg",userInfoNo));
                customer_avatar.setImageBitmap(bm);
            }
        } else {
            rightTv.setText(R.string.login_text);
        }
        /*************************以下判断为DataManager和Application缓存实体丢失的备份机制********************************/

        String userid_config = DfnappConfig.getAppConfig(mContext).get("userid");
        // Backup check: config "userid" is empty while UserInfo still holds an id. The
        // point-layout click creates exactly this state when it blanks "userid".
        String useid_userInfo = UserInfo.getInstance(mContext).getUserId();

        if(TextUtils.isEmpty(userid_config) && !TextUtils.isEmpty(useid_userInfo)){
            String PHONE = DfnappConfig.getAppConfig(mContext).get("PHONE");
            String PASSWORD = DfnappConfig.getAppConfig(mContext).get("PASSWORD");

            // A replay needs stored login info and a non-empty PHONE and PASSWORD. If either is
            // missing, nothing is sent and the session stays cleared.
            HashMap<String, Object> data = DfnApplication.getInstance().getDecryUserLoginInfo();
            if(data!= null && data.size()>0){
                if(!StringUtils.isEmpty(PHONE) && !StringUtils.isEmpty(PASSWORD)){
                    getLoginInfo(PHONE,PASSWORD);
                }
            }
        }

    }

    /**
     * Handles the header's right area and the five rows; ids not listed fall through to default
     * and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_layout_rightview_container:
                // The action depends on whether the trimmed header text equals the getlogin_label
                // or the getloginout_label string; any other text does nothing.
                String rightTitle = rightTv.getText().toString().trim();
                final String loginStr = getActivity().getResources().getString(R.string.getlogin_label);
                final String loginoutStr = getActivity().getResources().getString(R.string.getloginout_label);
                final String tipStr = getActivity().getResources().getString(R.string.tip_data);
                final String msgStr = getActivity().getResources().getString(R.string.getloginmsg_label);
                final String cancelStr = getActivity().getResources().getString(R.string.cancel_btn);
                final String confirmStr = getActivity().getResources().getString(R.string.confirm_btn);
                if (rightTitle.equals(loginStr)) {
                    jumpToLoginActivity();
                } else if (rightTitle.equals(loginoutStr)) {
                    // The cancel button only dismisses the dialog. The confirm button logs out,
                    // resets the header to the login string and puts back the default head image.
                    baseDialog = BaseDialog.showTipDialog(getActivity(), tipStr, msgStr, cancelStr,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // 取消
                                    if (baseDialog != null) {
                                        baseDialog.dismiss();
                                    }
                                }
                            }, confirmStr, new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // 确定
                                    application.logOut();
                                    rightTv.setText(R.string.login_text);
                                    customer_avatar.setImageResource(R.drawable.img_head);
                                    if (baseDialog != null) {
                                        baseDialog.dismiss();
                                    }
                                }
                            }, true
                    );

                    // show is called on the dialog that showTipDialog returned, so baseDialog must
                    // be assigned before this line.
                    baseDialog.show();
                }
                break;
            case R.id.personal_layout:
                // The personal-info and push-list rows need a login and redirect to LoginActivity
                // otherwise. My-store and about-us open without a check.
                if (application.isLogin()) {
                    ((MainFragmentActivity) getActivity()).addFragment(new PersonInfoFragment());
                } else {
                    jumpToLoginActivity();
                }
                break;
            case R.id.personal_mystore_layout:
                ((MainFragmentActivity) getActivity()).addFragment(MyDlrFragment.getInstance(""));
                break;
            case R.id.personal_push_layout:
                if (application.isLogin()) {
                    ((MainFragmentActivity) getActivity()).addFragment(new PushListFragment());
                } else {
                    jumpToLoginActivity();
                }

                break;
            case R.id.personal_aboutus_layout:
                ((MainFragmentActivity) getActivity()).addFragment(new AboutUsFragment());
                break;

            case R.id.personal_point_layout:
                // When logged in, the user id and dynamic key are cleared in DataManager and
                // DfnApplication before PointLoginActivity opens.
                if (DfnApplication.getInstance().isLogin()) {
                    DataManager.getInstance().setUserId("");
                    DataManager.getInstance().setDynamicKey("");
                    DfnApplication.getInstance().setUserId("");
                    DfnApplication.getInstance().setUserText("");
                    DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(mContext);
                    // Saves the current id under "userid1", taken from config or from UserInfo if
                    // config has none, then blanks "userid". That blank is what later makes
                    // onResume replay the stored login.
                    if(TextUtils.isEmpty(dfnappConfig.get("userid"))){
                        dfnappConfig.set("userid1", UserInfo.getInstance(mContext).getUserId());
                    }else{
                        dfnappConfig.set("userid1", dfnappConfig.get("userid"));
                    }

                    dfnappConfig.set("userid","");
                }
                // Opens whether or not the user is logged in; FLAG_ACTIVITY_NEW_TASK starts it in
                // a new task.
                Intent intent = new Intent(mContext, PointLoginActivity.class);
                intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Uses startActivityForResult with ACTION_LOGIN, so that a successful login comes back through
     * onActivityResult.
     */
    private void jumpToLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, ACTION_LOGIN);
        // Sets the transition animations for the LoginActivity just started.
        getActivity().overridePendingTransition(R.anim.swip_in,
                R.anim.swip_stay);
    }


    /**
     * fragment开启Activity成功后，返回数据
     *
     * @param requestCode 0:登录
     * @param resultCode  RESULT_OK
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled login leaves the header
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_LOGIN:
                    rightTv.setText(R.string.logout_text);
                    userInfoNo = DfnappConfig.getAppConfig(getActivity()).get("CURRENTUSER_USER_INFO_NO");
                    File avatarFile = new File(LogConfig.DIR_PATH +  "/" +String.format("avatar_%1$s.jpg",userInfoNo));
                    if(avatarFile.isFile()){
                        Bitmap bm = BitmapFactory.decodeFile(LogConfig.DIR_PATH +  "/" +String.format("avatar_%1$s.jpg",userInfoNo));
                        customer_avatar.setImageBitmap(bm);
                    }
                    break;

                // A RESULT_OK with any request code other than ACTION_LOGIN only shows the
                // nopickupuseravatarerror toast.
                default:
                    UIHelper.showToast(mContext, R.string.nopickupuseravatarerror);
                    break;
            }
        }
    }

    /**
     * A dialog still showing when the fragment is destroyed is dismissed and the field is cleared,
     * so the dialog is not left attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (baseDialog != null && baseDialog.isShowing()) {
            baseDialog.dismiss();
        }

        baseDialog = null;
    }

    /**
     * Sends the stored phone and password through openSend with service config "2001"/"20010001".
     * On success it writes the same config keys that onResume and the point row read.
     */
    private void getLoginInfo(final String tel, final String passwd) {
        putAsyncTask(new AsyncTask<Void, Void, HashMap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected HashMap doInBackground(Void... arg0) {
                // Starts with an empty map. Any exception replaces the request result with one
                // that holds only return_type 3.
                HashMap<String, Object> result = new HashMap<String, Object>();
                try {
                    DfnAppHttpClient hc = new DfnAppHttpClient(mContext, application);
                    ServiceConfigBean scf = new ServiceConfigBean("2001", "20010001");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("PHONE", tel);
                    params.put("PASSWORD", passwd);
                    result = hc.openSend(params, scf);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.put("return_type", 3);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HashMap result) {
                super.onPostExecute(result);

                // A return_type of 0 or 3 only logs; any other value is treated as a reply and
                // must carry a DataResult under return_data.
                int return_type = StringUtils.toInt(result.get("return_type"));
                Log.e(TAG, "登录return_type==" + return_type);
                if (return_type == 0) {
                    Log.e(TAG, "退出积分网重登录失败：" + "获取网络数据错误！");
                } else if (3 == return_type) {
                    Log.e(TAG, "退出积分网重登录失败：" + "获取网络数据错误！");
                } else {
                    String mess = new String();
                    DataResult dataResult = (DataResult) result.get("return_data");
                    // Any business error code other than 20010000 only builds a message and logs;
                    // the session is not changed.
                    if (!"20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
                        Log.e(TAG, "退出积分网重登录失败：" + dataResult.toString());
                        mess = "登录失败：" + dataResult.getBusinessErrorMessage();
                    } else {
                        try {
                            // The result string is parsed into a flat map, and every field below
                            // is read from it by key; missing keys come back null.
                            String jsonStr = dataResult.getResult();
                            ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
                            HashMap<String, String> resultJsondata = mapper.readValue(jsonStr, HashMap.class);

                            Log.e(TAG, "resultJsondata==" + resultJsondata.keySet());

                            String userId = resultJsondata.get("userid");
                            String dynamiCkey = resultJsondata.get("dynamickey");
                            String userType = resultJsondata.get("usertype");
                            String organization = resultJsondata.get("organization");
                            String usernickname = resultJsondata.get("usernickname");
                            // Session values go to DataManager and DfnApplication first; a later
                            // exception in this block leaves them set, because the catch only
                            // logs.
                            DataManager.getInstance().setDynamicKey(dynamiCkey);
                            DataManager.getInstance().setUserId(userId);
                            DfnApplication.getInstance().setUserId(userId);
                            DfnApplication.getInstance().setUserText(usernickname);

                            // 服务地址
                            String uploadfileservice = resultJsondata.get("uploadfileservice");
                            String downloadfileservice = resultJsondata.get("downloadfileservice");
                            String userInfoNo = resultJsondata.get("USER_INFO_NO");
                            String carNo = resultJsondata.get("CAR_NO");
                            String carShelfNo = resultJsondata.get("CAR_SHELF_NO");
                            String phone = resultJsondata.get("PHONE");
                            String email = resultJsondata.get("EMAIL");
                            String userPoint = resultJsondata.get("USER_POINT");
                            String checkRecDate = resultJsondata.get("CHECK_REC_DATE");

                            // 对应加密登录实体信息
                            key = cipherKeyGeneraterHelper.getKey(
                                    CipherType.AES.value(), CipherType.AES.getName());
                            // The helper is closed right after the key is read; the cipher then
                            // encrypts the whole unparsed JSON string.
                            cipherKeyGeneraterHelper.close();
                            BaseCipher cipher = new AESCipher(key, true);
                            String encryptStr = cipher.encrypt(jsonStr);


                            UserInfo userInfo = UserInfo.getInstance(mContext);

                            userInfo.setUserId(userId);
                            userInfo.setUploadfileservice(uploadfileservice);
                            userInfo.setDownloadfileservice(downloadfileservice);
                            userInfo.setDynamickey(dynamiCkey);
                            // Integer.parseInt throws on a missing or non-numeric usertype. The
                            // catch below then skips every step after this one.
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

                            // Stores the parsed map; onResume's backup check and the push query
                            // both read it back through getDecryUserLoginInfo.
                            application.setDecryUserLoginInfo(resultJsondata);


                            FileManager.getInstance(mContext).setDownloadServiceUrl(downloadfileservice);
                            FileManager.getInstance(mContext).setUploadServiceUrl(uploadfileservice);

                            DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(mContext);


                            ServiceConfig serviceConfig = ServiceConfig.getInstance(mContext);
                            // The router address is taken from DfnApplication; parseInt throws if
                            // routerPort is not numeric.
                            serviceConfig.setRouterIP(DfnApplication.routerIp());
                            serviceConfig.setRouterPort(Integer.parseInt(DfnApplication.routerPort()));
                            serviceConfig.setUserId(userId);
                            serviceConfig.setDynamicKey(dynamiCkey);
                            serviceConfig.setKeepGcmService(true);

                            // Properties is a Hashtable and rejects null values, so a missing
                            // USER_INFO_NO or PHONE throws here, before the config save and the
                            // service start.
                            Properties dfnapp_net_properties = new Properties();
                            dfnapp_net_properties.setProperty("ROUTER_IP", DfnApplication.routerIp());
                            dfnapp_net_properties.setProperty("ROUTER_PORT", DfnApplication.routerPort());
                            dfnapp_net_properties.setProperty("userid", userId);
                            dfnapp_net_properties.setProperty("userid1", userId);

                            dfnapp_net_properties.setProperty("DYNAMIC_KEY", dynamiCkey);

                            dfnapp_net_properties.setProperty("EAP_USERNAME", tel);
                            dfnapp_net_properties.setProperty("EAP_PASSWORD", passwd);

                            // CURRENTUSER_USER_INFO_NO is the key that onResume and
                            // onActivityResult use to locate the avatar file.
                            dfnapp_net_properties.setProperty("CURRENTUSER_USER_INFO_NO", userInfoNo);
                            dfnapp_net_properties.setProperty("USER_INFO_NO", userInfoNo);
                            dfnapp_net_properties.setProperty("PHONE", phone);
                            dfnapp_net_properties.setProperty("PASSWORD", passwd);


                            // Writing a non-empty "userid" stops onResume's backup check from
                            // replaying again on the next resume.
                            dfnappConfig.set(dfnapp_net_properties);

                            String routerIP = serviceConfig.getRouterIP();
                            int routerPort = serviceConfig.getRouterPort();
                            String dynamicKey = serviceConfig.getDynamicKey();

                            // The service gets its extras from values just read back out of
                            // ServiceConfig, not from the parsed map.
                            Intent intentGCM = new Intent(mContext, HDappGCMService.class);
                            intentGCM.putExtra("USER_ID", userId);
                            intentGCM.putExtra("DYNAMIC_KEY", dynamicKey);

                            intentGCM.putExtra("ROUTER_IP", routerIP);
                            intentGCM.putExtra("ROUTER_PORT", routerPort);
                            mContext.startService(intentGCM);

                            Logger.d(TAG, "退出积分网，重登录成功");


                            // The task can finish after the view is gone, so rightTv is checked
                            // before the header switches to the logout text.
                            if (rightTv != null) {
                                rightTv.setText(R.string.logout_text);
                            }

                        } catch (Exception e) {
                            // Any failure in the success branch is logged with an empty message,
                            // and the steps already done are not rolled back.
                            Logger.e(TAG, "", e);
                        }

                    }
                }
            }
        });
    }


    /**
     * Asks service config "2001"/"20010045" whether new push messages exist since
     * PUSH_LAST_UPDATED_DATE, and shows or hides personal_push_new_label.
     */
    class QueryNewPushMessageAsynctask extends com.melretra.honda.fragment.customtask.AsyncTask<Void, Void, HashMap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap doInBackground(Void... arg) {
            HashMap<String, Object> result = new HashMap<String, Object>();
            try {

                DfnAppHttpClient hc = new DfnAppHttpClient(mContext, application);
                ServiceConfigBean scf = new ServiceConfigBean("2001",
                        "20010045");
                HashMap<String, Object> params = new HashMap<String, Object>();

                // 正常查询
                Object userId = DfnApplication.getInstance().getDecryUserLoginInfo().get("USER_INFO_NO");
                // With no USER_INFO_NO no request is sent, and the empty map returned makes
                // onPostExecute hide the label.
                if (userId != null) {
                    String USER_INFO_NO = userId.toString();
                    // 判断登陆情况
                    params.put("USER_INFO_NO", USER_INFO_NO);

                    // The date sent is the stored PUSH_LAST_UPDATED_DATE value after
                    // StringUtils.getNoEmpty.
                    String last_updated_date = StringUtils.getNoEmpty(DfnappConfig.getAppConfig(mContext).get(
                            "PUSH_LAST_UPDATED_DATE"));
                    params.put("LAST_UPDATED_DATE", last_updated_date);

                    // Any exception while building or sending the request yields a map holding
                    // only return_type 3.
                    result = hc.verifySend(params, scf);
                }

            } catch (Exception e) {
                e.printStackTrace();
                result.put("return_type", 3);
            }
            return result;
        }

        @Override
        protected void onPostExecute(HashMap result) {
            super.onPostExecute(result);
            // A null or empty result hides the label, as do return_type 0 or 3, an error code
            // other than "0000" and any parse exception.
            if (result != null && result.size() > 0) {
                try {
                    int return_type = StringUtils.toInt(result.get("return_type"));
                    if (return_type == 0) {
                        Log.e(TAG, getString(R.string.network_error));
                        personal_push_new_label.setVisibility(View.GONE);
                    } else if (3 == return_type) {
                        Log.e(TAG, getString(R.string.network_returndata_error));
                        personal_push_new_label.setVisibility(View.GONE);
                    } else {

                        // Only the "0000" error code counts as success here.
                        DataResult dataResult = ((DataResult) result.get("return_data"));
                        ObjectMapper mapper;
                        if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                            personal_push_new_label.setVisibility(View.GONE);

                        } else {

                            Log.i(TAG, "获取推送新消息标示成功:"
                                    + dataResult.getResult());
                            mapper = JsonUtil.getJsonObjectMapper();
                            // The reply is read as a list of maps; only its first element is used.
                            ArrayList<HashMap<String, String>> mLvData =
                                    mapper.readValue(dataResult.getResult(), ArrayList.class);

                            // The label is shown only when the first element's NEWMESAGE is "1"
                            // and hidden when it is "0". An empty list or any other value leaves
                            // it unchanged; for example [{"NEWMESAGE":"1"}] shows it.
                            if (mLvData != null && mLvData.size() > 0) {

                                String NEWMESAGE = mLvData.get(0).get("NEWMESAGE");
                                if ("1".equals(NEWMESAGE)) {
                                    personal_push_new_label.setVisibility(View.VISIBLE);
                                } else if ("0".equals(NEWMESAGE)) {
                                    personal_push_new_label.setVisibility(View.GONE);
                                }
                            }

                        }

                    }
                } catch (Exception e) {
                    // A bad cast, a JSON error or a missing return_data all end here, which hides
                    // the label and logs.
                    personal_push_new_label.setVisibility(View.GONE);
                    Log.e(TAG, "获取推送新消息标示错误.");
                }
            } else {
                // An empty result, for example when USER_INFO_NO was missing, also hides the
                // label.
                personal_push_new_label.setVisibility(View.GONE);
            }
        }
    }
}
