/*
 * Drives the address book reached from the pay screen: a new address is refused until the form is
 * complete and the phone number passes, then it is saved, shown as a third row, and moved to the
 * top as the checked default once its default box is clicked.
 */
package com.melretra.honda.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Adapter;
import android.widget.CheckBox;

import com.melretra.honda.db.R;
import com.melretra.honda.ui.point.PointAddressActivity;

import org.junit.Test;

public class PointAddressTest extends PointTestBase {
	/** The address book as the pay screen opens it. */
	private Activity book() {
		// The book is reached through the account centre, the cart and the pay screen so it opens
		// as the pay screen opens it, with done() after each screen to let its loading finish.
		Activity person = login("WD0001");
		person.findViewById(R.id.point_person_tv_ShoppingTrolley).performClick();
		Activity cart = next(person);
		done();
		cart.findViewById(R.id.shopping_cart_pay).performClick();
		Activity pay = next(cart);
		done();
		pay.findViewById(R.id.item_point_address_modify).performClick();
		Activity book = next(pay);
		done();
		return book;
	}

	@Test
	public void addressAddedChecksFormThenMadeDefault() {
		Activity book = book();
		assertEquals(2, adapter(book, R.id.listView).getCount());
		book.findViewById(R.id.btn_add_new_address).performClick();
		Activity form = next(book);
		// Saving the empty form reports the address hint first.
		form.findViewById(R.id.item_point_address_ok).performClick();
		assertEquals(form.getString(R.string.point_addres_address_hint), toast());
		type(form, R.id.item_point_address_address, "武汉市江汉区解放大道1号");
		type(form, R.id.item_point_address_name, "李员工");
		// With the other fields filled, the five-digit phone makes the next save fail with the
		// phone error.
		type(form, R.id.item_point_address_phone, "12345");
		type(form, R.id.item_point_address_zipcode, "430000");
		form.findViewById(R.id.item_point_address_ok).performClick();
		assertEquals(form.getString(R.string.point_addres_phone_error), toast());
		type(form, R.id.item_point_address_phone, "13900000003");
		form.findViewById(R.id.item_point_address_ok).performClick();
		done();
		assertEquals("地址增加成功", toast());
		assertTrue(form.isFinishing());

		// A fresh book is started so the list loads again and now includes the new address as row
		// 2.
		book = start(PointAddressActivity.class, null);
		done();
		Adapter rows = adapter(book, R.id.listView);
		assertEquals(3, rows.getCount());
		assertTrue(text(row(rows, 2), R.id.item_point_address_address).contains("解放大道1号"));
		row(rows, 2).findViewById(R.id.item_point_address_default).performClick();
		done();
		// The adapter is fetched again after the click, so the rows read reflect the new order
		// with the default first.
		rows = adapter(book, R.id.listView);
		assertTrue(text(row(rows, 0), R.id.item_point_address_address).contains("解放大道1号"));
		assertTrue(((CheckBox) row(rows, 0).findViewById(R.id.item_point_address_default)).isChecked());
		assertTrue(!((CheckBox) row(rows, 1).findViewById(R.id.item_point_address_default)).isChecked());
	}
}
