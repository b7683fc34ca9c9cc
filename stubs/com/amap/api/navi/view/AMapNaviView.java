// Stands in for AMap's com.amap.api.navi.view.AMapNaviView: the guidance screen's view, here a plain View (the
// guidance itself goes to AMapNavi's listeners).
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AMapNaviView extends View {
	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
