/*
 * Asks the server for the latest Android version and hands the reply to UIHelper.getVersion.
 * doInBackground sends COMPATIBLE_INFO=ANDROID to service codes 2001/20010021 through openSend.
 * onPostExecute takes the first entry of the returned list, saves its VERSION_NO without the first
 * character as newVersionCode in DfnappConfig, and then calls getVersion. The flag decides whether
 * network failures and the no-data case show toasts, and which getVersion overload runs.
 */
package com.melretra.honda.async;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * 获取版本更新信息
 */
public class GetVersionTask extends AsyncTask<Void, Void, HashMap> {

    private static final String TAG = "GetVersionTask";

    private DfnApplication application;
    private FragmentActivity context;
    private String currVersionCode;

    // 是否显示提示
    private boolean flag = false;

    /**
     * flag is true when toasts should be shown for failures and for an already-current version.
     */
    public GetVersionTask(DfnApplication application, FragmentActivity context,
                          String currVersionCode, boolean flag) {
        this.application = application;
        this.context = context;
        this.currVersionCode = currVersionCode;

        this.flag = flag;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected HashMap doInBackground(Void... params) {

        // Created before the try so the catch always has a map to mark with return_type 3.
        HashMap<String, Object> result = new HashMap<String, Object>();

        try {
            DfnAppHttpClient hc = new DfnAppHttpClient(context, application);
            ServiceConfigBean scf = new ServiceConfigBean("2001", "20010021");

            HashMap<String, Object> mapParams = new HashMap<String, Object>();
            mapParams.put("COMPATIBLE_INFO", "ANDROID");

            result = hc.openSend(mapParams, scf);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("return_type", 3);
        }

        return result;
    }

    @Override
    protected void onPostExecute(HashMap result) {
        super.onPostExecute(result);

        int return_type = StringUtils.toInt(result.get("return_type"));

        // Codes 0 and 3 show a toast only when flag is set; any other code goes on to read
        // return_data.
        if (return_type == 0) {
            if (flag) {
                UIHelper.showToast(context, R.string.network_error);
            }
        } else if (3 == return_type) {
            if (flag) {
                UIHelper.showToast(context, R.string.network_returndata_error);
            }
        } else {
            DataResult dataResult = (DataResult) result.get("return_data");
            // Error-code and business-code failures are only logged, whatever flag is.
            if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                Logger.e(TAG, "获取版本更新数据失败：" + dataResult.toString());
                dataResult.getErrorMessage();
            } else if (!"20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
                Logger.e(TAG, "获取版本更新数据失败：" + dataResult.toString());
                dataResult.getBusinessErrorMessage();
            } else {

                // Two double-quote characters mean no version data. With flag set, the user is
                // told the app is current.
                if (!"\"\"".equals(dataResult.getResult())) {
                    Log.e(TAG, "获取版本更新数据成功：" + dataResult.toString());
                    ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
                    try {
                        ArrayList<HashMap<String, Object>> resultJsondata = mapper
                                .readValue(dataResult.getResult(), ArrayList.class);
                        // Only the first list entry is used.
                        HashMap<String, Object> map = resultJsondata.get(0);
                        if (resultJsondata != null) {

                            String newVersionCode = StringUtils.getNoEmpty(map.get("VERSION_NO").toString());
                            // Keeps characters 1 to length-1, so a value of length n becomes
                            // length n-1, and a one-character value becomes empty.
                            newVersionCode = newVersionCode.substring(1,newVersionCode.length());

                            //保存app配置文件
                            DfnappConfig mDfnappConfig = DfnappConfig.getAppConfig(context);
                            Properties pro = new Properties();
                            pro.setProperty("newVersionCode", newVersionCode);
                            // The new version code is saved before getVersion runs, and it is
                            // saved whatever the flag is.
                            mDfnappConfig.set(pro);
                            if (flag) {
                                // With flag set, the three-argument overload is called; otherwise
                                // the four-argument one is called with false.
                                UIHelper.getVersion(context, currVersionCode, map);
                            } else {
                                UIHelper.getVersion(context, currVersionCode, map, false);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    if (flag) {
                        UIHelper.showToast(context, R.string.is_newest_version);
                    }
                }
            }
        }
    }

}
