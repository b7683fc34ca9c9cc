/*
 * Sends a sign-in request for one user and reacts to the reply on the UI thread. onPreExecute
 * builds the user number and phone parameters and picks service codes 2001/20010006.
 * doInBackground sends them through DfnAppHttpClient.verifySend, and onPostExecute reads
 * return_type and the DataResult. When the business code is 20010000 or 20010003, the current date
 * is written as CHECK_REC_DATE into the application's decrypted login info. The type field chooses
 * the feedback: type 0 gives no message for network or error-code failures, while type 1 shows a
 * toast or dialog for every outcome.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.Date;
import java.util.HashMap;

/**
 * 签到
 *
 */
public class GetSignInTask extends AsyncTask<Void, Void, HashMap>{

    private static final String TAG = GetSignInTask.class.getSimpleName();

    private String userInfoNo;
    private String phone;
    private Context context;
    /**
     * Filled in onPreExecute and read in doInBackground, so it must be built before the request is
     * sent.
     */
    private HashMap<String, Object> params = new HashMap<String, Object>();
    /**
     * Replaced by the map verifySend returns; if the send throws first, the initial empty map is
     * returned holding only return_type 3.
     */
    private HashMap<String, Object> resultData = new HashMap<String, Object>();
    private ServiceConfigBean mServiceConfigBean;
    /**
     * Read only in onPostExecute: 0 and 1 select the two feedback styles, and any other value
     * leaves the reply unhandled.
     */
    private int type = 0 ;

    private DfnApplication mApplication;

    public GetSignInTask( DfnApplication mApplication, Context context, String userInfoNo, String phone, int type) {
        this.mApplication = mApplication;
        this.context = context;
        this.userInfoNo = userInfoNo;
        this.phone = phone;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params.put("USER_INFO_NO", userInfoNo);
        params.put("PHONE", phone);

        // The two codes select the remote service for DfnAppHttpClient; the other tasks here share
        // the first code and differ in the second.
        mServiceConfigBean = new ServiceConfigBean("2001", "20010006");
    }

    @Override
    protected HashMap doInBackground(Void... params) {

        try {

            DfnAppHttpClient hc = new DfnAppHttpClient(context, mApplication);
            // this.params is required because the varargs parameter named params shadows the field
            // inside this method.
            resultData = hc.verifySend(this.params, mServiceConfigBean);

        } catch (Exception e) {
            // Code 3 routes any send failure into the returned-data error handling in
            // onPostExecute.
            resultData.put("return_type", 3);
            Logger.e(TAG, "", e);
        }
        return resultData;
    }

    @Override
    protected void onPostExecute(HashMap result) {
        super.onPostExecute(result);
        int return_type = StringUtils.toInt(result.get("return_type"));
        if( type==0 ){
            //加载成功后 ，设置最后一次加载时间，验证时间
            if (return_type == 0 || 3 == return_type) {
                // 网络或数据错误时不提示
            } else {
                try {
                    // A missing or non-DataResult return_data throws here, and the catch below
                    // turns it into a returned-data error toast.
                    DataResult dataResult = (DataResult) result.get("return_data");
                    // A non-0000 error code falls into this empty branch, so nothing is saved or
                    // shown.
                    if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    } else if ("20010003".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {

                        // Read-modify-write: the map is changed and passed back through
                        // setDecryUserLoginInfo, so the new date only takes effect after that
                        // call.
                        HashMap<String, Object> userLoginInfos = mApplication.getDecryUserLoginInfo();
                        userLoginInfos.put("CHECK_REC_DATE",StringUtils.dateToString(new Date()));
                        mApplication.setDecryUserLoginInfo(userLoginInfos);

                        Log.e(TAG,"===="+userLoginInfos.get("CHECK_REC_DATE").toString()+"当前时间："+ StringUtils.dateToString(new Date()));
                    } else if ("20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
                        UIHelper.showToast(context, R.string.signsuccessmessage);

                        HashMap<String, Object> userLoginInfos = mApplication.getDecryUserLoginInfo();
                        userLoginInfos.put("CHECK_REC_DATE",StringUtils.dateToString(new Date()));
                        mApplication.setDecryUserLoginInfo(userLoginInfos);
                        Log.e(TAG,"===="+userLoginInfos.get("CHECK_REC_DATE").toString()+"当前时间："+ StringUtils.dateToString(new Date()));


                    }
                } catch (Exception e) {
                    UIHelper.showToast(context, R.string.network_returndata_error);
                }
            }

        }else if( type ==1 ){
            //加载成功后 ，设置最后一次加载时间，验证时间
            try {
                // For type 1, code 0 shows the network error, codes 3 and 4 show the returned-data
                // error, and any other code parses the reply.
                if (return_type == 0) {
                    UIHelper.showToast(context, R.string.network_error);
                } else if (3 == return_type) {
                    UIHelper.showToast(context, R.string.network_returndata_error);
                } else if (4 == return_type) {
                    UIHelper.showToast(context, R.string.network_returndata_error);
                } else {
                    DataResult dataResult = (DataResult) result.get("return_data");
                    if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                        UIHelper.showToast(context, R.string.geterror_data);
                    } else {
                        // This check and the one for 20010000 are separate ifs, but a single
                        // business code can match at most one of them.
                        if ("20010003".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {

                            String signStr = context.getResources().getString(R.string.signmessage); 
                            String confirmStr = context.getResources().getString(R.string.confirm_btn);

                            // Shows a one-button dialog with the sign-in message; the check date
                            // is saved whether or not the dialog is dismissed.
                            BaseDialog dialog = BaseDialog.showOneBtnDialog(context,
                                    R.layout.dialog_defult_onebtn, R.id.dialog_message, signStr,
                                    R.id.confirm_btn, confirmStr);
                            dialog.show();

                            HashMap<String, Object> userLoginInfos = mApplication.getDecryUserLoginInfo();
                            userLoginInfos.put("CHECK_REC_DATE",StringUtils.dateToString(new Date()));
                            mApplication.setDecryUserLoginInfo(userLoginInfos);

                            Log.e(TAG,"===="+userLoginInfos.get("CHECK_REC_DATE").toString()+"当前时间："+ StringUtils.dateToString(new Date()));
                        }
                        if ("20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {

                            UIHelper.showToast(context, R.string.signsuccessmessage);

                            HashMap<String, Object> userLoginInfos = mApplication.getDecryUserLoginInfo();
                            userLoginInfos.put("CHECK_REC_DATE",StringUtils.dateToString(new Date()));
                            mApplication.setDecryUserLoginInfo(userLoginInfos);

                            Log.e(TAG,"===="+userLoginInfos.get("CHECK_REC_DATE").toString()+"当前时间："+ StringUtils.dateToString(new Date()));

                        }
                    }
                }
            } catch (Exception e) {
                UIHelper.showToast(context, R.string.network_returndata_error);
            }
        }
    }

}
