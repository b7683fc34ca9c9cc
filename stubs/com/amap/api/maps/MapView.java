// Stands in for AMap's com.amap.api.maps.MapView: a plain View holding its AMap (markers, lines, camera,
// settings); it draws no map. A long press reports the point under the finger to the map's long-click listener.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final AMap map = new AMap();
	private float downX = -1, downY = -1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLongClickable(true);
	}

	/** The lifecycle calls the SDK asks for; the stand-in has nothing to load, pause or free. */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public AMap getMap() {
		return map;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	/** Without a touch first (e.g. performLongClick from code) the press is at the view's centre. */
	@Override
	public boolean performLongClick() {
		float x = downX < 0 ? getWidth() / 2f : downX;
		float y = downY < 0 ? getHeight() / 2f : downY;
		map.longClick(x, y, getWidth(), getHeight());
		super.performLongClick();
		return true;
	}
}
