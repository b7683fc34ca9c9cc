/*
 * Collects a gift query condition made of a category chosen from a picker and a minimum and
 * maximum point value, and passes them to a listener on confirm. The constructor builds the
 * category names from typeList before inflating, so the first CLASS_NAME shows as the initial
 * choice. Picking in PointSelectDialog calls back onItemSelected, which updates the choice. On
 * confirm, isValid checks the range, then the chosen name is mapped back to its CLASS_CODE by
 * matching its position in strings to the same position in typeList, which setyTypeList keeps in
 * step.
 */
package com.melretra.honda.view.pointview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretra.honda.db.R;
import com.melretra.honda.dialog.PointSelectDialog;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PointGiftQueryCondition extends LinearLayout implements PointSelectDialog.OnItemSelected {

	private EditText et_start_point;
	private EditText et_end_point;
	private FrameLayout color_fl;
	
	private TextView color_tv;
	
	private Button confirm;
	
	private Activity context;
	private View view;
	private PointSelectDialog pointSelectDialog;
	private String[] strings;
	private String selectItem;
	private ArrayList<HashMap<String,String>> typeList;
	
	public PointGiftQueryCondition(Activity context, ArrayList<HashMap<String,String >> typeList) {
		super(context);
		this.context = context;
		// This runs before the views exist. With a null or empty list selectItem stays null, so
		// the label starts empty.
		setyTypeList(typeList);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view = LayoutInflater.from(context).inflate(R.layout.view_point_gift_query_condition, null);
		addView(view, params);
		et_start_point = (EditText) view.findViewById(R.id.et_start_point);
		et_end_point = (EditText) view.findViewById(R.id.et_end_point);
		confirm = (Button) view.findViewById(R.id.confirm);
		color_fl = (FrameLayout)view.findViewById(R.id.color_fl);
		color_tv = (TextView)view.findViewById(R.id.color_tv);
		//初始化数据
		color_tv.setText(selectItem);
		initEvent();
	}
	
	/**
	 * Rebuilds strings from each row's CLASS_NAME in order and drops the cached picker, so the
	 * next open builds one with the new names. The first row's name becomes the choice only when
	 * there are rows; with a null or empty list the earlier choice stays. A call after
	 * construction does not update color_tv.
	 */
	public void setyTypeList(ArrayList<HashMap<String,String>> typeList){
		this.typeList=typeList;
		pointSelectDialog=null;
		int size=0;
		if(typeList!=null){
			size=typeList.size();
		}
		strings=new String[size];
		for(int i=0;i<size;i++){
			strings[i]=typeList.get(i).get("CLASS_NAME");
		}
		if(typeList!=null&&size>0){
			selectItem=typeList.get(0).get("CLASS_NAME");
		}
	}
	
	private OnQueryConditionConfirmListener onQueryConfidionConfirmListener;
	
	public void setOnQueryConfidionConfirmListener(OnQueryConditionConfirmListener onQueryConfidionConfirmListener) {
		this.onQueryConfidionConfirmListener = onQueryConfidionConfirmListener;
	}
	
	
	public void initEvent() {
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean isValid = isValid();
				if (isValid) {
					HashMap<String, String> data=new HashMap<String, String>();
					// The key is CLASS_NAME, but the value is the CLASS_CODE looked up for the
					// chosen name, or an empty string if none matches. Only the minimum is
					// trimmed.
					String CLASS_NAME = getCLASS_CODE();
					data.put("CLASS_NAME", CLASS_NAME);
					data.put("MIN_PRICE", et_start_point.getText().toString().trim());
					data.put("MAX_PRICE", et_end_point.getText().toString());
					if (onQueryConfidionConfirmListener != null) {
						onQueryConfidionConfirmListener.queryConditionConfirmed(data);
					}
				}
			}
		});
		color_fl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The picker does not open when there are no types. It is built from the strings
				// present on the first click after each list change, and the callback is set again on every open.
				if(strings==null||strings.length<=0){
					return;
				}
				if (pointSelectDialog == null) {
					pointSelectDialog = new PointSelectDialog(context, strings);
				}
				pointSelectDialog.show();
				pointSelectDialog.setOnItemSelected(PointGiftQueryCondition.this);
			}
		});
	}

	/**
	 * 判断输入值是否有效
	 */
	private boolean isValid() {
		// Both texts go through StringUtils.toInt. The range is accepted when neither value is
		// negative and the maximum is at least the minimum; otherwise a toast is shown. Example:
		// 100 and 500 pass, 500 and 100 fail, and 0 and 0 pass.
		boolean isValid = false;
		String start_point = et_start_point.getText().toString();
		String end_point = et_end_point.getText().toString();
		
		int s_point = StringUtils.toInt(start_point);
		int e_point = StringUtils.toInt(end_point);
		//判断这个分数段是否合理
		if (e_point < 0) {
			//分数合理性判断
			UIHelper.showToast(context, "请检查输入的分数查询范围");
		} else if(s_point < 0) {
			UIHelper.showToast(context, "请检查输入的分数查询范围");
		} else if(e_point >= s_point) {
			isValid = true;
		} else {
			UIHelper.showToast(context, "请检查输入的分数查询范围");
		}
		return isValid;
	}
	
	/**
	 * Called by the picker. The choice is stored as the name and is turned into a code only on
	 * confirm.
	 */
	@Override
	public void onItemSelected(String item) {
		selectItem = item;
		color_tv.setText(selectItem);
	}
	
	/**
	 * Returns the CLASS_CODE of the first position whose name equals the choice, so duplicate
	 * names resolve to the earliest row. It returns an empty string when nothing is chosen or
	 * nothing matches.
	 */
	private String getCLASS_CODE(){
		String CLASS_CODE="";
		if(selectItem!=null&&strings!=null){
			int size=strings.length;
			for(int i=0;i<size;i++){
				String item=strings[i];
				if(selectItem.equals(item)){
					CLASS_CODE=typeList.get(i).get("CLASS_CODE");
					return CLASS_CODE;
				}
			}
		}
		return CLASS_CODE;
	}
	
	public interface OnQueryConditionConfirmListener {
		void queryConditionConfirmed(HashMap<String, String> conditions);
	}
	

}
