/*
 * Builds each chooser row from a CropOption's icon and title, reusing a recycled row when one is
 * given.
 */
package com.melretra.honda.type;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretra.honda.db.R;

import java.util.ArrayList;

/**
 * Rows of the "crop with" chooser: each crop app's icon and name.
 */
public class CropOptionAdapter extends ArrayAdapter<CropOption> {
	private final LayoutInflater inflater;

	public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
		// The layout passed to super is only ArrayAdapter's default; getView inflates the row
		// itself.
		super(context, R.layout.crop_option_item, options);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row keeps its layout params
			// and the ListView adds it.
			convertView = inflater.inflate(R.layout.crop_option_item, parent, false);
		}
		CropOption option = getItem(position);
		((ImageView) convertView.findViewById(R.id.crop_option_icon)).setImageDrawable(option.icon);
		((TextView) convertView.findViewById(R.id.crop_option_name)).setText(option.title);
		return convertView;
	}
}
