/*
 * Runs the points-history screen under Robolectric: a logged-in user taps the header's right view,
 * and the next activity's WebView must load db/index.html. Once onPageFinished is fired by hand,
 * the screen loads a javascript:initData URL whose JSON holds the rows of the selected tab.
 */
package com.melretra.honda.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.melretra.honda.db.R;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;

public class PointWebTest extends PointTestBase {
	private String asset(String name) throws Exception {
		try (InputStream in = app().getAssets().open(name); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// asset as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void pointsHistoryPageGetsRowsOfEachTab() throws Exception {
		assertTrue(asset("db/index.html").contains("function initData(str)"));
		assertTrue(asset("db/comment.html").contains("function initData(str)"));
		Activity person = login("WD0001");
		person.findViewById(R.id.point_header_layout_rightview_tv).performClick();
		Activity page = next(person);
		WebView web = page.findViewById(R.id.webView);
		assertEquals("file:///android_asset/db/index.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl()); // the page is loaded (no web engine here)
		done();
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:initData('{\"PRINT_CODE\":\"01\"") && js.contains("兑换 蓝牙耳机") && !js.contains("年度销售奖励"));
		// Tapping point_point_in must reload initData with PRINT_CODE 02 and only the other tab's
		// rows.
		page.findViewById(R.id.point_point_in).performClick();
		done();
		js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.contains("\"PRINT_CODE\":\"02\"") && js.contains("年度销售奖励") && !js.contains("兑换 蓝牙耳机"));
	}
}
