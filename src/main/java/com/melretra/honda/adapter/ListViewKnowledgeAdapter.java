/*
 * Binds a knowledge list that shows one item type at a time. The full list is kept, and the items
 * whose DATUM_TYPE equals the current type are copied into typedItems; getCount, getItem and
 * getView read only that copy. Every path that changes the list or the type (constructor,
 * loadData, addNewData, setDatum_type) rebuilds typedItems before the view is refreshed, and the
 * paths that change the list also query FileInfoSubDownloadHelper again for each item's sub-files
 * into datum_d. Picture rows open every valid IMAGE_URL sub-file in an image viewer. PDF and video
 * rows show a size and a control whose label follows DOWNLOADID, and taps on them go to the base
 * class's dialogs and onDownloadListener.
 */
package com.melretra.honda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.FileInfoSubDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.KnowledgeFragment;
import com.melretra.honda.utils.FileUtils;
import com.melretra.honda.utils.UIHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row adapter for the items whose DATUM_TYPE is datum_type: "2" uses the numbered picture row,
 * "3" and "1" use the file row with size and a download control. Row state is read from each
 * item's DOWNLOADID.
 */
public class ListViewKnowledgeAdapter extends BaseOnDownloadAdapter {

    /**
     * Key read by getTypedData and compared with datum_type.
     */
    private static final String DATUM_TYPE = "DATUM_TYPE";

    public static final String PDF = "3";
    /**
     * Starts as "2", the picture rows. The icon listener in getView reads this field when tapped,
     * so a row follows the type in force at click time, not at bind time.
     */
    private String datum_type = "2";

    /**
     * Holds the caller's list itself, not a copy. addNewData appends into it, so the caller's list
     * grows too, and it must be non-null before addNewData is called.
     */
    private ArrayList<HashMap<String, String>> listItems;
    /** The items of listItems whose DATUM_TYPE is datum_type, in list order. */
    private ArrayList<HashMap<String, String>> typedItems = new ArrayList<HashMap<String, String>>();
    /**
     * Optional; showEmpty_tv does nothing until setEmpty_tv supplies a view.
     */
    private TextView empty_tv;
    /**
     * Sub-file lists keyed by DATUM_NO. Entries are only added or overwritten per item, and the
     * map is emptied only when the list is null, so keys of items that have left the list remain.
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> datum_d = new HashMap<String, ArrayList<HashMap<String, String>>>();
    private FileInfoSubDownloadHelper fileInfoSubDownloadHelper;

    public ListViewKnowledgeAdapter(Context context, ArrayList<HashMap<String, String>> filterItems, int itemViewResource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.itemViewResource = itemViewResource;
        // Must be created before setItems, because getPicVideoData queries it for every non-null
        // item during that call.
        fileInfoSubDownloadHelper = new FileInfoSubDownloadHelper(context);
        setItems(filterItems);
    }

    @Override
    public void loadData(ArrayList<HashMap<String, String>> filterItems) {
        // Swaps in the new list and rebuilds typedItems and datum_d before the empty view and the
        // refresh read them.
        setItems(filterItems);
        showEmpty_tv();
        this.notifyDataSetChanged();
    }

    public void addNewData(ArrayList<HashMap<String, String>> filterItems) {
        // Appends in place, then queries sub-files again for the whole list, not only the new
        // items, so the cost grows with the total size.
        listItems.addAll(filterItems);
        showEmpty_tv();
        getPicVideoData();
        this.notifyDataSetChanged();
    }

    private void clearTypedData() {
        typedItems.clear();
    }

    private void getTypedData() {
        clearTypedData();
        if (listItems != null) {
            for (HashMap<String, String> item : listItems) {
                // Items that are null or have no DATUM_TYPE never match, because equals on
                // datum_type returns false for a null argument.
                if (item != null && datum_type.equals(item.get(DATUM_TYPE))) {
                    typedItems.add(item);
                }
            }
        }
    }

    /**
     * Shows the items of this type; every branch in getView depends on it, so all rows are rebound.
     */
    public void setDatum_type(String datum_type) {
        this.datum_type = datum_type;
        getTypedData();
        this.notifyDataSetChanged();
    }

    private void setItems(ArrayList<HashMap<String, String>> filterItems) {
        // Stores the reference without copying; getPicVideoData then rebuilds both typedItems and
        // the sub-file map from it.
        this.listItems = filterItems;
        getPicVideoData();
    }

