/*
 * A LinearLayout base for views shown inside a Dialog; containerDialog stays null until
 * setContainer stores that dialog, which subclasses then use to close it.
 */
package com.melretra.honda.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AbstactDialogLinearLayoutView extends LinearLayout {

	protected Dialog containerDialog;

	public AbstactDialogLinearLayoutView(Context context) {
		super(context);
		
	}
	public AbstactDialogLinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public void setContainer(Dialog containerDialog) {
		this.containerDialog= containerDialog;
	}

}
