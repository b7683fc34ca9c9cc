/*
 * Lists downloadable items, one title per row, and opens a row's link in a browser or another
 * viewing app when its download label is tapped. The title comes from DATUM_NAME and the link from
 * DATUM_SYNOPSIS. loadData replaces the rows and addNewData appends to them, and each then redraws
 * the list.
 */
package com.melretra.honda.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melretra.honda.db.R;
import com.melretra.honda.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewDAlinkAdapter extends BaseAdapter {
    private static final String TAG = ListViewDAlinkAdapter.class
            .getSimpleName();

    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list object: addNewData appends into it, and loadData empties it before
     * switching to the new list.
     */
    private ArrayList<HashMap<String, String>> mLvData;
    private int resLayoutId;// 绑定listView的每项布局文件

    public ListViewDAlinkAdapter(Context context,
            ArrayList<HashMap<String, String>> mLvData,
            int resLayoutId) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.mLvData = mLvData;
        this.resLayoutId = resLayoutId;
    }

    /**
     * 用新数据替换当前数据
     * 
     * @param data
     */
    public void loadData(ArrayList<HashMap<String, String>> data) {
        // The old list is emptied in place before the new reference is stored, so any other holder
        // of that list object sees it empty afterward.
        mLvData.clear();
        mLvData = data;
        notifyDataSetChanged();
    }

    /**
     * 在当前数据后追加数据
     * 
     * @param data
     */
    public void addNewData(ArrayList<HashMap<String, String>> data) {
        mLvData.addAll(data);
        notifyDataSetChanged();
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
        final ListItemView listItemView;
        // Child views are found once per inflated row and kept in its tag; recycled rows reuse
        // them.
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(resLayoutId, null);
            listItemView = new ListItemView();
            // 设置布局中控件
            listItemView.item_title = (TextView) convertView
                    .findViewById(R.id.item_da_title);
            listItemView.item_download = (TextView) convertView
                    .findViewById(R.id.item_da_download);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // Read fresh on each bind; downloadUrl is captured as final so a click uses this row's
        // link even after the view is recycled.
        HashMap<String, String> map = mLvData.get(position);
        // 设置控件的数据
        final String title = map.get("DATUM_NAME");
        final String downloadUrl = map.get("DATUM_SYNOPSIS");
        // A null title is bound as an empty string.
        listItemView.item_title.setText(title == null ? "" : title);
        listItemView.item_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 使用浏览器打开下载链接
                if (URLUtil.isValidUrl(downloadUrl)) {
                    // Taps on a link that URLUtil.isValidUrl rejects, including a null or empty
                    // one, do nothing. Otherwise the view intent lets the system choose an app for
                    // the address.
                    Uri uri = Uri.parse(downloadUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * ListView Item设置
     */
    static class ListItemView {
        public TextView item_title;
        public TextView item_download; // 进行下载的链接
    }
}
