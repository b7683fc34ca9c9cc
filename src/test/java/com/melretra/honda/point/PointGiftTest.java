/*
 * Exercises gift browsing from the account centre: a class's gift grid filtered by name and by a
 * class plus points range, the detail screen with colour and count, adding to the cart from the
 * grid, a detail or a cart line, and paging the grid by pulling up. Steps that start background
 * work are followed by done(), and an add takes effect once its dialog is confirmed, which then
 * opens the cart.
 */
package com.melretra.honda.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.point.PointShoppingCartActivity;
import com.melretra.honda.ui.point.PointWebviewActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PointGiftTest extends PointTestBase {
	/** The gift list of the class picked in the account centre. */
	private Activity giftList(int classRow) {
		Activity person = login("WD0001");
		ListView classes = person.findViewById(R.id.point_gift_lv);
		classes.performItemClick(null, classRow, classRow);
		Activity list = next(person);
		done();
		return list;
	}

	/** Picks an entry of the PointSelectDialog now showing. */
	private static void select(int position) {
		// The entry is found without an id: the first child of the latest dialog's content view is
		// taken as its list.
		ListView l = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		l.performItemClick(null, position, position);
	}

	@Test
	public void giftListFilteredByClassPointsAndName() {
		Activity list = giftList(0);
		Adapter gifts = adapter(list, R.id.gridView);
		assertEquals(3, gifts.getCount());

		// Searching for "伞" keeps only one of class 0's three gifts.
		type(list, R.id.point_activity_gift_input, "伞");
		list.findViewById(R.id.iv_search).performClick();
		done();
		assertEquals(1, adapter(list, R.id.gridView).getCount());
		assertEquals("雨伞", text(row(adapter(list, R.id.gridView), 0), R.id.tv_name));

		// query condition: class 数码产品, points 500..1000
		type(list, R.id.point_activity_gift_input, "");
		// The name box was just cleared, so this query filters by class and points range only.
		list.findViewById(R.id.point_activity_gift_conditions_ll).performClick();
		View cond = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow().getContentView();
		cond.findViewById(R.id.color_fl).performClick();
		select(1);
		// A start of 900 above an end of 100 is refused with the range-check toast before the
		// valid 500..1000 range is entered.
		type(cond, R.id.et_start_point, "900");
		type(cond, R.id.et_end_point, "100");
		cond.findViewById(R.id.confirm).performClick();
		assertEquals("请检查输入的分数查询范围", toast());
		type(cond, R.id.et_start_point, "500");
		type(cond, R.id.et_end_point, "1000");
		cond.findViewById(R.id.confirm).performClick();
		done();
		gifts = adapter(list, R.id.gridView);
		assertEquals(1, gifts.getCount());
		assertEquals("移动电源", text(row(gifts, 0), R.id.tv_name));

		// add to cart from the grid
		row(gifts, 0).findViewById(R.id.tv_add2ShoppingCart).performClick();
		done();
		// Confirming the add dialog opens the cart, where the new gift is the second line after
		// the one already there.
		clickInDialog(R.id.confirm_btn);
		Activity cart = next(list);
		assertTrue(cart instanceof PointShoppingCartActivity);
		done();
		assertEquals("移动电源", text(row(adapter(cart, R.id.listView), 1), R.id.tv_name));
	}

	@Test
	public void detailWithColourAddsToCartAndOpensComments() {
		// The click goes to the AdapterView inside the pull-to-refresh wrapper, taken from
		// getRefreshableView.
		Activity list = giftList(1);
		((AdapterView<?>) ((com.handmark.pulltorefresh.library.PullToRefreshGridView) list.findViewById(R.id.gridView)).getRefreshableView())
				.performItemClick(null, 0, 0);
		Activity detail = next(list);
		assertEquals("蓝牙耳机", text(detail, R.id.product_name));
		assertEquals("产品分类:数码产品", text(detail, R.id.type));
		assertEquals("白色", text(detail, R.id.color_tv));
		detail.findViewById(R.id.color_fl).performClick();
		select(1);
		assertEquals("黑色", text(detail, R.id.color_tv));
		// A count of 0 is rejected with a toast asking for at least 1, so 2 is typed before
		// adding.
		type(detail, R.id.count_et, "0");
		detail.findViewById(R.id.putintoshopping_cart).performClick();
		assertEquals("请输入数量,最少为1.", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.count_et, "2");
		detail.findViewById(R.id.putintoshopping_cart).performClick();
		done();
		clickInDialog(R.id.confirm_btn);
		Activity cart = next(detail);
		done();
		View line = row(adapter(cart, R.id.listView), 1);
		assertEquals("黑色", text(line, R.id.color_spinner));
		assertEquals("2", text(line, R.id.count_tv));
		// Two of this gift make 2400 points, 1200 each.
		assertEquals("兑换积分:2400", text(line, R.id.point));

		detail.findViewById(R.id.commit).performClick();
		assertTrue(next(detail) instanceof PointWebviewActivity);
	}

	@Test
	public void pullUpAppendsNextPageUntilTheEnd() throws Exception {
		Activity list = giftList(2);
		PullToRefreshBase<?> grid = list.findViewById(R.id.gridView);
		// Class row 2 opens with a first page of 10 gifts; one pull up appends an 11th and keeps
		// the first row in place.
		assertEquals(10, adapter(list, R.id.gridView).getCount());
		pullUp(grid);
		Adapter gifts = adapter(list, R.id.gridView);
		assertEquals(11, gifts.getCount());
		assertEquals("车载充电器", text(row(gifts, 0), R.id.tv_name));
		assertEquals("车衣", text(row(gifts, 10), R.id.tv_name));
		// nothing after the last gift: the list stays and pulling up is turned off
		pullUp(grid);
		assertEquals(11, adapter(list, R.id.gridView).getCount());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, grid.getMode());
	}

	@Test
	public void cartLineOpensDetailThatAddsChosenColour() {
		Activity person = login("WD0001");
		person.findViewById(R.id.point_person_tv_ShoppingTrolley).performClick();
		Activity cart = next(person);
		done();
		row(adapter(cart, R.id.listView), 0).findViewById(R.id.iv).performClick();
		Activity detail = next(cart);
		done();
		assertEquals("保温杯", text(detail, R.id.product_name));
		assertEquals("产品分类:生活用品", text(detail, R.id.type));
		assertEquals("红色", text(detail, R.id.color_tv));
		detail.findViewById(R.id.color_fl).performClick();
		select(1);
		detail.findViewById(R.id.putintoshopping_cart).performClick();
		done();
		clickInDialog(R.id.confirm_btn);
		// Adding from a detail opened by a cart line closes the detail; the reopened cart then
		// holds the original red line and the new blue one.
		assertTrue(detail.isFinishing());
		Adapter lines = adapter(next(detail), R.id.listView);
		done();
		assertEquals(2, lines.getCount());
		assertEquals("红色", text(row(lines, 0), R.id.color_spinner));
		assertEquals("蓝色", text(row(lines, 1), R.id.color_spinner));
	}

	/** Pulls the grid up as the gesture does: the listener the app set on it loads more. */
	private static void pullUp(PullToRefreshBase<?> v) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		// The listener field is private to the library, so it is read by reflection; if that field
		// name changes, getDeclaredField throws NoSuchFieldException.
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(v)).onPullUpToRefresh(v);
		done();
	}
}
