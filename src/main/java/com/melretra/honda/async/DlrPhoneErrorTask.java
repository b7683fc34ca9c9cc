/*
 * Reports a wrong phone number for a dealer shop to the server. On success it records the report
 * in the app config and disables the given TextView. onPreExecute builds the request map with an
 * empty USER_INFO_NO plus the shop, phone and phone type values, doInBackground sends it through
 * DfnAppHttpClient.openSend, and onPostExecute turns the outcome into toasts.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.HashMap;
import java.util.Properties;

public class DlrPhoneErrorTask extends AsyncTask<Void, Void, HashMap> {

    private final String TAG = "DlrPhoneErrorTask";
    private final Context activity;
    private final DfnApplication application;
    private TextView tv_error;
    /**
     * The "1" defaults are always overwritten, because the constructor stores its arguments as
     * given, nulls included.
     */
    private String esp_shop_no = "1";
    private String phone_type = "1";
    private String phone;

    public DlrPhoneErrorTask(Context ctx, DfnApplication deempApp, String esp_shop_no, String phone_type, String phone,TextView tv_error) {
        this.activity = ctx;
        this.application = deempApp;
        this.esp_shop_no = esp_shop_no;
        this.phone_type = phone_type;
        this.phone = phone;
        this.tv_error = tv_error;
    }

    HashMap resultData = new HashMap();
    HashMap<String, Object> mapParams = new HashMap<String, Object>();
    ServiceConfigBean serviceConfigBean = null;


    @Override
    protected void onPreExecute() {
        mapParams.put("USER_INFO_NO","");
        mapParams.put("ESP_SHOP_NO",esp_shop_no);
        mapParams.put("PHONE",phone);
        mapParams.put("PHONE_TYPE",phone_type);
        serviceConfigBean = new ServiceConfigBean("2001","20010019");
        super.onPreExecute();
    }

    @Override
    protected HashMap doInBackground(Void... arg0) {
        try {
            DfnAppHttpClient hc = new DfnAppHttpClient(activity,application);
            resultData  = hc.openSend(mapParams, serviceConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
            // Code 3 marks a local send failure, which onPostExecute shows as the returned-data
            // error toast.
            resultData.put("return_type", 3);
        }
        return resultData;
    }

    @Override
    protected void onPostExecute(HashMap result) {
        super.onPostExecute(result);
        try {
            int return_type = StringUtils.toInt(result.get
                    ("return_type"));
            if (return_type == 0) {
                UIHelper.showToast(activity,R.string.network_error);
            } else {
                if (3 == return_type) {
                    UIHelper.showToast(activity,R.string.network_returndata_error);
                } else {
                    // As in the other tasks, only error code "0000" counts as success. Otherwise
                    // the result is logged and the server's message is toasted.
                    DataResult dataResult = (DataResult) result.get("return_data");
                       /* 判断数据获取是否成功 */
                    if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                        Logger.e(TAG,"反馈专营店电话错误失败："+dataResult.toString());
                        String error_msg = dataResult.getErrorMessage();
                        UIHelper.showToast(activity,error_msg);
                    } else {
                        UIHelper.showToast(activity,R.string.item_dlr_error_phone_success);
                        // The flag key joins shop, phone type and phone with no separator. For
                        // example, shop "S1", type "1" and phone "123" give
                        // "DLR_PHONE_ERRORS11123". The value "1" is stored under this key through
                        // DfnappConfig.
                        String key = "DLR_PHONE_ERROR" + esp_shop_no +phone_type+phone;
                        DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
                        Properties properties = new Properties();
                        properties.put(key,"1");
                        dfnappConfig.set(properties);
                        // tv_error may be null when the caller passes no view to disable.
                        if(tv_error!=null){
                            tv_error.setEnabled(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions while handling the result, such as a null return_data, show the failure
            // toast instead.
            UIHelper.showToast(activity,R.string.item_dlr_error_phone_fail);

        }
    }
}
