package com.melretra.honda.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The title bar that the base activity and fragment keep a reference to; the screens build their
 * own header rows in their layouts.
 */
public class HeaderLayout extends LinearLayout {

	public HeaderLayout(Context context) {
		super(context);
	}
}
