/*
 * Feeds a list view with video entries held as string maps. It sorts them into one bucket per
 * value of dateLengths, matching on each entry's DATUM_LENGTH, and shows only the bucket whose
 * value equals datum_length. The constructor, loadData and addNewData all rebuild the buckets
 * through getDatumLengthData, while setDatum_length only switches buckets. Buckets are built only
 * when data is set, so setDateLengthStrings must be called before loadData or addNewData for any
 * entry to appear. getView binds a thumbnail, title, size and a download control whose label is
 * its state, and hands play, download, cancel and delete to base class dialogs or
 * onDownloadListener.
 */
package com.melretra.honda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.FileUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class ListViewGuidVideoAdapter extends BaseOnDownloadAdapter {
    private ArrayList<HashMap<String, String>> listItems;
    /**
     * Bucket j holds the entries whose DATUM_LENGTH equals dateLengths.get(j). Buckets are created
     * lazily and are cleared, never removed, on rebuild.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> lists = new ArrayList<ArrayList<HashMap<String, String>>>();
    private ArrayList<String> dateLengths;
    private TextView empty_tv;
    /**
     * Key of the visible bucket. getCount and getItem look it up in dateLengths, so a value
     * missing from that list shows nothing.
     */
    private String datum_length;
    // "1" groups the items by DATUM_LENGTH
    private String type = "1";

    public ListViewGuidVideoAdapter(Context context, ArrayList<HashMap<String, String>> listItems,
            int resource, String type) {
        this.context = context;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文

        itemViewResource = resource;
        this.type = type;
        setItems(listItems);
    }

    @Override
    public void loadData(ArrayList<HashMap<String, String>> data) {
        setItems(data);
        showEmpty_tv();
        notifyDataSetChanged();
    }

    /**
     * listItems is the list reference stored by setItems, so appending here also grows the
     * caller's list. The buckets are then rebuilt from the whole list, not only from the new
     * entries.
     */
    public void addNewData(ArrayList<HashMap<String, String>> data) {
        listItems.addAll(data);
        clearTypedData();
        getDatumLengthData();
        showEmpty_tv();
        notifyDataSetChanged();
    }

    /**
     * Only selects the first value as the visible bucket and does not regroup existing entries, so
     * a later loadData is needed to fill the buckets.
     */
    public void setDateLengthStrings(ArrayList<String> dateLengthStrings) {
        dateLengths = dateLengthStrings;

        if (dateLengths != null && dateLengths.size() > 0) {
            datum_length = dateLengths.get(0);
        }
    }

    /**
     * Empties each bucket in place, which keeps bucket indexes aligned with dateLengths.
     */
    private void clearTypedData() {
        if (lists != null && lists.size() > 0) {
            int size = lists.size();
            for (int i = 0; i < size; i++) {
                lists.get(i).clear();
            }
        }
    }

    private void setItems(ArrayList<HashMap<String, String>> datas) {
        this.listItems = datas;
        if (type.equals("1")) {
            clearTypedData();
            getDatumLengthData();
        } else {
            // Other types select the "0" key; groups are rebuilt so earlier items do not remain.
            datum_length = "0";
            getDatumLengthData();
        }
    }

    // 设置空数据显示textview
    public void setEmpty_tv(TextView empty_tv) {
        this.empty_tv = empty_tv;
    }

    // 显示占位符
    private void showEmpty_tv() {
        // getCount counts only the visible bucket, so the placeholder shows whenever that bucket
        // is empty, even if other buckets hold entries.
        if (empty_tv != null) {
            if (listItems == null || getCount() == 0) {
                empty_tv.setVisibility(View.VISIBLE);
                empty_tv.setText(R.string.data_empty);
            } else {
                empty_tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares each entry that has a non-null DATUM_LENGTH with every dateLengths value and
     * appends it to each bucket whose value is equal. For example, dateLengths ["1","2"] and
     * entries with lengths "2","1","2" give buckets [[first], [second, third]]. Entries whose
     * length is null or unmatched are left out, and if dateLengths is null nothing is bucketed.
     */
    private synchronized void getDatumLengthData() {
        clearTypedData();
        if (listItems != null) {
            int size = listItems.size();
            int dateLengthSize = 0;

            if (dateLengths != null) {
                dateLengthSize = dateLengths.size();
            }

            for (int i = 0; i < size; i++) {
                HashMap<String, String> map = listItems.get(i);
                String type = map.get("DATUM_LENGTH");
                if (type != null) {
                    for (int j = 0; j < dateLengthSize; j++) {
                        // Creates bucket j before it is read. This runs only while an entry with a
                        // length is being handled, so a list with no such entries leaves lists at
                        // its old size.
                        if (lists.size() <= j) {
                            ArrayList<HashMap<String, String>> dateLengthTypeList = new ArrayList<HashMap<String, String>>();
                            lists.add(dateLengthTypeList);
                        }

                        if (type.equals(dateLengths.get(j))) {
                            ArrayList<HashMap<String, String>> dateLengthTypeList = lists.get(j);
                            dateLengthTypeList.add(map);
                        }
                    }
                }
            }
        } else {
            if (lists != null && lists.size() > 0) {
                int size = lists.size();
                for (int i = 0; i < size; i++) {
                    lists.get(i).clear();
                }
            }
        }
    }

    /**
     * Switches the visible bucket without regrouping, and does not refresh the empty placeholder.
     */
    public void setDatum_length(String datum_length) {
        this.datum_length = datum_length;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Uses the first dateLengths index whose value equals datum_length. The i < size1 test
        // returns 0 when that bucket was never created.
        if (dateLengths != null && dateLengths.size() > 0) {
            int size = dateLengths.size();
            int size1 = lists.size();
            for (int i = 0; i < size; i++) {
                if (i < size1 && dateLengths.get(i).equals(datum_length)) {
                    ArrayList<HashMap<String, String>> item = lists.get(i);
                    return item != null ? item.size() : 0;
                }
            }
        }
        return 0;
    }

    /**
     * Returns null when no value matches datum_length or when index is past the end of the
     * matching bucket.
     */
    @Override
    public HashMap<String, String> getItem(int index) {
        if (dateLengths != null && dateLengths.size() > 0) {
            int size = dateLengths.size();
            for (int i = 0; i < size; i++) {
                if (dateLengths.get(i).equals(datum_length)) {
                    ArrayList<HashMap<String, String>> item = lists.get(i);
                    return item != null && index < item.size() ? lists.get(i).get(index) : null;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;
        // 自定义视图
        if (convertView == null) {
            // Rows are reused through the ListItemView tag, so each field below is set again on
            // every call.
            convertView = listContainer.inflate(itemViewResource, null);

            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.item_iv = (ImageView) convertView.findViewById(R.id.item_guide_iv);
            listItemView.item_tv_title = (TextView) convertView.findViewById(R.id.item_guide_tv);
            listItemView.playImageView = (ImageView) convertView.findViewById(R.id.play);
            listItemView.item_control = (TextView) convertView.findViewById(R.id.item_guide_control);
            listItemView.item_tv_size = (TextView) convertView.findViewById(R.id.item_guide_tv_size);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final HashMap<String, String> map = getItem(position);

        listItemView.playImageView.setVisibility(View.VISIBLE);
        String sizeStr = map.get("DATUM_SIZE");
        if (!TextUtils.isEmpty(sizeStr)) {
            try {
                // DATUM_SIZE is read as bytes and shown in MB, rounded half-up to two places. For
                // example, "1572864" gives 1.5, which prints as "1.50MB".
                float size = Float.valueOf(sizeStr) / 1024f / 1024f;
                BigDecimal bd = new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP);
                listItemView.item_tv_size.setVisibility(View.VISIBLE);
                listItemView.item_tv_size.setText(bd + "MB");
            } catch (NumberFormatException e) {
                LogUtils.e("size is wrong:" + sizeStr);
                e.printStackTrace();
                listItemView.item_tv_size.setText("0MB");
            }
        } else {
            listItemView.item_tv_size.setText("0MB");
        }

        final String title = map.get("DATUM_NAME");
        listItemView.item_tv_title.setText(title != null ? title : "");

        final ImageView iv = listItemView.item_iv;
        final TextView tv = listItemView.item_control;
        listItemView.playImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback goes to the listener only when isFinishDownload reports this DOWNLOADID
                // as complete. Otherwise a dialog titled with the entry name is shown.
                String downloadid = map.get("DOWNLOADID");
                if (!isFinishDownload(downloadid)) {
                    showUnDownloadDialog(title, null);
                } else {
                    if (onDownloadListener != null) {
                        onDownloadListener.onOperation(map, iv, tv, OnOperationListener.PLAY);
                    }
                }
            }
        });

        String downloadid = map.get("DOWNLOADID");
        // 判断类型是否为URL
        String DATUM_VIDEO = map.get("DATUM_VIDEO");
        // A reused row needs the default icon when DATUM_VIDEO is not a valid URL, or it would
        // keep the previous row's thumbnail.
        if (URLUtil.isValidUrl(DATUM_VIDEO)) {
            ImageLoader.getInstance().displayImage(DATUM_VIDEO, listItemView.item_iv);
        } else {
            listItemView.item_iv.setImageResource(R.drawable.item_gridview_icon_default);
        }

        // 第一次判断下是否下载过,如果下载过就判断是否下载完成
        if (TextUtils.isEmpty(downloadid) || "0".equals(downloadid)) {
            listItemView.item_control.setText(R.string.guide_control_load);
        } else {
            // When a DOWNLOADID is present, a finished download offers delete and an unfinished
            // one offers cancel.
            if (isFinishDownload(downloadid)) {
                listItemView.item_control.setText(R.string.guide_control_delete);
                FileUtils.getUrlFilePath(map);
            } else {
                listItemView.item_control.setText(R.string.guide_control_cancel);
            }
        }
        // 事件监听
        listItemView.item_control.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Chooses the action by comparing the label with the localized strings, so the
                // label set above is the state this handler reads. A label that matches none of
                // them does nothing.
                String text = tv.getText().toString();
                if (text.equals(context.getResources().getString(R.string.guide_control_load))) {
                    if (!DfnApplication.getInstance().isNetworkConnected()) {
                        showUnDownloadDialog("",
                                context.getString(R.string.getloading_nonetwork_label));
                    } else {
                        // Off Wi-Fi, the start goes through showNotWifiBaseDialog with the same
                        // operation 1 that a Wi-Fi connection passes straight to
                        // onDownloadListener.
                        if (!DfnApplication.getInstance().isWifiNetWork()) {
                            showNotWifiBaseDialog(R.string.beginLoad_label_2G, map, iv,
                                    (TextView) v, 1);
                        } else {
                            if (onDownloadListener != null) {
                                onDownloadListener.onOperation(map, iv, (TextView) v, 1);
                            }
                        }
                    }
                } else if (text.equals(context.getResources().getString(R.string.guide_control_cancel))) {
                    // Cancel and delete are handed to base class dialogs with the CANCEL and
                    // DELETE operations.
                    showisLoadingBaseDialog(R.string.isdownLoading_label, map, iv, (TextView) v, OnOperationListener.CANCEL);
                } else if (text.equals(context.getResources().getString(
                        R.string.guide_control_delete))) {
                    showisDeleteBaseDialog(R.string.getDelete_label, map, iv, (TextView) v, OnOperationListener.DELETE);
                }
            }
        });

        return convertView;
    }

}
