/*
 * Holds a title, icon and intent in public fields, with no behavior.
 */
package com.melretra.honda.type;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 裁切传递路径类
 *
 */
public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
