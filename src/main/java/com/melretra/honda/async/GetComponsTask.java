/*
 * Fills a list adapter with file-info records, reading them from the local table when it has rows
 * and otherwise downloading them from a server service and storing them. It extends the project's
 * own AsyncTask from the customtask package rather than Android's. onPreExecute turns the caller's
 * query map into fields and request parameters, doInBackground chooses the source and tags the
 * result with getdata_type, and onPostExecute gives lvData to the adapter. On the network path the
 * downloaded rows go only to the database; the adapter still receives the lvData list passed to
 * the constructor.
 */
package com.melretra.honda.async;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewComponsAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.FileInfoDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class GetComponsTask extends AsyncTask<Void, Void, HashMap> {

    private final String TAG = "GetComponsTask";
    /** 上下文 */
    private final Context activity;
    /** Application */
    private final DfnApplication application;
    /** listview组件 */
    private final ListViewComponsAdapter lvAdapter;
    /** 保存数据的帮助类 */
    private FileInfoDownloadHelper fileInfoDownloadHelper;
    /** 返回给后台下载线程的参数 */
    private HashMap<String, String> hashMap;
    /** 要返回的数据 */
    HashMap resultData = new HashMap();
    /** 调用服务器的请求参数 */
    HashMap<String, Object> mapParams = new HashMap<String, Object>();
    /** 调用服务器的请求参数配置信息 */
    ServiceConfigBean serviceConfigBean = null;
    private String user_info_no;
    private String datum_no;
    private String datum_name;
    private String datum_length;
    private String datum_type;
    private String car_series_no;
    /**
     * Fixed at "1"; it is sent as DATUM_SORT and also filters the local query in doInBackground.
     */
    private String datum_sort = "1";
    private ArrayList<HashMap<String, String>> lvData;

    /**
     * 构造函数
     * 
     * @param activity
     *            上下文
     * @param application
     *            DfnApplication
     * @param lvAdapter
     *            列表适配器
     * @param lvData
     *            列表数据
     * @param hashMap
     *            查询参数
     */
    public GetComponsTask(Context activity, DfnApplication application, ListViewComponsAdapter lvAdapter,
            ArrayList<HashMap<String, String>> lvData, HashMap<String, String> hashMap) {
        super();
        this.activity = activity;
        this.application = application;
        this.lvAdapter = lvAdapter;
        this.lvData = lvData;
        this.hashMap = hashMap;
        fileInfoDownloadHelper = new FileInfoDownloadHelper(activity);
    }

    /**
     * 异步任务执行前准备请求参数
     */
    @Override
    protected void onPreExecute() {
        // 获取静态配置信息
        DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
        fileInfoDownloadHelper = new FileInfoDownloadHelper(activity);
        // 判断是否是第一次下载
        if (fileInfoDownloadHelper.isFirstDownLoad()) {
            // 保存上次获取数据的时间
            Properties pvapp_foursdownload_properties = new Properties();
            pvapp_foursdownload_properties.setProperty("FILE_INFO_LAST_UPDATED_DATE", StringUtils.dateToString(new Date()));
            dfnappConfig.set(pvapp_foursdownload_properties);
            mapParams.put("LAST_UPDATED_DATE", "");
        } else {
            String last_updated_date = dfnappConfig.get("FILE_INFO_LAST_UPDATED_DATE");
            // 上次获取的数据的时间提交到服务器，主要用于增量下载
            mapParams.put("LAST_UPDATED_DATE", last_updated_date);
        }
        // hashMap中的参数转换为成员变量，方便查看代码
        user_info_no = hashMap.get("USER_INFO_NO");
        // Each missing key becomes an empty string, so the request and the local query never
        // receive null; VALUE_NO from the caller's map becomes car_series_no.
        user_info_no = user_info_no == null ? "" : user_info_no;
        datum_no = hashMap.get("DATUM_NO");
        datum_no = datum_no == null ? "" : datum_no;
        datum_name = hashMap.get("DATUM_NAME");
        datum_name = datum_name == null ? "" : datum_name;
        datum_type = hashMap.get("DATUM_TYPE");
        datum_type = datum_type == null ? "" : datum_type;
        car_series_no = hashMap.get("VALUE_NO");
        car_series_no = car_series_no == null ? "" : car_series_no;
        datum_length = hashMap.get("DATUM_LENGTH");
        datum_length = datum_length == null ? "" : datum_length;
        // 设置调用的服务端参数
        mapParams.put("DATUM_NO", datum_no);
        mapParams.put("DATUM_SORT", datum_sort);
        mapParams.put("DATUM_NAME", datum_name);
        mapParams.put("CAR_SERIES_NO", car_series_no);
        mapParams.put("DATUM_LENGTH", datum_length);
        serviceConfigBean = new ServiceConfigBean("2001", "20010011");
        super.onPreExecute();
    }

    @Override
    protected HashMap doInBackground(Void... params) {
        // 如果是第一次进入则从服务端获取数据，否则读取数据库
        int getdata_type = 0;
        // An empty table forces a network fetch, marked getdata_type 1; otherwise rows come from
        // the database and are marked 0.
        if (fileInfoDownloadHelper.isTableEmpty()) {
            try {
                DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
                resultData = hc.openSend(mapParams, serviceConfigBean);
            } catch (Exception e) {
                e.printStackTrace();
                resultData.put("return_type", 3);
            }
            getdata_type = 1;
        } else {
            getdata_type = 0;
            // Filters by sort, type, car series and length; the result replaces the field that
            // onPostExecute passes to the adapter, and the helper is closed right after.
            lvData = fileInfoDownloadHelper.getFileInfo(datum_sort, datum_type, car_series_no, datum_length);
            resultData.put("city_list", lvData);
            fileInfoDownloadHelper.close();
        }
        resultData.put("getdata_type", getdata_type);
        return resultData;
    }

    @Override
    protected void onPostExecute(HashMap result) {
        super.onPostExecute(result);
        // Safe to parse because doInBackground sets getdata_type on both paths.
        int getdata_type = Integer.parseInt(result.get("getdata_type").toString());
        // 如果从数据库中获取
        if (1 != getdata_type) {
            // The adapter is skipped when it or the list is null.
            if (lvAdapter != null && this.lvData != null) {
                lvAdapter.loadData(this.lvData);
            }
        } else {
            try {
                int return_type = StringUtils.toInt(result.get("return_type"));
                if (return_type == 0) {
                    UIHelper.showToast(activity, R.string.network_error);
                } else if (3 == return_type) {
                    UIHelper.showToast(activity, R.string.network_returndata_error);
                } else {
                    DataResult dataResult = (DataResult) result.get("return_data");
                    if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                        Logger.e(TAG, "获取纯正用品失败：" + dataResult.toString());
                        UIHelper.showToast(activity, R.string.getknowledge_error);
                    } else {
                        // A reply of exactly two quote characters, a JSON empty string, stores
                        // nothing.
                        if (!"\"\"".equals(dataResult.getResult())) {
                            ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
                            // 获取json数据，下载的数据只存入数据库
                            String result1 = dataResult.getResult();
                            // The reply is parsed as a JSON object whose DATUM array holds the
                            // rows; if DATUM is absent, optJSONArray yields null, toString throws,
                            // and the catch shows the return-data error toast.
                            JSONObject jsonObject = new JSONObject(result1);
                            jsonObject.optJSONArray("DATUM");
                            // This local list hides the field, so the parsed rows go to the
                            // database but not to the adapter.
                            ArrayList<HashMap<String, String>> lvData = mapper.readValue(jsonObject.optJSONArray("DATUM").toString(), ArrayList.class);
                            Logger.i(TAG, "获取纯正用品成功：" + dataResult.getResult());
                            // Once stored, the table is no longer empty and the next run reads the
                            // database instead of the network.
                            fileInfoDownloadHelper.initFileInfoRecord(lvData);
                            fileInfoDownloadHelper.close();
                        }
                        
                    }
                }
            } catch (Exception e) {
                // Any parsing or storage exception, including a missing return_data, ends in the
                // return-data error toast.
                UIHelper.showToast(activity, R.string.network_returndata_error);
            } finally {
                // Runs after every network outcome, error toasts included, so the adapter always
                // gets the constructor's list when both are non-null.
                if (lvAdapter != null && this.lvData != null) {
                    lvAdapter.loadData(this.lvData);
                }
            }
        }
    }

}
