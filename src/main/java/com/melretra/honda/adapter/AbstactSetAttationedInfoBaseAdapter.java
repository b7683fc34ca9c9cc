package com.melretra.honda.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A dealer list adapter that is told which dealers the user follows
 * (rows with ESP_SHOP_NO and IS_ENABLE), as the follow-info tasks do.
 */
public abstract class AbstactSetAttationedInfoBaseAdapter extends BaseAdapter {
	public abstract void setAttationDLR(ArrayList<HashMap<String, String>> attationDlr);
}
