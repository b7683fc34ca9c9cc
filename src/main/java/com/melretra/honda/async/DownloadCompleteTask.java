/*
 * Registers a download of an information item with the server and only logs the outcome, giving
 * the user no feedback. onPreExecute reads the logged-in user number from the application and the
 * item fields from the map passed to the constructor, adds the saved province, and builds the
 * request. doInBackground sends it through DfnAppHttpClient.openSend, and onPostExecute logs
 * according to return_type and the error code.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;
import com.szlanyou.common.data.DataResult;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.SharedPreferencesUtils;
import com.melretra.honda.utils.StringUtils;

import java.util.HashMap;

/**
 * 类描述：资讯服务下载登记类
 * */
public class DownloadCompleteTask extends AsyncTask<Void, Void, HashMap> {

    private final String TAG = DownloadCompleteTask.class.getSimpleName();
    private final Context activity;
    private final DfnApplication application;

    public DownloadCompleteTask(Context ctx, DfnApplication deempApp, HashMap<String,String> map){
        this.activity = ctx;
        this.application = deempApp;
        this.map=map;
    }

    HashMap resultData = new HashMap();
    HashMap<String, Object> mapParams = new HashMap<String, Object>();
    ServiceConfigBean        serviceConfigBean = null;
    /**
     * Replaced by the constructor's map. onPreExecute reads DATUM_NO, DATUM_TYPE, DATUM_SORT and
     * DATUM_NAME from it.
     */
    HashMap<String, String>       map            = new HashMap<String, String>();



    private String user_info_no;// 登录用户号
    private String datum_no;
    private String datum_sort;
    private String datum_type;
    private String datum_name;

    @Override
    protected void onPreExecute() {
        HashMap<String,Object> map1 = application.getDecryUserLoginInfo();
        if(map1!=null){
            Object ob= map1.get("USER_INFO_NO");
            if(ob!=null){
                user_info_no = ob.toString();
            }
        }
        // Every request field is turned from null into "", so none of these keys is sent with a
        // null value.
        user_info_no = user_info_no==null?"":user_info_no;
        datum_no = map.get("DATUM_NO");
        datum_no = datum_no==null?"":datum_no;
        // DATUM_TYPE from the input map goes into datum_sort and DATUM_SORT into datum_type. Each
        // is then sent under the key matching its variable name, so an input DATUM_TYPE of "A" is
        // sent as DATUM_SORT "A".
        datum_sort = map.get("DATUM_TYPE");
        datum_sort = datum_sort==null?"":datum_sort;
        datum_type = map.get("DATUM_SORT");
        datum_type = datum_type==null?"":datum_type;
        datum_name = map.get("DATUM_NAME");
        datum_name = datum_name==null?"":datum_name;
        // The province comes from the LOCATION preferences with "湖北省" as the default. An empty
        // stored value also falls back to that same default.
        String province = SharedPreferencesUtils.getString(activity,"LOCATION", "PROVINCE", "湖北省", 0);
        if(TextUtils.isEmpty(province)){
            province = "湖北省";
        }

        mapParams.put("USER_INFO_NO",user_info_no);
        mapParams.put("DATUM_NO",datum_no);
        mapParams.put("DATUM_SORT",datum_sort);
        mapParams.put("DATUM_TYPE",datum_type);
        mapParams.put("DATUM_NAME",datum_name);
        mapParams.put("PROVINCE", province);
        serviceConfigBean = new ServiceConfigBean("2001","20010012");//下载记录
        super.onPreExecute();
    }

    @Override
    protected HashMap doInBackground(Void... arg0) {
        try {
            DfnAppHttpClient hc = new DfnAppHttpClient(activity,application);
            resultData = hc.openSend(mapParams, serviceConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
            // Code 3 marks a local send failure for onPostExecute.
            resultData.put("return_type", 3);
        }
        return resultData;
    }

    @Override
    protected void onPostExecute(HashMap result) {
        super.onPostExecute(result);
        try {
            int return_type = StringUtils.toInt(result.get("return_type"));
            // return_type 0 and 3 log the network and data error texts. Otherwise the DataResult's
            // "0000" code decides between an error log and a success log.
            if (return_type == 0) {
                LogUtils.e("下载登记失败："+ activity.getResources().getString(R.string.network_error));
            } else {
                if (3 == return_type) {
                    LogUtils.e("下载登记失败："+activity.getResources().getString(R.string.getresultdata_error_title));
                } else {
                    DataResult dataResult = (DataResult) result.get("return_data");
                    /* 判断数据获取是否成功 */
                    if (!"0000".equalsIgnoreCase(dataResult
                            .getErrorCode())) {
                        LogUtils.e("下载登记失败："+dataResult.toString());
                    } else {
                        LogUtils.i("下载登记成功："+dataResult.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading the result, such as a null return_data, is reduced to a
            // bare failure log.
            LogUtils.i("下载登记失败：");
        }
    }
}