    /**
     * 按DATUM_NO缓存每条资料的子文件信息
     */
    private void getPicVideoData() {
        // The typed copy is rebuilt here too, so one call from setItems or addNewData refreshes
        // both caches.
        getTypedData();
        if (listItems != null) {
            int size = listItems.size();
            for (int i = 0; i < size; i++) {
                HashMap<String, String> item = listItems.get(i);
                if (item != null) {
                    String datum_no = item.get("DATUM_NO");
                    // One helper query per item; when two items share a DATUM_NO, the later item's
                    // result is the one kept.
                    ArrayList<HashMap<String, String>> fileInfoSub = fileInfoSubDownloadHelper.getFileInfoSubByDatum_no(datum_no);
                    datum_d.put(datum_no, fileInfoSub);
                }
            }
        } else {
            datum_d.clear();
        }
    }

    private void showEmpty_tv() {
        // Tests the whole list, not typedItems, so the empty text stays hidden while items of
        // other types exist, even when the current type has no rows.
        if (empty_tv != null && (listItems == null || listItems.size() == 0)) {
            empty_tv.setVisibility(View.VISIBLE);
            empty_tv.setText(R.string.data_empty);
        } else if (empty_tv != null && listItems != null && listItems.size() > 0) {
            empty_tv.setVisibility(View.GONE);
        }
    }

    public void setEmpty_tv(TextView tv) {
        this.empty_tv = tv;
    }

