/*
 * Loads the knowledge list for a list adapter, either from the local file-info table or, when that
 * table is empty, from the remote service, and caches fetched rows into that table. onPreExecute
 * builds the request parameters from the caller's hashMap and the stored last-updated date.
 * doInBackground picks the source and tags the result map with getdata_type (1 for network, 0 for
 * local), and onPostExecute turns that map into toasts or adapter data. The lvData field is shared
 * across these steps: it starts as the caller's list and is replaced by whichever rows are read or
 * parsed.
 */
package com.melretra.honda.async;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewKnowledgeAdapter;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class GetKnowledgeTask extends
        AsyncTask<Void, Void, HashMap> {

    private final String TAG = "GetCarsTask";

    private final Context activity;

    private final DfnApplication application;

    private final ListViewKnowledgeAdapter lvAdapter;

    private ArrayList<HashMap<String, String>> lvData;

    /**
     * Caller-supplied request fields; each key read in onPreExecute falls back to an empty string
     * when missing.
     */
    private HashMap<String, String> hashMap;

    private String datum_length;

    private String datum_name;

    private String datum_no;

    private String datum_type;

    private String user_info_no;

    private String car_series_no;

    /**
     * Result map handed to onPostExecute: replaced by the client's map on a network fetch, or
     * filled with getdata_type and city_list when reading locally.
     */
    HashMap resultData = new HashMap();

    HashMap<String, Object> mapParams = new HashMap<String, Object>();

    ServiceConfigBean serviceConfigBean = null;

    private FileInfoDownloadHelper fileInfoDownloadHelper;

    /**
     * Fixed sort value, sent as DATUM_SORT and also used as the first filter of the local query.
     */
    private String datum_sort = "3";

    public GetKnowledgeTask(Context activity,
                            DfnApplication application,
                            ListViewKnowledgeAdapter lvAdapter,
                            ArrayList<HashMap<String, String>> lvData,
                            HashMap<String, String> hashMap) {

        this.activity = activity;
        this.application = application;
        this.lvAdapter = lvAdapter;
        this.lvData = lvData;
        this.hashMap = hashMap;
        this.fileInfoDownloadHelper = new FileInfoDownloadHelper(this.activity);

    }

    @Override
    protected void onPreExecute() {
        DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
        // On the first download the current date is stored as the last-updated date and an empty
        // LAST_UPDATED_DATE is sent; later runs send the stored date instead.
        if (fileInfoDownloadHelper.isFirstDownLoad()) {
            Properties pvapp_foursdownload_properties = new Properties();
            pvapp_foursdownload_properties.setProperty(
                    "FILE_INFO_LAST_UPDATED_DATE",
                    StringUtils.dateToString(new Date()));
            dfnappConfig.set(pvapp_foursdownload_properties);
            this.mapParams.put("LAST_UPDATED_DATE", "");
        } else {
            String last_updated_date = dfnappConfig
                    .get("FILE_INFO_LAST_UPDATED_DATE");
            this.mapParams.put("LAST_UPDATED_DATE", last_updated_date);
        }

        // Missing keys become empty strings, so neither the request map nor the local query gets
        // nulls. VALUE_NO is sent as CAR_SERIES_NO, while DATUM_TYPE is used only by the local
        // query.
        user_info_no = hashMap.get("USER_INFO_NO");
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

        mapParams.put("DATUM_NO", datum_no);
        mapParams.put("DATUM_SORT", datum_sort);
        mapParams.put("DATUM_NAME", datum_name);
        mapParams.put("CAR_SERIES_NO", car_series_no);
        mapParams.put("DATUM_LENGTH", datum_length);

        serviceConfigBean = new ServiceConfigBean("2001", "20010011");
        super.onPreExecute();
    }


    @Override
    protected HashMap doInBackground(Void... v) {

        // The network is asked only when the local table has no rows; otherwise the cached rows
        // are served and no request is made.
        if (fileInfoDownloadHelper.isTableEmpty()) {
            try {
                DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
                resultData = hc.openSend(mapParams, serviceConfigBean);
            } catch (Exception e) {
                e.printStackTrace();
                // If the client throws, return_type 3 is added to the map resultData still holds,
                // which onPostExecute shows as a returned-data error.
                resultData.put("return_type", 3);
            }
            // Marks the network path so onPostExecute reads return_type and return_data.
            resultData.put("getdata_type", 1);
        } else {

            resultData.put("getdata_type", 0);
            // Replaces the caller's list with the rows matching sort, type, series and length,
            // then closes the helper.
            lvData = fileInfoDownloadHelper.getFileInfo(datum_sort, datum_type, car_series_no, datum_length);
            resultData.put("city_list", lvData);
            fileInfoDownloadHelper.close();
        }

        return resultData;
    }

    @Override
    protected void onPostExecute(HashMap result) {

        super.onPostExecute(result);

        // Both branches of doInBackground set getdata_type, so this lookup does not see null.
        if (Integer.parseInt(result.get("getdata_type").toString()) == 1) {
            try {
                // 0 gives the network-error toast and 3 the returned-data toast; any other value
                // means return_data holds a DataResult.
                int return_type = StringUtils.toInt(result.get("return_type"));
                if (return_type == 0) {
                    UIHelper.showToast(activity, R.string.network_error);
                } else if (3 == return_type) {
                    UIHelper.showToast(activity, R.string.network_returndata_error);
                } else {
                    // 有返回值
                    DataResult dataResult = (DataResult) result.get("return_data");
                    // Only error code 0000, compared without case, counts as success; anything
                    // else is logged and toasted.
                    if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                        Logger.e(TAG, "获取爱车讲堂失败：" + dataResult.toString());
                        UIHelper.showToast(activity, R.string.getknowledge_error);
                    } else {
                        // A result that is just a pair of double quotes means nothing to parse,
                        // and lvData stays as it was.
                        if (!"\"\"".equals(dataResult.getResult())) {
                            ObjectMapper mapper = JsonUtil.getJsonObjectMapper();

                            String result1 = dataResult.getResult();
                            JSONObject jsonObject = new JSONObject(result1);
                            // Rows sit under the DATUM key; if it is absent, optJSONArray gives
                            // null, toString throws, and the catch below shows the returned-data
                            // toast.
                            JSONArray jsonArray = jsonObject.optJSONArray("DATUM");
                            lvData = mapper.readValue(jsonArray.toString(), ArrayList.class);

                            Logger.i(TAG, "获取爱车讲堂成功：" + dataResult.getResult());

                            // Parsed rows are written to the local table, so the next run takes
                            // the local branch in doInBackground.
                            this.fileInfoDownloadHelper.initFileInfoRecord(lvData);
                            this.fileInfoDownloadHelper.close();
                        }
                    }
                }
            } catch (Exception e) {
                UIHelper.showToast(activity,
                        R.string.network_returndata_error);
            } finally {
                // Runs on success and on failure, so the adapter receives lvData whenever both are
                // non-null; after a failed fetch this is still the caller's original list.
                if (lvAdapter != null && this.lvData != null) {
                    lvAdapter.loadData(this.lvData);
                }
            }
        } else {
            if (lvAdapter != null && this.lvData != null) {
                lvAdapter.loadData(this.lvData);
            }
        }


    }
}
