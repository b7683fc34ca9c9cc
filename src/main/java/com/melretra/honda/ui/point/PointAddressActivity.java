/*
 * Shows the user's delivery addresses in a list and returns the chosen one to the caller through
 * setResult with a DATA extra; from here the user can also add, modify, delete or mark an address
 * as default. Each onResume sends a TYPE 0 query through addressOperation, and its onPostExecute
 * passes the parsed rows to setList, which moves the default row to the top and re-binds
 * receiverAddress to the fresh row with the same DER_ID. The list and receiverAddress fields are
 * shared by the adapter, the async callback and onActivityResult, all of which run on the main
 * thread. A successful add closes this screen with a "finish" extra, while a successful modify
 * replaces the list with the one in the returned intent.
 */
package com.melretra.honda.ui.point;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收货地址管理
 *
 */
public class PointAddressActivity extends DfnBaseFragmentActivity {


    protected static final String TAG = PointAddressActivity.class.getSimpleName();

    @ViewInject(R.id.header_htv_subtitle)
    TextView header_htv_subtitle;

    @ViewInject(R.id.header_layout_rightview_img)
    ImageView header_layout_rightview_img;

    @ViewInject(R.id.listView)
    ListView listView;

    @ViewInject(R.id.btn_add_new_address)
    Button btn_add_new_address;

