/*
 * Follows the points cart through checkout: editing a line's colour and count updates the totals,
 * paying takes the total off the balance and leads to the order list, and a cart costing more than
 * the balance is refused and can be emptied line by line.
 */
package com.melretra.honda.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;

import com.melretra.honda.db.R;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.point.PointOrderActivity;
import com.melretra.honda.ui.point.PointPayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PointCartPayTest extends PointTestBase {
	/**
	 * Logs in with the given account, opens its cart and waits for the cart rows to load.
	 */
	private Activity cart(String account) {
		Activity person = login(account);
		person.findViewById(R.id.point_person_tv_ShoppingTrolley).performClick();
		Activity cart = next(person);
		done();
		return cart;
	}

	@Test
	public void cartEditedThenPaidLowersPointsAndListsOrder() {
		Activity cart = cart("WD0001");
		row(adapter(cart, R.id.listView), 0).findViewById(R.id.count_tv).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((Spinner) edit.findViewById(R.id.dialog_spinner_color)).setSelection(1);
		((android.widget.TextView) edit.findViewById(R.id.dialog_et_count)).setText("3");
		// Confirming the dialog sets the first line to the second colour and a count of 3; the
		// asserts that follow show 3 items making 600 points, so 200 each.
		clickInDialog(R.id.confirm_btn);
		View line = row(adapter(cart, R.id.listView), 0);
		assertEquals("蓝色", text(line, R.id.color_spinner));
		assertEquals("3", text(line, R.id.count_tv));
		assertEquals("结算积分:600", text(cart, R.id.shopping_cart_amount));

		cart.findViewById(R.id.shopping_cart_pay).performClick();
		Activity pay = next(cart);
		assertTrue(pay instanceof PointPayActivity);
		done();
		assertTrue(text(pay, R.id.item_point_address_address).endsWith("天河路100号"));
		assertEquals("积分小计:600", text(pay, R.id.shopping_cart_point));
		pay.findViewById(R.id.shopping_pay_point).performClick();
		clickInDialog(R.id.confirm_btn);
		assertEquals("结算成功", toast());
		// The login test shows WD0001 at 5000 points; paying 600 leaves 4400 in the stored user
		// info.
		assertEquals("4400", PointUserInfo.getInstance(app()).getPOINT_TOTAL());

		Activity orders = next(pay);
		assertTrue(orders instanceof PointOrderActivity);
		done();
		Adapter rows = adapter(orders, R.id.listView);
		assertEquals(2, rows.getCount());
		assertEquals("保温杯", text(row(rows, 0), R.id.tv_name));
		assertEquals("颜色:蓝色", text(row(rows, 0), R.id.tv_COLOR));
		assertEquals("兑换积分:600", text(row(rows, 0), R.id.tv_POINT));
	}

	@Test
	public void checkoutAboveBalanceRefusedAndLineDeleted() {
		Activity cart = cart("WD0002");
		// WD0002's cart totals 1200, more than its balance, so pay shows the no-more-points
		// message and no screen opens.
		assertEquals("结算积分:1200", text(cart, R.id.shopping_cart_amount));
		cart.findViewById(R.id.shopping_cart_pay).performClick();
		assertEquals(cart.getString(R.string.point_nomore_msg), toast());
		assertNull(next(cart));

		row(adapter(cart, R.id.listView), 0).findViewById(R.id.delete_ll).performClick();
		clickInDialog(R.id.confirm_btn);
		assertEquals("删除成功", toast());
		assertEquals(0, adapter(cart, R.id.listView).getCount());
		// Deleting the only line leaves an empty list and a total of 0.
		assertEquals("结算积分:0", text(cart, R.id.shopping_cart_amount));
	}
}
