/*
 * Feeds a list view of action rows from a list of string-keyed maps. loadData swaps in a new list
 * and addNewData appends to the current one, and both then ask the view to redraw. getView
 * inflates a row only when none is recycled, keeps its child views in a ListItemView stored as the
 * row's tag, and fills them from the map at that position, turning the two reply flags into a
 * participation label.
 */
package com.melretra.honda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretra.honda.db.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewNewestActionAdapter extends BaseAdapter {

	
    /**
     * Rows are read by position from this list; loadData replaces the reference, while addNewData
     * changes the list in place.
     */
    private ArrayList<HashMap<String,Object>> listItems;//数据集合
    private final LayoutInflater listContainer;			//视图容器
    private final int itemViewResource;					//自定义项视图源 
	
	public ListViewNewestActionAdapter(Context context, ArrayList<HashMap<String,Object>> data,
            int resource)
    {
        this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
        this.itemViewResource = resource;					
        this.listItems = data;
    }
	
	/**
	 * 刷新数据
	 * 
	 * @param data
	 */
	public void loadData(ArrayList<HashMap<String,Object>> data){
		// The old list is emptied before the field moves to the new one, so any other holder of
		// the old list then sees it empty.
		listItems.clear();
		listItems = data;
		notifyDataSetChanged();
	}
	
	/**
	 * 追加数据
	 * 
	 * @param data
	 */
	 public void addNewData(ArrayList<HashMap<String,Object>> data) {
		 listItems.addAll(data);
		 notifyDataSetChanged();
	 }

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// No row object is handed out here; getView reads each row straight from listItems by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        //自定义视图
        ListItemView  listItemView = null;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // children looked up once; a recycled row brings its holder back through the tag.
        if (convertView == null) {
            //获取list_item布局文件的视图
        	convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            //获取控件对象
                listItemView.tvActionTitle = (TextView)convertView.findViewById(R.id.tv_action_title);
                listItemView.tvStartTime = (TextView)convertView.findViewById(R.id.tv_start_time);
                listItemView.tvEndTime = (TextView)convertView.findViewById(R.id.tv_end_time);
                listItemView.tvNote = (TextView)convertView.findViewById(R.id.tv_note);
                listItemView.tvIsParticipate = (TextView)convertView.findViewById(R.id.tv_is_participate);
                listItemView.ivActionImage = (ImageView)convertView.findViewById(R.id.iv_action_img);
                listItemView.llActionClick = (LinearLayout)convertView.findViewById(R.id.ll_action_click);
                //设置控件集到convertView
                convertView.setTag(listItemView);
        }else {
            listItemView = (ListItemView)convertView.getTag();
        }
        //设置文字
        final HashMap<String,Object> listitem = listItems.get(position);
        // The row's map rides on the click area, so a handler on that view can tell which action
        // was tapped.
        listItemView.llActionClick.setTag(listitem);
        listItemView.tvActionTitle.setText(listitem.get("ACTION_NAME").toString());
        // Keeps only the text before the first space, so a value like "day time" shows "day", and
        // an empty value shows "-". The end date on the next line follows the same rule.
        listItemView.tvStartTime.setText(listitem.get("ACTION_CREATE_TIME").toString().equals("")?"-":listitem.get("ACTION_CREATE_TIME").toString().substring(0,listitem.get("ACTION_CREATE_TIME").toString().indexOf(" ")));
        listItemView.tvEndTime.setText(listitem.get("ACTION_END_DATE").toString().equals("")?"-":listitem.get("ACTION_END_DATE").toString().substring(0, listitem.get("ACTION_END_DATE").toString().indexOf(" ")));
        listItemView.tvNote.setText(listitem.get("ACTION_NOTE").toString());
        // An empty or "0" IS_REPLYED counts as not yet replied, and then only an IS_REPLY of "1"
        // shows the can-participate label. Any other IS_REPLYED value shows the participated
        // label.
        if(listitem.get("IS_REPLYED").toString().equals("") || listitem.get("IS_REPLYED").toString().equals("0")){
        	if(listitem.get("IS_REPLY").toString().equals("1")){
        		listItemView.tvIsParticipate.setVisibility(View.VISIBLE);
        		listItemView.tvIsParticipate.setText(R.string.can_participate);
        	}else{
        		// INVISIBLE keeps the label's space in the layout, and clearing the text drops any
        		// label left over from a recycled row.
        		listItemView.tvIsParticipate.setVisibility(View.INVISIBLE);
        		listItemView.tvIsParticipate.setText("");
        	}
        }else{
        	listItemView.tvIsParticipate.setVisibility(View.VISIBLE);
        	listItemView.tvIsParticipate.setText(R.string.participated);
        }
        
        return convertView;                                   
	}
	
    /**
     * Holds one row's child views, so findViewById runs only when a row is first inflated.
     */
    static class ListItemView{                //自定义控件集合  
        public TextView tvActionTitle;				//活动标题
        public TextView tvStartTime;			//开始时间
        public TextView tvEndTime;				//结束时间
        public TextView tvNote;				//内容
        public TextView tvIsParticipate;			//是否可参加，已参加
        public ImageView ivActionImage;			//活动图片
        public LinearLayout llActionClick;		//活动
}


}