    @Override
    public int getCount() {
        // Counts only the current type; e.g. five items typed 2, 3, 2, 1, 2 give 3 rows under type
        // "2".
        return typedItems.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return typedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView holder = null;
        // A recycled row keeps its holder in the tag, so each view is looked up once per inflated
        // row. The branches below set the layout visibilities again because a recycled row may
        // have been bound under another type.
        if (convertView == null) {
            holder = new ListItemView();
            convertView = listContainer.inflate(itemViewResource, null);
            holder.item_tv_title = (TextView) convertView.findViewById(R.id.item_knowledge_tv);
            holder.item_iv = (ImageView) convertView.findViewById(R.id.item_knowledge_iv);
            holder.playImageView = (ImageView) convertView.findViewById(R.id.play);
            holder.item_tv_size = (TextView) convertView.findViewById(R.id.item_knowledge_tv_size);
            holder.item_control = (TextView) convertView.findViewById(R.id.item_knowledge_control);
            holder.item_guid_iv_tv_title = (TextView) convertView.findViewById(R.id.item_guid_iv_tv_title);
            holder.item_knowledge_pic_tv = (TextView) convertView.findViewById(R.id.item_knowledge_pic_tv);
            holder.knowLedge_pic_ll = (LinearLayout) convertView.findViewById(R.id.knowLedge_pic_ll);
            holder.knowLedge_pdf_video_ll = (LinearLayout) convertView.findViewById(R.id.knowLedge_pdf_video_ll);
            holder.item_knowledge_pic_index = (TextView) convertView.findViewById(R.id.item_knowledge_pic_index);
            convertView.setTag(holder);
        } else {
            holder = (ListItemView) convertView.getTag();
        }
        // getView runs only for positions below getCount, so the item exists.
        final HashMap<String, String> map = getItem(position);

        final TextView tv = holder.item_control;
        // Picture rows show only knowLedge_pic_ll, numbered from 1 and striped.
        if (datum_type.equals("2")) {
            String title = map.get("DATUM_NAME");
            if (holder.item_tv_title != null) {
                holder.item_knowledge_pic_tv.setText(title != null ? title : "");
            }
            holder.knowLedge_pdf_video_ll.setVisibility(View.GONE);
            holder.knowLedge_pic_ll.setVisibility(View.VISIBLE);
            holder.item_knowledge_pic_index.setText((position + 1) + "");
            // Even positions are grey and odd ones white: position 0, labelled 1, gets #F2F2F2,
            // and position 1, labelled 2, gets #FFFFFF.
            if (position % 2 == 0) {
                holder.knowLedge_pic_ll.setBackgroundColor(Color.parseColor("#F2F2F2"));
            } else {
                holder.knowLedge_pic_ll.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            if (holder.knowLedge_pic_ll != null) {
                holder.knowLedge_pic_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String datum_no = map.get("DATUM_NO");
                        // Queries the helper again when tapped instead of reading datum_d, so the
                        // viewer gets the sub-files as stored at that moment.
                        ArrayList<HashMap<String, String>> fileInfoSub = fileInfoSubDownloadHelper.getFileInfoSubByDatum_no(datum_no);
                        if (fileInfoSub != null) {
                            int size = fileInfoSub.size();
                            ArrayList<String> listUrl = new ArrayList<String>();
                            for (int i = 0; i < size; i++) {
                                HashMap<String, String> hashMap = fileInfoSub.get(i);
                                String image_url = hashMap.get("IMAGE_URL");
                                // Only IMAGE_URL values that URLUtil.isValidUrl accepts are kept;
                                // null or malformed ones are dropped.
                                if (URLUtil.isValidUrl(image_url)) {
                                    listUrl.add(image_url);
                                }
                            }
                            // Copies the kept URLs into the array that showImages takes. With none
                            // kept, the toast is shown instead.
                            String[] mris = new String[listUrl.size()];
                            for (int i = 0; i < listUrl.size(); i++) {
                                mris[i] = listUrl.get(i);
                            }
                            if (mris != null && mris.length > 0) {
                                UIHelper.showImages(context, mris);
                            } else {
                                UIHelper.showToast(context, "暂无更多图片资料");
                            }

                        }
                    }
                });
            }
        } else if (datum_type.equals("3")) {
            // PDF rows use the file layout with the second title view, no play button and the PDF
            // icon.
            holder.knowLedge_pdf_video_ll.setVisibility(View.VISIBLE);
            holder.knowLedge_pic_ll.setVisibility(View.GONE);
            holder.item_guid_iv_tv_title.setVisibility(View.VISIBLE);
            holder.item_tv_title.setVisibility(View.GONE);
            holder.playImageView.setVisibility(View.GONE);
            holder.item_tv_size.setVisibility(View.VISIBLE);
            holder.item_control.setVisibility(View.VISIBLE);
            holder.item_iv.setImageResource(R.drawable.icon_pdf_default);
            final String title = map.get("DATUM_NAME");
            holder.item_guid_iv_tv_title.setText(title);

            String sizeStr = map.get("DATUM_SIZE");
            if (!TextUtils.isEmpty(sizeStr)) {
                try {
                    // DATUM_SIZE is in bytes; e.g. "1572864" / 1024 / 1024 = 1.5, set to two
                    // places rounding half up, shows "1.50MB".
                    float size = Float.valueOf(sizeStr) / 1024 / 1024;
                    BigDecimal bd = new BigDecimal(size);
                    bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                    holder.item_tv_size.setText(bd + "MB");
                } catch (NumberFormatException e) {
                    LogUtils.e("size is wrong:" + sizeStr);
                    e.printStackTrace();
                    holder.item_tv_size.setText("0MB");
                }
            } else {
                holder.item_tv_size.setText("0MB");
            }
            String downloadid = map.get("DOWNLOADID");
            // An empty or "0" DOWNLOADID means not downloaded. Otherwise isFinishDownload picks
            // cancel while the download runs and delete once it has finished. The control's click
            // handler later dispatches on this label text, so the label carries the row's state.
            if (TextUtils.isEmpty(downloadid) || "0".equals(downloadid)) {
                holder.item_control.setText(R.string.guide_control_load);
            } else {
                if (!isFinishDownload(downloadid)) {
                    holder.item_control.setText(R.string.guide_control_cancel);
                } else {
                    holder.item_control.setText(R.string.guide_control_delete);
                }
            }
        } else if (datum_type.equals("1")) {
            // Video rows use the file layout with the main title and the play button visible.
            holder.knowLedge_pdf_video_ll.setVisibility(View.VISIBLE);
            holder.knowLedge_pic_ll.setVisibility(View.GONE);
            holder.item_tv_title.setVisibility(View.VISIBLE);
            holder.playImageView.setVisibility(View.VISIBLE);
            holder.item_control.setVisibility(View.VISIBLE);
            holder.item_tv_size.setVisibility(View.VISIBLE);
            holder.item_guid_iv_tv_title.setVisibility(View.GONE);
            String downloadid = map.get("DOWNLOADID");
            if (TextUtils.isEmpty(downloadid) || "0".equals(downloadid)) {
                holder.item_control.setText(R.string.guide_control_load);
                holder.item_iv.setImageResource(R.drawable.item_gridview_icon_default);
            } else {
                if (!isFinishDownload(downloadid)) {// 如果下载没完成,下载图标不变
                    holder.item_control.setText(R.string.guide_control_cancel);
                    holder.item_iv.setImageResource(R.drawable.item_gridview_icon_default);
                } else {
                    holder.item_control.setText(R.string.guide_control_delete);
                    String filePath = FileUtils.getUrlFilePath(map);
                    // Thumbnails are cached in the shared KnowledgeFragment.bitmaps map by
                    // DATUM_NO. On a miss, one is built from the downloaded file and stored,
                    // whatever getCacheBitmapFromVideo returns.
                    Bitmap bitmap = KnowledgeFragment.bitmaps.get(map.get("DATUM_NO"));
                    if (bitmap == null) {
                        bitmap = UIHelper.getCacheBitmapFromVideo(context, filePath);
                        KnowledgeFragment.bitmaps.put(map.get("DATUM_NO"), bitmap);
                    }
                    holder.item_iv.setImageBitmap(bitmap);
                }
            }
            // Same byte-to-MB formatting as the PDF branch, e.g. "1048576" shows "1.00MB".
            String sizeStr = map.get("DATUM_SIZE");
            if (!TextUtils.isEmpty(sizeStr)) {
                try {
                    float size = Float.valueOf(sizeStr) / 1024 / 1024;
                    BigDecimal bd = new BigDecimal(size);
                    bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                    holder.item_tv_size.setText(bd + "MB");
                } catch (NumberFormatException e) {
                    LogUtils.e("size is wrong:" + sizeStr);
                    e.printStackTrace();
                    holder.item_tv_size.setText("0MB");
                }
            } else {
                holder.item_tv_size.setText("0MB");
            }
        }
        // Runs for every type, so PDF rows also fill item_tv_title while it is hidden. This title
        // is also captured by the not-downloaded dialogs in the listeners below.
        String title = map.get("DATUM_NAME");
        if (holder.item_tv_title != null) {
            holder.item_tv_title.setText(title != null ? title : "");
        }
        final ImageView iv = holder.item_iv;
        if (holder.item_iv != null) {
            // Listeners are replaced on every bind, so they always refer to this position's map
            // and the tv and iv of this row.
            holder.item_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (datum_type.equals("2")) {
                        return;
                    } else if (datum_type.equals("3")) {
                        final String downloadid = map.get("DOWNLOADID");
                        // A PDF opens only once isFinishDownload reports the download as finished;
                        // before that, the tap is ignored.
                        if (!isFinishDownload(downloadid)) {
                            return;
                        }
                        UIHelper.showPDF(context, map);
                        return;
                    } else if (datum_type.equals("1")) {
                        // Without a listener set, taps on a video icon do nothing.
                        if (onDownloadListener == null) {
                            return;
                        }
                        final String downloadid = map.get("DOWNLOADID");
                        // Not downloaded shows the dialog with the row title, finished sends PLAY
                        // to the listener, and in progress shows a toast.
                        if (TextUtils.isEmpty(downloadid) || "0".equals(downloadid)) {
                            showUnDownloadDialog(title, null);
                        } else {
                            if (isFinishDownload(downloadid)) {
                                onDownloadListener.onOperation(map, iv, tv, OnOperationListener.PLAY);
                            } else {
                                UIHelper.showToast(context, R.string.guide_control_downloading);
                            }
                        }
                    }

                }
            });
        }
        // Attached only when the play button is visible at bind time, which is set just by the
        // video branch.
        if (holder.playImageView != null && holder.playImageView.getVisibility() == View.VISIBLE) {
            holder.playImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final String downloadid = map.get("DOWNLOADID");
                    if (TextUtils.isEmpty(downloadid) || "0".equals(downloadid)) {
                        showUnDownloadDialog(title, null);
                    } else {
                        if (isFinishDownload(downloadid)) {
                            onDownloadListener.onOperation(map, iv, tv, OnOperationListener.PLAY);
                        } else {
                            UIHelper.showToast(context, R.string.guide_control_downloading);
                        }
                    }

                }
            });
        }
        // The control is visible after the PDF and video branches; the picture branch does not
        // change its visibility.
        if (holder.item_control != null && holder.item_control.getVisibility() == View.VISIBLE) {
            holder.item_control.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    if (onDownloadListener == null) {
                        return;
                    }
                    // The row's state is recovered from the label set during binding, by comparing
                    // it with the three string resources.
                    String string = tv.getText().toString();
                    if (string.equals(context.getResources().getString(R.string.guide_control_load))) {// 未下载，点击开始下载
                        // With no network a dialog explains it, on Wi-Fi LOAD starts at once, and
                        // on any other connection the mobile-data dialog asks first.
                        if (!DfnApplication.getInstance().isNetworkConnected()) {
                            showUnDownloadDialog("", context.getString(R.string.getloading_nonetwork_label));
                        } else if (DfnApplication.getInstance().isWifiNetWork()) {
                            if (onDownloadListener != null) {
                                onDownloadListener.onOperation(map, iv, tv, OnOperationListener.LOAD);
                            }
                        } else {
                            showNotWifiBaseDialog(R.string.beginLoad_label_2G, map, iv, tv, OnOperationListener.LOAD);
                        }
                    } else if (string.equals(context.getResources().getString(R.string.guide_control_cancel))) {
                        // Cancel and delete each go through a confirm dialog that carries the
                        // matching operation.
                        showisLoadingBaseDialog(R.string.isdownLoading_label, map, iv, tv, OnOperationListener.CANCEL);
                    } else if (string.equals(context.getResources().getString(R.string.guide_control_delete))) {
                        showisDeleteBaseDialog(R.string.getDelete_label, map, iv, tv, OnOperationListener.DELETE);
                    }

                }
            });
        }
        return convertView;
    }

}
