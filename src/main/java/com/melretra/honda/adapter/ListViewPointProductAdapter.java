/*
 * Shows gift products with their point cost and image, and runs the exchange checks when a row's
 * exchange button is tapped. getView fills a tag-cached row holder from the map at that position.
 * It loads the image through the shared ImageLoader with options built once in the constructor,
 * and sets a click listener that captures that row's gift number and points. On a click, the
 * current login info is read from the application, and the request ends in a shortage toast, a
 * plate-number prompt that can send the fragment onward, or one of two exchange dialogs.
 */
package com.melretra.honda.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.dialog.PointDialog;
import com.melretra.honda.fragment.PointExchangeFragment;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.ListUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewPointProductAdapter extends BaseAdapter {
	private Context context;
	private final LayoutInflater listContainer;			// 视图容器
	private ArrayList<HashMap<String, String>> listItems;// 数据集合
	private final int itemViewResource;					// 自定义项视图源
	private DfnApplication application;
	/**
	 * Shared by both buttons of the plate-number prompt, so each can dismiss the dialog that was
	 * last shown.
	 */
	private BaseDialog mBaseDialog;
	private DisplayImageOptions options;// DisplayImageOption是用于设置图片显示的类
	private PointExchangeFragment fragment;
	public ListViewPointProductAdapter(PointExchangeFragment fragment,DfnApplication application,Context context,ArrayList<HashMap<String,String>> data, int resource){
		this.fragment=fragment;
		this.application = application;
		this.context = context;
		listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		itemViewResource = resource;					
		listItems = data;
		// ARGB_8888 stores four bytes per pixel with full colour and alpha; the display options
		// below set the same config.
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodingOptions.inPurgeable = true;
		decodingOptions.inInputShareable = true;
		// Built once and reused for every row, so each image is cached in memory and on disk after
		// its first load.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				// 是否緩存都內存中
				.cacheOnDisk(true)
				// 图片是否本地緩存在SD卡中
				.decodingOptions(decodingOptions)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}
	
	/**
	 * 刷新数据
	 * 
	 * @param data
	 */
	public void loadData(ArrayList<HashMap<String, String>> data) {
		listItems.clear();
		listItems = data;
		notifyDataSetChanged();
	}

	/**
	 * 追加数据
	 * 
	 * @param data
	 */
	public void addNewData(ArrayList<HashMap<String, String>> data) {
		listItems.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ListUtils.getSize(listItems);
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		// Only a fresh row is inflated and searched for its views; a recycled row returns its
		// holder through the tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.item_product_img = (ImageView) convertView.findViewById(R.id.item_point_product_img);
			listItemView.item_product_exchange_img=(ImageView) convertView.findViewById(R.id.item_point_product_exchange_img);
			listItemView.item_point=(TextView) convertView.findViewById(R.id.item_point);
			listItemView.item_product_name=(TextView) convertView.findViewById(R.id.item_product_name);
			
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		final HashMap<String, String> listitem = listItems.get(position);
		
		// Read here, outside the listener, so each click uses the gift of the row the listener was
		// bound with. A recycled row gets a new listener on every bind, which replaces the one for
		// its previous gift.
		final String giftNo=listitem.get("GIFT_NO").toString();//礼品编号
		final String giftPoint=listitem.get("GIFT_POINT").toString();//礼品需要积分
		
		listItemView.item_point.setText(giftPoint);//设置礼品需要积分
		listItemView.item_product_name.setText(listitem.get("GIFT_NAME").toString());//礼品名称
		
		// 加载网络图片
		ImageLoader.getInstance().displayImage(
				listitem.get("IMAGE_URL").toString(),
				listItemView.item_product_img, options);
		//兑换点击事件
		listItemView.item_product_exchange_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Login info is read at click time rather than at bind time, so a change in the
				// user's points takes effect on the next tap.
				HashMap<String, Object> UserLoginInfos = application
						.getDecryUserLoginInfo();//用户信息
				final String carNo = UserLoginInfos.get("CAR_NO").toString();//车牌号
				final String userPoint=UserLoginInfos.get("USER_POINT").toString();//用户积分
				final String phone=UserLoginInfos.get("PHONE").toString();//手机号
				final String userInfoNo=UserLoginInfos.get("USER_INFO_NO").toString();//用户编号
				// The points are compared first, both parsed as ints: 300 user points against a
				// 500-point gift shows the shortage toast and opens no dialog. A value that is not
				// a number throws NumberFormatException here.
				if (Integer.parseInt(userPoint) < Integer.parseInt(giftPoint)) {
					UIHelper.showToast(application.getApplicationContext(), "积分不足");
				} else if (StringUtils.isEmpty(carNo)) {
					// With enough points but an empty plate number, a prompt offers cancel, which
					// only dismisses, or confirm, which dismisses and then calls
					// fragment.jumpToNext.
					mBaseDialog = BaseDialog.showTipDialog(context, "提示",
							"车牌号是必填项,请完善资料", "取消", new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (mBaseDialog != null) {
										mBaseDialog.dismiss();
									}
								}
							}, "确定", new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (mBaseDialog != null) {
										mBaseDialog.dismiss();
									}
									fragment.jumpToNext(context);
								}
							}, true);
					mBaseDialog.show();
				} else {
					// The stored preference picks the path: true opens a PointDialog with the user
					// and gift details, and false hands the same details to the fragment's
					// exchange dialog.
					boolean isShowNoNextTips=CommonUtil.isShowNoNextTips(context);
					if(isShowNoNextTips){//显示不再提醒
						PointDialog pointDialog=new PointDialog(context,userInfoNo,giftNo,phone,userPoint,giftPoint);
						pointDialog.show();
					}else{
						fragment.clickExchangeToDialog(application,context,userInfoNo, giftNo, phone, userPoint, giftPoint);
					}

				}
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's image and text views, so lookups run only on inflation.
	 */
	static class ListItemView { // 自定义控件集合
		public ImageView item_product_img;//产品图片
		public ImageView item_product_exchange_img;//兑换按钮
		public TextView item_point;//所需积分
		public TextView item_product_name;//礼品名称
	}

}
