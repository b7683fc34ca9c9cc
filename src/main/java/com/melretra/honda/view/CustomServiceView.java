/*
 * Shows a panel with two phone entries and a close icon; tapping an entry looks up a number by
 * type and passes it to UIHelper.callPhone. Construction starts a GetPhoneTask, which is given
 * this view, then inflates the layout and wires the three listeners. The lookup reads lvdata,
 * which setLvData replaces, so a tap before any data is set falls back to the built-in numbers.
 * The close icon dismisses the dialog given through setContainer.
 */
package com.melretra.honda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.GetPhoneTask;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自定义服务view
 */
public class CustomServiceView extends AbstactDialogLinearLayoutView {

	
	//lv数据
	private ArrayList<HashMap<String, String>> lvdata = new ArrayList<HashMap<String, String>>();

	
	private Context context;
	private LinearLayout.LayoutParams layoutParams;
	private View view;
	private LinearLayout view_phone_ll_hot_phone;
	private LinearLayout view_phone_ll_spirior_phone;
	
	private static final String SPIRIOR="思铂睿";
	private static final String HOT_LINNE="一键客服";
	private ImageView iv_back;
	public CustomServiceView(Context context) {
		super(context);
		this.context = context;
		addContentView();
	}

	public CustomServiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		addContentView();
	}

	private void addContentView() {
		// The task is started before the layout exists and receives this view; its results only
		// affect lookups once they reach lvdata through setLvData.
		GetPhoneTask getPhone=new GetPhoneTask(context, DfnApplication.getInstance(),this);
		getPhone.execute();
		view = LayoutInflater.from(context).inflate(R.layout.view_phone, null);
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, layoutParams);
		view_phone_ll_hot_phone=(LinearLayout) view.findViewById(R.id.view_phone_ll_hot_phone);
		view_phone_ll_spirior_phone=(LinearLayout) view.findViewById(R.id.view_phone_ll_spirior_phone);
		
		iv_back = (ImageView) view.findViewById(R.id.close);
		
		view_phone_ll_hot_phone.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				 String phone = getPhone(HOT_LINNE);
				UIHelper.callPhone(context, phone);
			}
		});
		view_phone_ll_spirior_phone.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				 String phone = getPhone(SPIRIOR);
				UIHelper.callPhone(context, phone);
			}
		});
		
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The container is only known after setContainer, so without a container the close
				// icon does nothing instead of throwing.
				if (containerDialog != null) {
					containerDialog.dismiss();
				}
			}
		});
		
	}

	
	public void setLvData(ArrayList<HashMap<String, String>> lvdata) {
		this.lvdata = lvdata;
	}

	
	
	/**
	 * Starts from a built-in number for the two known types, or an empty string for any other
	 * type. It then scans every row of lvdata and takes VALUE_NAME from each row whose ALLY_NO
	 * equals the type, so the last matching row wins, and a matching row without VALUE_NAME yields
	 * null. Example: rows A and then B, both with ALLY_NO equal to HOT_LINNE, give B's VALUE_NAME.
	 */
	private String getPhone(String type){
		String phone="";
		if(SPIRIOR.equals(type)){
			phone="800-555-0199";
		}else if(HOT_LINNE.equals(type)){
			phone="400-555-0188";
		}
		if(lvdata!=null){
			int size=lvdata.size();
			for(int i=0;i<size;i++){
				HashMap<String,String> map=lvdata.get(i);
				String ally_no=map.get("ALLY_NO");
				if(ally_no!=null&&ally_no.equals(type)){
					phone=map.get("VALUE_NAME");
				}
				
			}
		}
		return phone;
	}
	
}
