/*
 * A title-less loading dialog whose message is set at creation and can be changed later through
 * setText; touches outside it don't close it.
 */
package com.melretra.honda.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.melretra.honda.db.R;

/**
 * The loading dialog: a spinning progress indicator and a message (layout dialog_flipping_loading).
 */
public class FlippingLoadingDialog extends Dialog {

	private final TextView mText;

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_flipping_loading);
		setCanceledOnTouchOutside(false);
		mText = (TextView) findViewById(R.id.flipping_loading_text);
		mText.setText(text);
	}

	public void setText(String text) {
		mText.setText(text);
	}
}
