/*
 * Shows the given strings in a plain list with no title; a tap passes the tapped string to the
 * OnItemSelected callback, then dismiss closes the dialog.
 */
package com.melretra.honda.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A list of choices (colours, gift classes); a tap hands the chosen text to OnItemSelected and
 * closes the dialog.
 */
public class PointSelectDialog extends Dialog {

	public interface OnItemSelected {
		void onItemSelected(String item);
	}

	private OnItemSelected onItemSelected;

	public PointSelectDialog(Context context, final String[] items) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// items is the same array the ArrayAdapter shows, so position indexes it directly;
				// the callback must be set before a tap.
				onItemSelected.onItemSelected(items[position]);
				dismiss();
			}
		});
		setContentView(list);
	}

	public void setOnItemSelected(OnItemSelected onItemSelected) {
		this.onItemSelected = onItemSelected;
	}
}
