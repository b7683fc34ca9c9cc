/*
 * Lists parts with a title, a synopsis and an image, and opens either a text detail screen or a
 * gallery of all of the part's images. Whenever rows are set or appended, getPicVideoData queries
 * FileInfoSubDownloadHelper for each row's DATUM_NO and caches the file records in datum_d, which
 * the image click later reads. showEmpty_tv shows or hides an optional empty-data label. Images
 * load through the shared ImageLoader with the placeholder and cache options built once in
 * initDisplayOpton.
 */
package com.melretra.honda.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melretra.honda.db.FileInfoSubDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.DetailActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <pre>
 * 零配件列表Adapter
 * 每一项显示的内容：
 * 图片，标题，描述
 * </pre>
 */
public class ListViewComponsAdapter extends BaseAdapter {

    /**
     * The caller's list object, so addNewData appends into it. After setItems runs it is never
     * null, because a null list is swapped for an empty one.
     */
    private ArrayList<HashMap<String, String>> listItems;// ListView的数据
    private final LayoutInflater listContainer; // 视图容器
    private final int itemViewResource; // item的布局资源id
    private final Context context;
    private String priceHeader; // 例如：价格：
    private String priceForSaleHeader; // 例如： ￥
    private FileInfoSubDownloadHelper fileInfoSubDownloadHelper; // 查找数据库中与零配件有关的文件
    private TextView empty_tv; // 如果没有数据则提示没有数据
    /**
     * File records cached per DATUM_NO and refilled for every row on each load or append. It is
     * never cleared, so keys from earlier loads stay, and a repeated DATUM_NO is overwritten by
     * the latest query.
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> datum_d = new HashMap<String, ArrayList<HashMap<String, String>>>();
    private DisplayImageOptions options;// 设置图片下载期间显示的图片
    /**
     * The display options and the database helper are set up before setItems, because setItems
     * queries the helper right away.
     */
    public ListViewComponsAdapter(Context context,
            ArrayList<HashMap<String, String>> data, int resource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.itemViewResource = resource;
        this.priceHeader = context.getResources().getString(
                R.string.compons_price);
        this.priceForSaleHeader = context.getResources().getString(
                R.string.compons_price_for_sale);
        initDisplayOpton();
        fileInfoSubDownloadHelper = new FileInfoSubDownloadHelper(context);
        setItems(data);
    }

    public void loadData(ArrayList<HashMap<String, String>> data) {
        setItems(data);
        notifyDataSetChanged();
    }

    /**
     * Appends into the caller's list, then queries the database again for every row, old and new,
     * not just the added ones.
     */
    public void addNewData(ArrayList<HashMap<String, String>> data) {
        listItems.addAll(data);
        getPicVideoData();
        showEmpty_tv();
        notifyDataSetChanged();
    }

    /**
     * The empty label is checked before a null list is swapped for an empty one, so a null list
     * also counts as empty.
     */
    private void setItems(ArrayList<HashMap<String, String>> data) {
        this.listItems = data;
        showEmpty_tv();
        getPicVideoData();
    }

    /**
     * One query per row runs on the calling thread. Null row maps are skipped, and a null DATUM_NO
     * is stored under a null key.
     */
    private void getPicVideoData() {
        if (listItems != null) {
            int size = listItems.size();
            for (int i = 0; i < size; i++) {
                HashMap<String, String> map = listItems.get(i);
                if (map != null) {
                    String datum_no = map.get("DATUM_NO");
                    ArrayList<HashMap<String, String>> detail = fileInfoSubDownloadHelper
                            .getFileInfoSubByDatum_no(datum_no);
                    datum_d.put(datum_no, detail);
                }
            }
        } else {
            listItems = new ArrayList<HashMap<String, String>>();
        }
    }

