/*
 * Moves orders through the account centre's order tabs: a submitted order is cancelled and shows
 * as cancelled under all, and a receiving order is delayed with a reason, opened in detail and
 * then confirmed received so it moves to the to-comment tab. A comment with ratings is stored,
 * shown when adding a follow-up, and passed to the comments web page.
 */
package com.melretra.honda.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.RatingBar;

import com.melretra.honda.db.R;
import com.melretra.honda.ui.point.PointAddComitActvity;
import com.melretra.honda.ui.point.PointComitActvity;
import com.melretra.honda.ui.point.PointOrderDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PointOrderTest extends PointTestBase {
	/**
	 * tab is the account centre button that opens the order screen on one tab; the rows are loaded
	 * before it returns.
	 */
	private Activity orders(int tab) {
		Activity person = login("WD0001");
		person.findViewById(tab).performClick();
		Activity orders = next(person);
		done();
		return orders;
	}

	/**
	 * Switches tabs on an open order screen and waits for the new list to load.
	 */
	private static void tab(Activity orders, int tab) {
		orders.findViewById(tab).performClick();
		done();
	}

	@Test
	public void orderCancelledDelayedAndReceived() {
		Activity orders = orders(R.id.point_person_order_submit);
		Adapter rows = adapter(orders, R.id.listView);
		assertEquals(1, rows.getCount());
		assertEquals("已提交", text(row(rows, 0), R.id.tv_STUTAS));
		// In the submitted tab this button acts as cancel: after confirming, the order leaves this
		// tab.
		row(rows, 0).findViewById(R.id.btn_COMMENT).performClick();
		clickInDialog(R.id.confirm_btn);
		assertEquals(0, adapter(orders, R.id.listView).getCount());
		tab(orders, R.id.point_person_order_all);
		assertEquals(orders.getString(R.string.point_order_status_canceled), text(row(adapter(orders, R.id.listView), 0), R.id.tv_STUTAS));

		tab(orders, R.id.point_person_order_reciveing);
		rows = adapter(orders, R.id.listView);
		// This button asks for a reason in a dialog; the text is set before confirming.
		row(rows, 0).findViewById(R.id.btn_denlyOrAddCommit).performClick();
		((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input)).setText("出差");
		clickInDialog(R.id.confirm_btn);
		assertEquals("延期收货成功.", toast());
		row(rows, 0).findViewById(R.id.btn_ODER_DETAIL).performClick();
		Activity detail = next(orders);
		assertTrue(detail instanceof PointOrderDetailActivity);
		assertTrue(text(detail, R.id.point_order_express_number_tv).contains("SF1000001"));
		// On the receiving tab the same button confirms receipt; the tab empties and the
		// to-comment tab then holds 2 orders.
		row(rows, 0).findViewById(R.id.btn_COMMENT).performClick();
		clickInDialog(R.id.confirm_btn);
		assertEquals(0, adapter(orders, R.id.listView).getCount());
		tab(orders, R.id.point_person_order_commit);
		assertEquals(2, adapter(orders, R.id.listView).getCount());
	}

	@Test
	public void commentStoredAndShown() {
		Activity orders = orders(R.id.point_person_order_commit);
		row(adapter(orders, R.id.listView), 0).findViewById(R.id.btn_COMMENT).performClick();
		Activity comment = next(orders);
		assertTrue(comment instanceof PointComitActvity);
		type(comment, R.id.et_commit, "保温效果很好");
		((RatingBar) comment.findViewById(R.id.quanlity)).setRating(4);
		((RatingBar) comment.findViewById(R.id.speed)).setRating(5);
		// The ratings 4 and 5 are set before the submit so they are saved with the text.
		comment.findViewById(R.id.btn_add_commit).performClick();
		done();
		assertEquals("添加评论成功", toast());

		tab(orders, R.id.point_person_order_commited);
		assertEquals("已评价", text(orders, R.id.point_person_order_commited));
		Adapter rows = adapter(orders, R.id.listView);
		assertEquals("保温杯", text(row(rows, 0), R.id.tv_name));
		row(rows, 0).findViewById(R.id.btn_COMMENT).performClick();
		Activity more = next(orders);
		assertTrue(more instanceof PointAddComitActvity);
		done();
		assertEquals("保温效果很好", text(more, R.id.tv_last_commit));
		// The follow-up screen shows the saved text and ratings; the 0 is the float tolerance, so
		// they must match exactly.
		assertEquals(4, ((RatingBar) more.findViewById(R.id.quanlity)).getRating(), 0);
		assertEquals(5, ((RatingBar) more.findViewById(R.id.speed)).getRating(), 0);
		type(more, R.id.et_commit, "用了一个月还不错");
		more.findViewById(R.id.btn_add_commit).performClick();
		done();
		assertEquals("追加评论成功", toast());

		// the product's comments page shows both
		row(rows, 0).findViewById(R.id.iv).performClick();
		// The adapter from the commented tab is reused to open the gift's detail from its image.
		Activity gift = next(orders);
		done();
		assertEquals(gift.getString(R.string.point_commit_title), text(gift, R.id.commit));
		gift.findViewById(R.id.commit).performClick();
		Activity page = next(gift);
		WebView web = page.findViewById(R.id.webView);
		assertEquals("file:///android_asset/db/comment.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl()); // the page is loaded (no web engine here)
		done();
		// After the page reports loading, the app passes the comments in as an initData
		// javascript: call, which becomes the last loaded URL.
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:initData('") && js.contains("保温效果很好") && js.contains("用了一个月还不错"));
	}
}
