/*
 * Asks a server service to send a verification code for a phone number and reports the outcome
 * with toasts. doInBackground builds the PHONE and SMS parameters and calls
 * DfnAppHttpClient.openSend. onPostExecute maps return_type 0 and 3 to fixed error messages, then
 * checks the reply's error code and its business error code, showing the server's own message when
 * either does not match and a success string only when both do.
 */
package com.melretra.honda.async;

import android.os.AsyncTask;
import android.util.Log;

import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.HashMap;

public class GetCodeAsyncTask extends AsyncTask<Void, Void, HashMap> {

    private DfnBaseFragmentActivity activity;
    private DfnApplication application;
    public static final String TAG = "GetCodeAsyncTask";
    private String phone;
    private String randomCode;

    // 要返回的数据
    HashMap resultData = new HashMap();
    // 用于请求的数据
    HashMap<String, Object> mapParams = new HashMap<String, Object>();
    // 调用服务器的请求参数配置信息
    ServiceConfigBean serviceConfigBean = null;

    /**
     * 此异步任务专门用来获取手机验证码。
     * 
     * @param activity
     * @param application
     * @param phone
     * @param randomCode
     */
    public GetCodeAsyncTask(DfnBaseFragmentActivity activity,
            DfnApplication application, String phone, String randomCode) {
        super();
        this.activity = activity;
        this.application = application;
        this.phone = phone;
        this.randomCode = randomCode;

    }

    @Override
    protected HashMap doInBackground(Void... params) {
        // The parameters are filled here rather than in onPreExecute, on the background thread.
        mapParams.put("PHONE", phone);
        mapParams.put("SMS", randomCode);
        serviceConfigBean = new ServiceConfigBean("2001", "20010018");// 设置调用的服务端参数
        try {
            DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
            // If openSend throws, resultData stays the initial empty map and gets return_type 3,
            // which onPostExecute turns into the return-data error toast.
            resultData = hc.openSend(mapParams, serviceConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
            resultData.put("return_type", 3);
        }
        // Logged at error level on every outcome, success included.
        Log.e(TAG, "获取短信接口返回值：" + resultData.toString());
        return resultData;
    }

    @Override
    protected void onPostExecute(HashMap result) {
        super.onPostExecute(result);
        int return_type = StringUtils.toInt(result.get("return_type"));
        if (return_type == 0) {
            UIHelper.showToast(activity, R.string.network_error);
        } else if (3 == return_type) {
            UIHelper.showToast(activity, R.string.network_returndata_error);
        } else {
            DataResult dataResult = (DataResult) result.get("return_data");
            // Two checks in order: the transport error code must be "0000", then the business
            // error code must be "20010000"; a mismatch in either shows that level's message.
            if (!"0000".equalsIgnoreCase(dataResult
                    .getErrorCode())) {
                Logger.e(TAG, "发送验证码失败：" + dataResult.toString());
                // The toast shows the server's message text rather than a local string resource.
                String msg = dataResult.getErrorMessage();
                UIHelper.showToast(activity, msg);
            } else if (!"20010000"
                    .equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
                Logger.e(TAG, "发送验证码失败：" + dataResult.toString());
                String msg = dataResult.getBusinessErrorMessage();
                UIHelper.showToast(activity, msg);
            } else {
                Logger.e(TAG, "发送验证码成功：" + dataResult.toString());
                UIHelper.showToast(activity, R.string.sendcodesuccess_data);
            }
        }
    }

}
