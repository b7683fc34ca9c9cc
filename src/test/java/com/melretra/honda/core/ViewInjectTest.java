package com.melretra.honda.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.melretra.honda.AppTestBase;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.point.PointAddComitActvity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A first-commit screen bound by @ViewInject / @OnClick (xUtils stand-in). */
public class ViewInjectTest extends AppTestBase {

	@Test
	public void injectedFieldsAndClickHandlers() {
		PointAddComitActvity screen = start(PointAddComitActvity.class, null);
		// initViews writes through the injected fields
		assertEquals(screen.getString(R.string.point_add_commit_title),
				((TextView) screen.findViewById(R.id.header_htv_subtitle)).getText().toString());
		screen.findViewById(R.id.btn_add_commit).performClick();
		assertEquals("请输入评价内容.", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.header_layout_rightview_img).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
	}
}
