/*
 * Checks the department picker: once its background lookups finish, its two buttons carry the
 * sales and after-sales names, and choosing after-sales saves that choice in shared preferences
 * and moves on to the account centre.
 */
package com.melretra.honda.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.melretra.honda.db.R;
import com.melretra.honda.ui.point.BusinessActivity;
import com.melretra.honda.ui.point.PointPersonActivity;

import org.junit.Test;

public class BusinessTest extends PointTestBase {
	@Test
	public void listsLookupsAndKeepsChoice() {
		Activity business = start(BusinessActivity.class, null);
		// The labels are filled in by background work, so they are read only after done() lets it
		// finish.
		done();
		assertEquals("销售部", text(business, R.id.btn_business_sale));
		assertEquals("售后服务部", text(business, R.id.btn_business_aftersale));
		business.findViewById(R.id.btn_business_aftersale).performClick();
		assertEquals("02", app().getSharedPreferences("business_key", Context.MODE_PRIVATE).getString("bussiness_type", null));
		assertTrue(shadowOfNext(business));
	}

	private static boolean shadowOfNext(Activity a) {
		return org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName().equals(PointPersonActivity.class.getName());
	}
}
