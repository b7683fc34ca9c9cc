/*
 * Sends a follow or unfollow request for one dealer shop on behalf of one user, and on success
 * updates that user's locally saved follow list and shows a toast. The constructor keeps only
 * non-empty arguments, so missing ones stay as empty strings and status stays "1". onPreExecute
 * packs these into the request map and service config, doInBackground posts them through
 * DfnAppHttpClient.openSend, and onPostExecute reads return_type and return_data from the returned
 * map. Status "1" selects the follow messages and "0" the unfollow messages; any other value shows
 * no success or failure toast.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.FileUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttationDlrTask extends AsyncTask<Void, Void, HashMap> {
    private final String TAG = "AttationDlrTask";
    private final Context activity;
    private final DfnApplication application;
    private String esp_shop_no = "";
    private String user_info_no = "";
    /**
     * Defaults to "1". Only "1" and "0" have matching toasts in onPostExecute, and the same value
     * is written as IS_ENABLE into the saved list.
     */
    private String status = "1";


    public AttationDlrTask(Context ctx, DfnApplication deempApp, String _user_info_no, String _esp_shop_no, String _status) {
        this.activity = ctx;
        this.application = deempApp;
        // Empty or null arguments are ignored so the fields keep their defaults. For example, a
        // null shop number leaves esp_shop_no as "", so the equals call in onPostExecute is still
        // made on a non-null string.
        if (!TextUtils.isEmpty(_user_info_no))
            this.user_info_no = _user_info_no;
        if (!TextUtils.isEmpty(_esp_shop_no))
            this.esp_shop_no = _esp_shop_no;
        if (!TextUtils.isEmpty(_status))
            this.status = _status;
    }

    /**
     * Replaced by the map openSend returns. If the send throws before that assignment, this
     * initial empty map is what receives return_type 3.
     */
    HashMap resultData = new HashMap();
    HashMap<String, Object> mapParams = new HashMap<String, Object>();
    ServiceConfigBean serviceConfigBean = null;


    @Override
    protected void onPreExecute() {
        mapParams.put("USER_INFO_NO", user_info_no);
        mapParams.put("ESP_SHOP_NO", esp_shop_no);
        mapParams.put("STATUS", status);
        serviceConfigBean = new ServiceConfigBean("2001", "20010016");
        super.onPreExecute();
    }

    @Override
    protected HashMap doInBackground(Void... arg0) {
        try {
            DfnAppHttpClient hc = new DfnAppHttpClient(activity,application);
            resultData = hc.openSend(mapParams, serviceConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
            // Marks the send as failed with code 3, which onPostExecute turns into the
            // returned-data error toast.
            resultData.put("return_type", 3);
        }
        return resultData;
    }

    @Override
    protected void onPostExecute(HashMap result) {
        super.onPostExecute(result);
        try {
            // return_type 0 means a network error and 3 means the local failure set in
            // doInBackground. Any other value means return_data holds a DataResult.
            int return_type = StringUtils.toInt(result.get
                    ("return_type"));
            if (return_type == 0) {
                UIHelper.showToast(activity,R.string.network_error);
            } else {
                if (3 == return_type) {
                    UIHelper.showToast(activity, R.string.network_returndata_error);
                } else {
                    // Error code "0000" (case-insensitive) is success. Any other code logs the
                    // result and toasts the server's own error message.
                    DataResult dataResult = (DataResult) result.get("return_data");
                       /* 判断数据获取是否成功 */
                    if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                        Logger.e(TAG,"关注失败："+dataResult.toString());
                        String error_msg = dataResult.getErrorMessage();
                        UIHelper.showToast(activity,error_msg);
                    } else {
                        // The follow list is read from storage by user number. Only the first
                        // entry whose ESP_SHOP_NO matches has its IS_ENABLE set to status, and the
                        // loop stops there: with three entries and a match at index 1, index 2 is
                        // never checked. A shop that is not in the list is not added.
                        ArrayList<HashMap<String, String>> attationed= Utils.getAttationInfoFromSD(user_info_no);
                        if(attationed!=null) {
                            int size = attationed.size();
                            boolean notGetAttationedDLR = true;
                            for (int i = 0; i < size && notGetAttationedDLR; i++) {
                                String use_no_attation = attationed.get(i).get("ESP_SHOP_NO");
                                if (esp_shop_no.equals(use_no_attation)) {
                                    attationed.get(i).put("IS_ENABLE", status);
                                    notGetAttationedDLR = false;
                                }
                            }
                            // The whole list, changed or not, is rebuilt as a JSON array and saved
                            // under user_info_no + "_attation", e.g. "U1_attation" for user "U1".
                            if (attationed != null) {
                                int length = attationed.size();
                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jb = CommonUtil.hashMap2Json(attationed.get(i));
                                    jsonArray.put(jb);
                                }
                                FileUtils.saveInfo2File(user_info_no + "_attation", jsonArray.toString());
                            }
                        }
                        if("1".equals(status)){
                            UIHelper.showToast(activity,R.string.item_dlr_attation_success);
                        }else if("0".equals(status)){
                            UIHelper.showToast(activity,R.string.item_dlr_cancel_attation_success);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while handling the result, such as a null DataResult, ends in the
            // failure toast for the requested status.
            if("1".equals(status)){
                UIHelper.showToast(activity,R.string.item_dlr_attation_fail);
            }else if("0".equals(status)){
                UIHelper.showToast(activity,R.string.item_dlr_cancel_attation_fail);
            }



        }
    }
}
