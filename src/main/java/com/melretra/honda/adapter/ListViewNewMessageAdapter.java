/*
 * Binds message rows from maps of strings: title, a reformatted LAST_UPDATED_DATE, an image loaded
 * through Universal Image Loader, a new marker from STATUS, a store marker from IS_ESP_SHOP, and a
 * participation label chosen from IS_ATTEND, IS_CY and whether a user is logged in. loadData and
 * addNewData change the backing list, update the optional empty text and refresh the view. getView
 * reuses row views through the ListItemView holder kept in each row's tag.
 */
package com.melretra.honda.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melretra.honda.db.R;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.utils.ListUtils;
import com.melretra.honda.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ListViewNewMessageAdapter extends BaseAdapter {

    private static final String TAG = "ListViewNewMessageAdapter";

    /**
     * Views looked up once per inflated row and stored in its tag, so recycled rows skip
     * findViewById.
     */
    static class ListItemView {
        public ImageView item_new_img;
        public TextView item_title;
        public ImageView item_new_message_img;
        public TextView item_time;
        public TextView item_isattend;
        public TextView item_store;

    }

    private Context context;
    private int resLayoutId;
    /**
     * Held by reference; after loadData it is the caller's list, so addNewData appends into that
     * list.
     */
    private ArrayList<HashMap<String, String>> mLvData;
    private TextView empty_tv;

    public ListViewNewMessageAdapter(Context context, ArrayList<HashMap<String, String>> mLvData, int resLayoutId) {
        this.context = context;
        this.mLvData = mLvData;
        this.resLayoutId = resLayoutId;
    }

    public void loadData(ArrayList<HashMap<String, String>> filterItems) {
        // Empties the old list object in place before the swap, so any other holder of that list
        // sees it empty. The old list must be non-null here.
        this.mLvData.clear();
        this.mLvData = filterItems;
        showEmpty_tv();
        this.notifyDataSetChanged();
    }

    public void addNewData(ArrayList<HashMap<String, String>> filterItems) {
        // Appends in place, so mLvData must be non-null.
        this.mLvData.addAll(filterItems);
        showEmpty_tv();
        this.notifyDataSetChanged();
    }

    public void setEmpty_tv(TextView empty_tv) {
        this.empty_tv = empty_tv;
    }

    /**
     * 如果是空,显示提示信息
     */
    private void showEmpty_tv() {
        // Does nothing until setEmpty_tv has supplied a view.
        if (empty_tv != null) {
            if (mLvData == null || mLvData.size() == 0) {
                empty_tv.setVisibility(View.VISIBLE);
                empty_tv.setText(R.string.data_empty);
            } else {
                empty_tv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(mLvData);
    }

    @Override
    public Object getItem(int position) {
        return mLvData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resLayoutId, null);
            holder = new ListItemView();
            holder.item_new_message_img = (ImageView) convertView.findViewById(R.id.item_new_message_img);
            holder.item_new_img = (ImageView) convertView.findViewById(R.id.item_new_img);
            holder.item_title = (TextView) convertView.findViewById(R.id.item_new_message_title);
            holder.item_isattend = (TextView) convertView.findViewById(R.id.item_new_message_status);
            holder.item_time = (TextView) convertView.findViewById(R.id.item_new_message_time);
            holder.item_store = (TextView) convertView.findViewById(R.id.item_new_message_store);
            convertView.setTag(holder);
        } else {
            holder = (ListItemView) convertView.getTag();
        }
        // toString is called on each value read below, so STATUS, IS_ESP_SHOP, LAST_UPDATED_DATE,
        // IS_ATTEND, MSG_TITLE and IMAGE_URL must be present, and IS_CY too when logged in; a
        // missing key throws.
        HashMap<String, String> map = mLvData.get(position);

        String status = StringUtils.getNoEmpty(map.get("STATUS").toString());
        String isEspShop = StringUtils.getNoEmpty(map.get("IS_ESP_SHOP").toString());
        String time = StringUtils.getNoEmpty(map.get("LAST_UPDATED_DATE").toString());
        String isAttend = StringUtils.getNoEmpty(map.get("IS_ATTEND").toString());

        // 未登录时：IS_ATTEND为1显示"可参与"（红色），否则不显示；
        // 已登录时：IS_ATTEND为0不显示，IS_ATTEND与IS_CY均为1显示"可参与"（红色），其余显示"已参与"（灰色）
        if (StringUtils.isEmpty(UserInfo.getInstance(context).getUserInfoNo())) {
            if (isAttend.equals("1")) {
                holder.item_isattend.setVisibility(View.VISIBLE);
                holder.item_isattend.setText("可参与");
                holder.item_isattend.setTextColor(context.getResources().getColor(R.color.text_red_color));
            } else {
                holder.item_isattend.setVisibility(View.GONE);
            }
        } else {
            // e.g. logged in with IS_ATTEND "1" and IS_CY "0" gives the gray 已参与 label; IS_ATTEND
            // "2" gives it too, whatever IS_CY holds.
            String isCY = StringUtils.getNoEmpty(map.get("IS_CY").toString());
            if (isAttend.equals("0")) {
                holder.item_isattend.setVisibility(View.GONE);
            } else if (isAttend.equals("1") && isCY.equals("1")) {
                holder.item_isattend.setVisibility(View.VISIBLE);
                holder.item_isattend.setText("可参与");
                holder.item_isattend.setTextColor(context.getResources().getColor(R.color.text_red_color));
            } else {
                holder.item_isattend.setVisibility(View.VISIBLE);
                holder.item_isattend.setText("已参与");
                holder.item_isattend.setTextColor(context.getResources().getColor(R.color.gray_text_color));
            }
        }
        // Only "1" and "0" set the marker; any other STATUS leaves the visibility a recycled row
        // already had.
        if (status.equals("1")) {
            holder.item_new_img.setVisibility(View.VISIBLE);
        } else if (status.equals("0")) {
            holder.item_new_img.setVisibility(View.GONE);
        }
        holder.item_title.setText(StringUtils.getNoEmpty(map.get("MSG_TITLE").toString()));
        // The formatted text replaces the raw date; text the formatter cannot parse is shown
        // unchanged.
        holder.item_time.setText(StringUtils.getNoEmpty(dateFromatToString(time)));

        String url = map.get("IMAGE_URL").toString();
        // The URL is stored as the view's tag before loading; an empty URL shows the default
        // drawable instead of a download.
        holder.item_new_message_img.setTag(url);
        if (TextUtils.isEmpty(url)) {
            holder.item_new_message_img.setImageResource(R.drawable.item_gridview_icon_default);
        } else {
            if (holder.item_new_message_img.getTag().equals(url)) {
                ImageLoader.getInstance().displayImage(url, holder.item_new_message_img);
            }
        }
        // Only "0" hides the store marker; any other value, empty included, shows it.
        if (isEspShop.equals("0")) {
            holder.item_store.setVisibility(View.GONE);
        } else {
            holder.item_store.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private String dateFromatToString(String str) {
        // Parsed with the deprecated Date(String) constructor. Text it cannot parse, such as an
        // empty date, is shown as given. The output is "yyyy-MM-dd HH:mm:ss" in the default time zone.
        Date date;
        try {
            date = new Date(str);
        } catch (IllegalArgumentException e) {
            return str;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

}