    /**
     * With no label set, nothing happens. Otherwise the label shows the empty-data text for a null
     * or empty list and is hidden when the list has rows.
     */
    private void showEmpty_tv() {
        if (empty_tv != null
                && (listItems == null || listItems.size() == 0)) {
            empty_tv.setVisibility(View.VISIBLE);
            empty_tv.setText(R.string.data_empty);
        } else if (empty_tv != null && listItems != null && listItems.size() > 0) {
            empty_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the label; its visibility is updated on the next loadData or addNewData.
     */
    public void setEmpty_tv(TextView empty_tv) {
        this.empty_tv = empty_tv;
    }

    @Override
    public int getCount() {
        return (listItems != null) ? listItems.size() : 0;
    }

    @Override
    public HashMap<String, String> getItem(int index) {
        return (listItems != null) ? listItems.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row and cached in its tag; recycled rows
        // reuse them.
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(itemViewResource, null);
            listItemView = new ListItemView();
            // 设置布局中的控件
            listItemView.item_compons_iv = (ImageView) convertView
                    .findViewById(R.id.item_compons_iv);
            listItemView.item_compons_tv_des = (TextView) convertView
                    .findViewById(R.id.item_compons_tv_des);
            listItemView.item_compons_tv_price = (TextView) convertView
                    .findViewById(R.id.item_compons_tv_price);
            listItemView.item_compons_tv_price_for_sale = (TextView) convertView
                    .findViewById(R.id.item_compons_tv_price_for_sale);
            listItemView.item_compons_tv_title = (TextView) convertView
                    .findViewById(R.id.item_compons_tv_title);
            listItemView.item_compons_ll = (LinearLayout) convertView
                    .findViewById(R.id.item_compons_ll);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // Title and synopsis are captured as final so the click opens the detail screen with this
        // row's text even after the view is recycled.
        final HashMap<String, String> map = listItems.get(position);
        final String title = map.get("DATUM_NAME");
        final String describe = map.get("DATUM_SYNOPSIS");
        String iv_url = map.get("IMAGE_URL");
        listItemView.item_compons_tv_title
                .setText(StringUtils.getNoEmpty(title));
        listItemView.item_compons_tv_des
                .setText(StringUtils.getNoEmpty(describe));
        listItemView.item_compons_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("TITLE", title);
                intent.putExtra("CONTENT", describe);
                // Starting an activity from a context that is not an Activity requires the
                // new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // A null or empty IMAGE_URL, a load still in progress and a failed load all show the
        // default icon, per the options built in initDisplayOpton.
        ImageLoader.getInstance().displayImage(iv_url, listItemView.item_compons_iv, options);
        // 点击图片查看该零配件的所有图片
        listItemView.item_compons_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Uses the records cached for this DATUM_NO at load time; if none were cached, the
                // click does nothing. Only URLs that pass URLUtil.isValidUrl are kept: three
                // records with one malformed URL give a two-image gallery, and no valid URLs give
                // the no-more-images toast.
                ArrayList<HashMap<String, String>> sub_datum_d = datum_d
                        .get((String) map.get("DATUM_NO"));
                if (sub_datum_d != null) {
                    int size = sub_datum_d.size();
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < size; i++) {
                        String image_url = sub_datum_d.get(i).get("IMAGE_URL");
                        if (URLUtil.isValidUrl(image_url)) {
                            list.add(image_url);
                        }
                    }
                    String[] mris = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        mris[i] = list.get(i);
                    }
                    if (mris != null && mris.length > 0) {
                        UIHelper.showImages(context, mris);
                    } else {
                        UIHelper.showToast(context, "暂无更多图片资料");
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * 设置中间控件的显示属性
     */
    private void initDisplayOpton() {
        // ARGB_8888 keeps full color at 4 bytes per pixel. Images are cached both in memory and on
        // disk, and the default icon stands in while loading, on failure and for an empty address.
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodingOptions.inPurgeable = true;
        decodingOptions.inInputShareable = true;
        options = new DisplayImageOptions.Builder() 
        .cacheInMemory(true) 
        .showImageOnLoading(R.drawable.item_gridview_icon_default)
        .showImageOnFail(R.drawable.item_gridview_icon_default)
        .showImageForEmptyUri(R.drawable.item_gridview_icon_default)
        .cacheOnDisk(true) 
        .decodingOptions(decodingOptions) 
        .build();
    }

    static class ListItemView { // 自定义控件集合
        public ImageView item_compons_iv;
        public TextView item_compons_tv_price_for_sale;// 售价
        public TextView item_compons_tv_price;// 标准价格
        public TextView item_compons_tv_title; // 标题
        public TextView item_compons_tv_des; // 描述
        public LinearLayout item_compons_ll; // 点击跳转到详情
    }
}