    /**
     * Returns receiverAddress as DATA with RESULT_OK. It is the map passed in, or the fresh row
     * setList matched to it, or null if none was passed in or the selected address was deleted.
     */
    @OnClick(R.id.btn_back)
    void back(View v) {
        Intent intent = new Intent();
        intent.setClass(this, PointPayActivity.class);
        intent.putExtra("DATA", receiverAddress);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Closes with a "finish" extra and no address, the same result a successful add produces in
     * onActivityResult.
     */
    @OnClick(R.id.header_layout_rightview_img)
    void header_layout_rightview_img_onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("finish", "finish");
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The literal 0 equals requestCode_ADD, so this result reaches the add branch of
     * onActivityResult.
     */
    @OnClick(R.id.btn_add_new_address)
    void btn_add_new_address(View v) {
        Intent intent = new Intent(this, PointAddAddressActivity.class);
        startActivityForResult(intent, 0);
        this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
    }

    private MyAdapter myAdapter;

    /**
     * Rows from the server, each a string map with keys such as DER_ID, DER_NAME and IS_DEFAULT.
     * The field is null until the first query returns, and the adapter reads it directly on every
     * call.
     */
    private ArrayList<HashMap<String, String>> list;

    /**
     * The currently selected address. It is seeded from the incoming DATA extra, re-pointed by
     * DER_ID after each reload, and set to null when its own row is deleted.
     */
    private HashMap<String, String> receiverAddress;

    /**
     * Created on the first delete request and reused after that; its confirm listener is replaced
     * each time it is shown.
     */
    private BaseDialog deleteDialog;

    /**
     * Request codes that let onActivityResult tell an add result from a modify result.
     */
    private static final int requestCode_ADD = 0;
    private static final int requestCode_MODIFY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_activity_address);
        ViewUtils.inject(this);
        DfnApplication.getInstance().addActivity(this);
        this.initViews();
        this.initEvents();
    }

    @Override
    protected void initViews() {
        header_htv_subtitle.setText(R.string.point_addres_title);
        header_layout_rightview_img.setVisibility(View.VISIBLE);
        header_layout_rightview_img.setImageResource(R.drawable.icon_point_account);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);

        // With no extras, receiverAddress stays null and the back button returns a null DATA.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            receiverAddress = (HashMap<String, String>) bundle.getSerializable("DATA");
        }
    }

    /**
     * 查询收货地址。
     */
    private void queryAddress() {
        // A TYPE 0 request queries by EMP_ID, taking its value from the KEY_ID stored in
        // PointUserInfo.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("TYPE", "0");
        PointUserInfo pointUserInfo = PointUserInfo.getInstance(this);
        String KEY_ID = pointUserInfo.getKEY_ID();
        data.put("EMP_ID", KEY_ID);
        addressOperation(data);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a list taken from a modify result is soon
        // replaced by this fresh server query.
        this.queryAddress();
    }

    /**
     * Takes ownership of resultList and reorders it in place. Only the first row whose IS_DEFAULT
     * is "1" is moved to index 0; for example, rows [A, B(default), C] become [B, A, C]. The break
     * stops the loop before it reads from the list that was just shifted.
     */
    private void setList(ArrayList<HashMap<String, String>> resultList) {
        list = resultList;
        // 调整默认地址排序
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                HashMap<String, String> map = list.get(i);
                String IS_DEFAULT = map.get("IS_DEFAULT");
                if ("1".equals(IS_DEFAULT)) {
                    list.remove(i);
                    list.add(0, map);
                    break;
                }
            }
        }
        // The adapter reads list live, so notifying it here is enough to redraw.
        myAdapter.notifyDataSetChanged();

        // Points receiverAddress at the new row object with the same DER_ID, so back returns the
        // updated fields. The loop has no break, so the last match wins, and with no match the old
        // map is kept.
        if (list != null && receiverAddress != null) {
            int size = list.size();
            String DER_ID_old = receiverAddress.get("DER_ID");
            for (int i = 0; i < size; i++) {
                String DER_ID = list.get(i).get("DER_ID");
                if (DER_ID != null && DER_ID_old != null) {
                    if (DER_ID.equals(DER_ID_old)) {
                        receiverAddress = list.get(i);
                    }
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed sub-screens leave this screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A successful add does not reload the list; it closes this screen with the same
                // "finish" result as the header icon.
                case requestCode_ADD:
                    Intent intent = new Intent();
                    intent.putExtra("finish", "finish");
                    this.setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                // The edit screen returns the whole list in DATA. Unlike setList, this path does
                // not move the default row to the top, but it re-binds receiverAddress by DER_ID
                // in the same way.
                case requestCode_MODIFY:
                    if (data != null) {
                        list = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("DATA");
                        myAdapter.notifyDataSetChanged();
                        if (list != null && receiverAddress != null) {
                            int size = list.size();
                            String DER_ID_old = receiverAddress.get("DER_ID");
                            for (int i = 0; i < size; i++) {
                                String DER_ID = list.get(i).get("DER_ID");
                                if (DER_ID != null && DER_ID_old != null) {
                                    if (DER_ID.equals(DER_ID_old)) {
                                        receiverAddress = list.get(i);
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds rows straight from the outer list field, and uses each row's position as its id.
     */
    class MyAdapter extends BaseAdapter {

        public void changeData() {
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows as empty rather than failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(PointAddressActivity.this).inflate(R.layout.item_point_address, null);
                holder = new ViewHolder();
                holder.item_point_address_name = (TextView) convertView.findViewById(R.id.item_point_address_name);
                holder.item_point_address_address = (TextView) convertView.findViewById(R.id.item_point_address_address);
                holder.item_point_address_phone = (TextView) convertView.findViewById(R.id.item_point_address_phone);
                holder.item_point_address_zipcode = (TextView) convertView.findViewById(R.id.item_point_address_zipcode);
                holder.item_point_address_modify = (Button) convertView.findViewById(R.id.item_point_address_modify);
                holder.item_point_address_delete = (Button) convertView.findViewById(R.id.item_point_address_delete);
                holder.item_point_address_default = (CheckBox) convertView.findViewById(R.id.item_point_address_default);
                holder.item_point_addresss_ll = (LinearLayout) convertView.findViewById(R.id.item_point_addresss_ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // This is the live map from list, not a copy; the default checkbox listener below
            // writes into it.
            final HashMap<String, String> data = list.get(position);
            String DER_ADRR = data.get("DER_ADRR");
            // When StringUtils.isEmpty reports the value empty, only the label is shown; otherwise
            // the value follows the label, for example POSTCODE "510000" becomes "邮编:510000".
            if (StringUtils.isEmpty(DER_ADRR)) {
                DER_ADRR = "地址:";
            } else {
                DER_ADRR = "地址:" + DER_ADRR;
            }
            holder.item_point_address_address.setText(DER_ADRR);
            holder.item_point_address_name.setText(data.get("DER_NAME"));
            String DER_PHONE = data.get("DER_PHONE");
            if (StringUtils.isEmpty(DER_PHONE)) {
                DER_PHONE = "电话:";
            } else {
                DER_PHONE = "电话:" + DER_PHONE;
            }
            holder.item_point_address_phone.setText(DER_PHONE);
            String POSTCODE = data.get("POSTCODE");
            if (StringUtils.isEmpty(POSTCODE)) {
                POSTCODE = "邮编:";
            } else {
                POSTCODE = "邮编:" + POSTCODE;
            }
            holder.item_point_address_zipcode.setText(POSTCODE);
            holder.item_point_address_name.setText(data.get("DER_NAME"));
            // Only the exact string "1" checks the box; null or any other value unchecks it.
            String IS_DEFAULT = data.get("IS_DEFAULT");
            if ("1".equals(IS_DEFAULT)) {
                holder.item_point_address_default.setChecked(true);
            } else {
                holder.item_point_address_default.setChecked(false);
            }

            // Opens the edit screen with this row as DATA under requestCode_MODIFY, so the result
            // reaches the modify branch.
            holder.item_point_address_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PointAddressActivity.this, PointAddAddressActivity.class);
                    intent.putExtra("DATA", data);
                    startActivityForResult(intent, requestCode_MODIFY);
                    PointAddressActivity.this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
                }
            });
            // Builds a TYPE 2 request that holds only DER_ID, and sends it only after the user
            // confirms in the dialog.
            holder.item_point_address_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> deleteData = new HashMap<String, String>();
                    deleteData.put("DER_ID", data.get("DER_ID"));
                    deleteData.put("TYPE", "2");
                    showDeletConfirmDialog(deleteData);
                }
            });

            final CheckBox cb = holder.item_point_address_default;
            // Uses a click listener rather than a checked-change listener, so the setChecked calls
            // above never send a request. On a click, IS_DEFAULT, EMPLOEE_CODE and TYPE 1 are
            // written into the row map itself and the whole map is sent; the response list then
            // replaces list through setList.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = cb.isChecked();
                    if (checked) {
                        data.put("IS_DEFAULT", "1");
                    } else {
                        data.put("IS_DEFAULT", "0");
                    }
                    data.put("EMPLOEE_CODE", PointUserInfo.getInstance(PointAddressActivity.this).getKEY_ID());
                    data.put("TYPE", "1");
                    addressOperation(data);
                }
            });

            // Tapping the row body returns that row as DATA and closes this screen.
            holder.item_point_addresss_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PointAddressActivity.this, PointPayActivity.class);
                    intent.putExtra("DATA", data);
                    PointAddressActivity.this.setResult(Activity.RESULT_OK, intent);
                    PointAddressActivity.this.finish();
                }
            });

            return convertView;
        }

        class ViewHolder {
            public TextView item_point_address_name;
            public TextView item_point_address_address;
            public TextView item_point_address_phone;
            public TextView item_point_address_zipcode;

            public Button item_point_address_modify;
            public Button item_point_address_delete;
            public CheckBox item_point_address_default;
            public LinearLayout item_point_addresss_ll;
        }

        /**
         * A null request is ignored. The dialog is built only once, with a cancel listener that
         * dismisses it; the confirm button's listener is set again on every call, so it always
         * deletes the address from the latest request.
         */
        protected void showDeletConfirmDialog(final HashMap<String, String> deleteData) {
            if (deleteData == null) {
                return;
            }
            if (deleteDialog == null) {
                deleteDialog = BaseDialog.showTipDialog(
                        PointAddressActivity.this, "提示", "确认要删除收货地址?",

                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                deleteDialog.dismiss();
                            }
                        });
            }
            Button right = (Button) deleteDialog.findViewById(R.id.confirm_btn);
            right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addressOperation(deleteData);
                    deleteDialog.dismiss();
                }
            });
            deleteDialog.show();
        }

    }

    /**
     * 收货地址相关操作，data必须包括TYPE。
     * TYPE=0查询收货地址，对应EMP_ID
     * TYPE=1设置默认收货地址，对应EMPLOEE_CODE，IS_DEFAULT
     * TYPE=2删除收货地址，对应DER_ID
     */
    private void addressOperation(final HashMap<String, String> data) {
        // Sends data as request parameters to service "2001"/"20010029", then handles the reply by
        // its TYPE. The loading dialog is shown before the request and closed when the result is
        // handled.
        putAsyncTask(new AsyncTask<Void, Void, HashMap>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("正在获取最新数据...");
            }

            @Override
            protected HashMap doInBackground(Void... voids) {
                // If openSend throws, this map holds only the return_type of 3 set in the catch
                // block.
                HashMap<String, Object> result = new HashMap<String, Object>();
                try {
                    DfnAppHttpClient hc = new DfnAppHttpClient(getApplicationContext(), application);
                    ServiceConfigBean scf = new ServiceConfigBean("2001", "20010029");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.putAll(data);
                    result = hc.openSend(params, scf);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A return_type of 3 marks a local failure, and onPostExecute reports it as a
                    // network data error.
                    result.put("return_type", 3);
                }
                return result;
            }

            ;

            @SuppressWarnings({"unchecked"})
            @Override
            protected void onPostExecute(java.util.HashMap result) {
                super.onPostExecute(result);
                // The result is handled only while the loading dialog is still showing; if it has
                // already been dismissed, the reply is dropped and nothing else happens.
                if (mLoadingDialog.isShowing()) {
                    dismissLoadingDialog();
                    // Both 0 and 3 show the network error toast; any other value means a
                    // DataResult is expected under return_data.
                    int return_type = StringUtils.toInt(result.get("return_type"));
                    Log.e(TAG, "登录return_type==" + return_type);
                    if (return_type == 0) {
                        UIHelper.showToast(getApplicationContext(), R.string.network_returndata_error);
                    } else if (3 == return_type) {
                        UIHelper.showToast(getApplicationContext(), R.string.network_returndata_error);
                    } else {
                        new String();
                        DataResult dataResult = (DataResult) result.get("return_data");
                        String businessErrorCode = dataResult.getBusinessErrorCode();
                        // "20010000" is the business success code; any other code shows the
                        // server's error message as a toast.
                        if (!"20010000".equalsIgnoreCase(businessErrorCode)) {
                            Log.e(TAG, "登录失败：" + dataResult.toString());
                            String s = "登录失败：" + dataResult.getBusinessErrorMessage();
                            UIHelper.showToast(getBaseContext(), dataResult.getBusinessErrorMessage());
                        } else {
                            try {
                                String jsonStr = dataResult.getResult();
                                ObjectMapper mapper = JsonUtil.getJsonObjectMapper();

                                // TYPE 0, 1 and 3 all read the response JSON as a list of rows and
                                // pass it to setList.
                                if ("0".equals(data.get("TYPE"))) {
                                    ArrayList<HashMap<String, String>> resultList = mapper.readValue(jsonStr, ArrayList.class);
                                    setList(resultList);
                                } else if ("1".equals(data.get("TYPE"))) {
                                    ArrayList<HashMap<String, String>> resultList = mapper.readValue(jsonStr, ArrayList.class);
                                    setList(resultList);
                                } else if ("2".equals(data.get("TYPE"))) {
                                    // A delete updates the list locally without querying again.
                                    // receiverAddress is cleared when its DER_ID matches the
                                    // deleted entry.
                                    String DER_ID = (String) data.get("DER_ID");
                                    // Example: if receiverAddress has DER_ID "7" and "7" is
                                    // deleted from rows [5, 7], then at i=1 receiverAddress is
                                    // cleared, the row is removed and the list is redrawn.
                                    String DER_ID_old = null;
                                    if (receiverAddress != null) {
                                        DER_ID_old = receiverAddress.get("DER_ID");
                                    }
                                    if (list != null) {
                                        int size = list.size();
                                        for (int i = 0; i < size; i++) {
                                            HashMap<String, String> data1 = list.get(i);
                                            if (DER_ID_old != null && DER_ID_old.equals(DER_ID) && DER_ID_old.equals(data1.get("DER_ID"))) {
                                                receiverAddress = null;
                                            }
                                            if (data1.get("DER_ID").equals(DER_ID)) {
                                                list.remove(i);
                                                myAdapter.notifyDataSetChanged();
                                                // Returns right after the first removal, so the loop
                                                // never reads past the shortened list.
                                                return;
                                            }
                                        }
                                    }
                                    // If no row matches, list is left unchanged and nothing is
                                    // redrawn.
                                    return;
                                } else if ("3".equals(data.get("TYPE"))) {
                                    ArrayList<HashMap<String, String>> resultList = mapper.readValue(jsonStr, ArrayList.class);
                                    setList(resultList);
                                }
                            } catch (Exception e) {
                                // Parse failures are only logged, and the list keeps its previous
                                // content.
                                Logger.e(TAG, "", e);
                            }
                        }
                    }
                }
            }
        });
    }

}
