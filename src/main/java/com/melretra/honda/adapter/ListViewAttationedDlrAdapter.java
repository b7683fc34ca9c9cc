/*
 * Shows, from a list of dealer records, only those the user follows and that are enabled, and lets
 * the user map, call, open details for, or unfollow each one. The rows come from
 * findAttationDlrListItems, which filters listItems against the followed records in attationDlr.
 * loadData, addNewData and setAttationDLR each refilter and then redraw the list. Tapping a row's
 * attention box while logged in starts AttationMyDlrTask, which sends the unfollow request off the
 * UI thread. On success it writes the new status into the saved follow record, overwrites the
 * follow file and removes the row from both lists.
 */
package com.melretra.honda.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.DialpanelDialog;
import com.melretra.honda.dialog.FlippingLoadingDialog;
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

public class ListViewAttationedDlrAdapter extends
        AbstactSetAttationedInfoBaseAdapter {

    /**
     * Followed dealer records, matched to rows by ESP_SHOP_NO; only records whose IS_ENABLE is
     * exactly "1" count. It is replaced by setAttationDLR and by a successful follow task.
     */
    private ArrayList<HashMap<String, String>> attationDlr = new ArrayList<HashMap<String, String>>();// 已关注的经销商

    /**
     * Rebuilt from scratch on each filter pass and holds the same map objects as listItems;
     * getView, getCount and getItem all index into this list, not listItems.
     */
    private ArrayList<HashMap<String, String>> attationDlrListItems = new ArrayList<HashMap<String, String>>();// listItems中已关注的经销商，即ListView显示的数据

    private final LayoutInflater listContainer;// 视图容器
    private final int itemViewResource;// item的布局资源id
    private final Context context;
    private DialpanelDialog dialpanelDialog;// 拨号面板，首次点击时创建，之后复用

    /**
     * The full, unfiltered rows. This is the caller's own list object, since loadData stores the
     * reference and addNewData appends into it.
     */
    private ArrayList<HashMap<String, String>> listItems;

    /**
     * The filtered list is not built here, so getCount stays 0 until loadData, addNewData or
     * setAttationDLR runs.
     */
    public ListViewAttationedDlrAdapter(Context context,
            ArrayList<HashMap<String, String>> data, int resource,
            DialpanelDialog dialpanelDialog) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.itemViewResource = resource;
        this.listItems = data;
        this.dialpanelDialog = dialpanelDialog;
    }

    public void loadData(ArrayList<HashMap<String, String>> data) {
        listItems = data;
        findAttationDlrListItems();
        notifyDataSetChanged();
    }

    /**
     * Appending changes the list the caller passed in earlier, and the whole list is then
     * refiltered, not just the new rows.
     */
    public void addNewData(ArrayList<HashMap<String, String>> data) {
        listItems.addAll(data);
        findAttationDlrListItems();
        notifyDataSetChanged();
    }

    @Override
    public void setAttationDLR(ArrayList<HashMap<String, String>> attationDlr) {
        // The list held so far is emptied in place before it is replaced, so any other code still
        // holding that list object sees it empty afterward.
        if (this.attationDlr != null) {
            this.attationDlr.clear();
        }
        this.attationDlr = attationDlr;
        findAttationDlrListItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts filtered rows only; rows of listItems that are not followed and enabled are never
        // shown.
        return attationDlrListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return attationDlrListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItemView listItemView;

        // A new row is inflated once and its child views are cached in a ListItemView tag;
        // recycled rows get them back from the tag instead of searching again.
        if (convertView == null) {
            convertView = listContainer.inflate(itemViewResource, null);

            listItemView = new ListItemView();

            listItemView.item_dlr_attention = (CheckBox) convertView
                    .findViewById(R.id.item_dlr_attention);
            listItemView.item_dlr_favorite = (CheckBox) convertView
                    .findViewById(R.id.item_dlr_favorite);
            listItemView.item_dlr_name = (TextView) convertView
                    .findViewById(R.id.item_dlr_name);
            listItemView.item_dlr_tv_address = (TextView) convertView
                    .findViewById(R.id.item_dlr_tv_address);
            listItemView.item_dlr_address = (LinearLayout) convertView
                    .findViewById(R.id.item_dlr_address);
            listItemView.item_dlr_call = (LinearLayout) convertView
                    .findViewById(R.id.item_dlr_call);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Every listener below is rebound on each call and captures this row's map, so a recycled
        // view always acts on the dealer it currently shows.
        final HashMap<String, String> map = attationDlrListItems.get(position);
        // The favorite box from the row layout is hidden; only the attention box is used in this
        // list.
        listItemView.item_dlr_favorite.setVisibility(View.GONE);
        listItemView.item_dlr_name.setText(map.get("ESP_SHOP_NAME"));
        listItemView.item_dlr_tv_address.setText(map.get("ESP_SHOP_ADDR"));
        listItemView.item_dlr_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UIHelper.showInMap(context, null, map);
            }
        });
        // 点击拨打经销商电话
        listItemView.item_dlr_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // One dial panel serves all rows: it is built from the first dealer clicked, and
                // later clicks swap in the new dealer's data before showing it.
                if (dialpanelDialog == null) {
                    dialpanelDialog = UIHelper.getDialPanel(context, map);
                } else {
                    dialpanelDialog.changeData(map);
                }
                dialpanelDialog.show();
            }
        });
        listItemView.item_dlr_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The detail screen opens only if the dealer has a description or a picture; with
                // both null or empty, a failure toast is shown instead.
                String content = map.get("ESP_SHOP_DESR");
                String pic = map.get("PIC");
                if (TextUtils.isEmpty(content) && TextUtils.isEmpty(pic)) {
                    UIHelper.showToast(context,
                            R.string.item_dlr_error_detail_fail);
                } else {
                    UIHelper.showDetailActivity(context, map);
                }
            }
        });

        // 列表中都是已关注的经销商，点击即取消关注
        listItemView.item_dlr_attention.setChecked(true);
        // Captured as final so the listener can restore the box. A click has already toggled it to
        // unchecked by the time onClick runs.
        final CheckBox cb = listItemView.item_dlr_attention;
        listItemView.item_dlr_attention
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cb.isChecked();
                        // When logged out, the toggle is undone and nothing is sent. When logged
                        // in, the unfollow task starts, and the box stays unchecked until the task
                        // ends and the rows are rebound.
                        if (!DfnApplication.getInstance().isLogin()) {// 未登录时提示登录
                            cb.setChecked(true);// 保持选中状态
                            UIHelper.showNeedLoginDialog(context);
                        } else {
                            setIsAttationed(false, map);
                        }
                    }
                });
        return convertView;
    }

    /**
     * 从listItems中筛选出已关注的经销商
     */
    private void findAttationDlrListItems() {
        // The filtered list is always cleared, and refilled only when both lists are non-null and
        // non-empty. Rows keep
        // their listItems order, and each row is checked against every followed record, so n rows
        // against m records take up to n×m comparisons.
        attationDlrListItems.clear();
        if (attationDlr != null && attationDlr.size() != 0 && listItems != null
                && listItems.size() != 0) {
            // For example, listItems with shops A, B and C checked against records A (IS_ENABLE
            // "1") and C (IS_ENABLE "0") gives a single row, A.
            int size = listItems.size();
            for (int i = 0; i < size; i++) {
                HashMap<String, String> item = listItems.get(i);
                boolean isAttationed = isAttationed(item);
                if (isAttationed) {
                    attationDlrListItems.add(item);
                }
            }
        }
    }

    /**
     * 判断经销商是否在已关注列表中且处于启用状态
     * 
     * @param item
     */
    private boolean isAttationed(HashMap<String, String> item) {
        boolean result = false;
        if (attationDlr != null && item != null) {
            String user_no = item.get("ESP_SHOP_NO");
            if (user_no != null) {
                int size = attationDlr.size();
                for (int i = 0; i < size; i++) {
                    HashMap<String, String> attationedItem = attationDlr.get(i);
                    // Both the shop number and an IS_ENABLE of exactly "1" must match, and the
                    // first hit ends the scan. A null row, or a row with no ESP_SHOP_NO, is never
                    // shown.
                    if (user_no.equals(attationedItem.get("ESP_SHOP_NO"))
                            && "1".equals(attationedItem.get("IS_ENABLE"))) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Holds one row's child views and is stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    static class ListItemView {

        public CheckBox item_dlr_attention;
        public CheckBox item_dlr_favorite;
        public TextView item_dlr_name;
        public LinearLayout item_dlr_address;
        public TextView item_dlr_tv_address;
        public LinearLayout item_dlr_call;

    }

    public interface OnAttationClickedListener {
        public void OnAttationClicked(HashMap data, boolean isAttation);
    }

    /**
     * The task is built with status "0", the unfollow request, for this dealer map and the user
     * number read from the decrypted login info. AsyncTask.execute must be called on the UI
     * thread, as it is from the click listener.
     */
    private void setIsAttationed(boolean isAttation,
            final HashMap<String, String> map) {
        AttationMyDlrTask attationMyDlrTask = new AttationMyDlrTask(DfnApplication
                .getInstance().getDecryUserLoginInfo().get("USER_INFO_NO")
                .toString(), map, "0");
        attationMyDlrTask.execute();
    }

    /**
     * <pre>
     * 关注或取消关注经销商
     * </pre>
     */
    class AttationMyDlrTask extends AsyncTask<Void, Void, HashMap> {
        private final String TAG = "AttationDlrTask";
        private FlippingLoadingDialog flippingLoadingDialog;
        /**
         * Taken from the row map's ESP_SHOP_NO; it is sent as a request parameter and used to find
         * the matching saved follow record.
         */
        private String esp_shop_no = "";

        private String user_info_no = "";

        /**
         * A null or empty status argument keeps this default.
         */
        private String status = "1";// 默认为关注;0--取消关注；1--关注
        /**
         * Starts as an empty map so that, if the client cannot be built or the send throws,
         * doInBackground can still return a map that carries return_type 3.
         */
        private HashMap resultData = new HashMap();

        private HashMap<String, Object> mapParams = new HashMap<String, Object>();
        private ServiceConfigBean serviceConfigBean = null;
        /**
         * The row's own map object. After a successful unfollow, List.remove drops the first map
         * equal to it from each list.
         */
        private HashMap<String, String> map;

        public AttationMyDlrTask(String user_info_no,
                HashMap<String, String> map, String status) {
            if (!TextUtils.isEmpty(user_info_no)) {
                this.user_info_no = user_info_no;
            }
            this.map = map;
            this.esp_shop_no = map.get("ESP_SHOP_NO");
            if (!TextUtils.isEmpty(status)) {
                this.status = status;
            }
            flippingLoadingDialog = new FlippingLoadingDialog(context, "加载中...");
        }

        @Override
        protected void onPreExecute() {
            // Request parameters are assembled on the UI thread before doInBackground reads them;
            // the service identifiers are handed to the HTTP client together with them.
            mapParams.put("USER_INFO_NO", user_info_no);
            mapParams.put("ESP_SHOP_NO", esp_shop_no);
            mapParams.put("STATUS", status);
            // 添加服务配置支持
            serviceConfigBean = new ServiceConfigBean("2001", "20010016");
            super.onPreExecute();
            // The loading dialog stays up until onPostExecute dismisses it, whatever the outcome.
            flippingLoadingDialog.show();
        }

        @Override
        protected HashMap doInBackground(Void... params) {
            DfnAppHttpClient hc;
            try {
                hc = new DfnAppHttpClient(context, DfnApplication.getInstance());
                // Runs on a worker thread. onPostExecute reads return_type from the returned map
                // and, for values other than 0 or 3, a DataResult under return_data.
                resultData = hc.openSend(mapParams, serviceConfigBean);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure here becomes return_type 3, the same branch as malformed returned
                // data.
                resultData.put("return_type", 3);
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(HashMap result) {

            super.onPostExecute(result);
            if (flippingLoadingDialog != null) {
                flippingLoadingDialog.dismiss();
            }
            try {
                // A return_type of 0 or 3 only shows a toast; any other value is treated as a
                // server reply whose error code decides success. A null result, or a missing or
                // wrongly typed return_data, throws and falls to the catch below.
                int return_type = StringUtils.toInt(result.get("return_type"));
                if (return_type == 0) {// 网络不可用
                    UIHelper.showToast(context, R.string.network_error);
                } else if (3 == return_type) {// 返回数据异常
                    UIHelper.showToast(context,
                            R.string.network_returndata_error);
                } else {
                    DataResult dataResult = (DataResult) result.get("return_data");
                    String errorCode = dataResult.getErrorCode();
                    // Only error code "0000", in any letter case, counts as success; otherwise the
                    // server's message is shown and nothing local changes.
                    if (!"0000".equalsIgnoreCase(errorCode)) {
                        Logger.e(TAG, "关注失败：" + dataResult.toString());
                        String error_msg = dataResult.getErrorMessage();
                        UIHelper.showToast(context, error_msg);
                    } else {

                        // On success the follow records saved on storage are reloaded and updated,
                        // not the in-memory list. If none are saved (null), the in-memory records
                        // stay as they were.
                        ArrayList<HashMap<String, String>> attationed = Utils
                                .getAttationInfoFromSD(user_info_no);
                        if (attationed != null) {
                            int size = attationed.size();
                            boolean notGetAttationedDLR = true;
                            // The loop stops at the first record with this shop number and writes
                            // the sent status into its IS_ENABLE; with "0", that record then fails
                            // the "1" check in isAttationed. If no record matches, the records are
                            // saved back unchanged.
                            for (int i = 0; i < size && notGetAttationedDLR; i++) {
                                String use_no_attation = attationed.get(i).get(
                                        "ESP_SHOP_NO");
                                if (esp_shop_no.equals(use_no_attation)) {
                                    attationed.get(i)
                                            .put("IS_ENABLE", status);
                                    notGetAttationedDLR = false;
                                }
                            }
                            // Replacing attationDlr does not refilter the rows; the shown rows
                            // change only through the removals below.
                            attationDlr = attationed;
                            // 更新将当期已关注的经销商更新到文件中
                            if (attationed != null) {
                                int length = attationed.size();
                                // Each record becomes a JSON object, and the whole array
                                // overwrites the user's follow file, whose name is the user number
                                // plus "_attation".
                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jb = CommonUtil
                                            .hashMap2Json(attationed.get(i));
                                    jsonArray.put(jb);
                                }
                                FileUtils.saveInfo2File(
                                        user_info_no + "_attation",
                                        jsonArray.toString());// 直接覆盖
                            }
                        }
                        if ("1".equals(status)) {// 表示关注经销商
                            UIHelper.showToast(context,
                                    R.string.item_dlr_attation_success);
                        } else if ("0".equals(status)) {// 表示取消关注经销商
                            UIHelper.showToast(context,
                                    R.string.item_dlr_cancel_attation_success);
                            // The row is removed from both the filtered list and listItems, taking
                            // the first map equal to it in each, and the list is redrawn without
                            // it.
                            attationDlrListItems.remove(map);
                            listItems.remove(map);
                            notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                // Reached on any exception while handling the reply; the failure toast depends on
                // the status that was sent.
                if ("1".equals(status)) {
                    UIHelper.showToast(context, R.string.item_dlr_attation_fail);

                } else if ("0".equals(status)) {
                    UIHelper.showToast(context,
                            R.string.item_dlr_cancel_attation_fail);
                }
            }
            // Rebinding the rows sets the checkbox of every dealer still listed back to checked.
            notifyDataSetChanged();
        }
    }
}
