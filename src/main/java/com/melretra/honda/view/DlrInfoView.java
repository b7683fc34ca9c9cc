/*
 * Inflates a small layout that shows a dealer's name and address and offers one setter for each
 * text. All three constructors call init, which attaches the inflated view at full width and looks
 * up the two text views. Each setter writes only when its view was found, so if the layout lacks
 * that ID the call does nothing.
 */
package com.melretra.honda.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretra.honda.db.R;

@SuppressLint("NewApi") public class DlrInfoView extends LinearLayout{
    private Context context;
    private LinearLayout.LayoutParams layoutParams;
    private View view;
    private TextView item_dlr_name;
    private TextView item_dlr_tv_address;
	public DlrInfoView(Context context) {
		super(context);
		this.context=context;
		init();
	}
	public DlrInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}
	public DlrInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}

	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.view_dlr_info_inmap, null);
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, layoutParams);
		item_dlr_name=(TextView) view.findViewById(R.id.item_dlr_name);
		item_dlr_tv_address=(TextView) view.findViewById(R.id.item_dlr_tv_address);
	}
	
	public void setDlrName(String text) {
		if (item_dlr_name != null) {
			item_dlr_name.setText(text);
		}
	}
	
	
	
	public void setDlrAddress(String text) {
		if (item_dlr_tv_address != null) {
			
			item_dlr_tv_address.setText(text);
		}
	}
}
