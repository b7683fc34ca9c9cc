package com.melretra.honda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretra.honda.db.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class ListViewNotificationsAdapter extends BaseAdapter {
	
	private Context context;					//运行上下文
	private ArrayList<HashMap<String,Object>> listItems;			//数据集合
	private LayoutInflater listContainer;			//视图容器
	private int itemViewResource;					//自定义项视图源 
		
	/**
	 * Holds the list by reference. Each row map needs MSG_NAME, CREATED_DATE, MSG_NOTE and IS_READ
	 * non-null, or toString throws.
	 */
	public ListViewNotificationsAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource) {
		this.context = context;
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
		// Empties the previously held list in place before switching to data, so any other holder
		// of that old list sees it emptied.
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
		 // Appends into the held list itself. A null data throws from addAll.
		 listItems.addAll(data);
		 notifyDataSetChanged();
	 }

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null. The row map travels in the tag on notification_title instead.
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
        // Views are inflated only for a new row. A recycled row brings its holder back through
        // getTag.
        if (convertView == null) {
            //获取list_item布局文件的视图
            convertView = listContainer.inflate(this.itemViewResource, null);
            
            listItemView = new ListItemView();
            
            //获取控件对象
                listItemView.notification_title = (TextView)convertView.findViewById(R.id.notification_title);
                listItemView.is_read = (ImageView)convertView.findViewById(R.id.is_read);
                listItemView.creat_time = (TextView)convertView.findViewById(R.id.creat_time);
                listItemView.notification_content = (TextView)convertView.findViewById(R.id.notification_content);
                //设置控件集到convertView
                convertView.setTag(listItemView);
        }else {
            listItemView = (ListItemView)convertView.getTag();
        }
        //设置文字和图片
        HashMap<String,Object> listitem = listItems.get(position);
        
        // The bold span runs from 0 to the title's length, so the whole title is bold.
        SpannableString sp = new SpannableString(listitem.get("MSG_NAME").toString());
        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, listitem.get("MSG_NAME").toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		listItemView.notification_title.setText(sp);

		listItemView.notification_title.setTag(listitem);
		
        listItemView.creat_time.setText(listitem.get("CREATED_DATE").toString());
        listItemView.notification_content.setText(listitem.get("MSG_NOTE").toString());
        // IS_READ must parse as an int, or NumberFormatException is thrown. 0 marks an unread
        // message: its title and time turn theme red and the marker is shown.
        if(Integer.parseInt(listitem.get("IS_READ").toString())==0){
        	listItemView.notification_title.setTextColor(context.getResources().getColor(R.color.themered));
        	listItemView.creat_time.setTextColor(context.getResources().getColor(R.color.themered));
        	listItemView.is_read.setVisibility(ImageView.VISIBLE);
		}else{
			// GONE drops the marker's space entirely, unlike INVISIBLE.
			listItemView.is_read.setVisibility(ImageView.GONE);
		}

        return convertView;                                        
	}
	
	
    static class ListItemView{                //自定义控件集合
    	public TextView notification_title;		//消息标题
    	public ImageView is_read;				//是否已读
    	public TextView creat_time;				//消息时间
    	public TextView notification_content;	//消息内容
    	
    }

}
