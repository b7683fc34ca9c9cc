/*
 * Sorts three AMapCityComparator entries that carry only a pinyin and checks that their natural
 * order is alphabetical by pinyin.
 */
package com.melretra.honda.type;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The city picker's order: cities sort by their pinyin. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AMapCityComparatorTest {

	@Test
	public void citiesSortByPinyin() {
		List<AMapCityComparator> cities = new ArrayList<AMapCityComparator>();
		for (String pinyin : new String[] { "shenzhen", "beijing", "guangzhou" }) {
			AMapCityComparator city = new AMapCityComparator();
			city.setPinyin(pinyin);
			cities.add(city);
		}
		// Collections.sort uses the class's compareTo, so shenzhen, beijing, guangzhou must come
		// out as beijing, guangzhou, shenzhen; only the first and last positions are checked.
		Collections.sort(cities);
		assertEquals("beijing", cities.get(0).getPinyin());
		assertEquals("shenzhen", cities.get(2).getPinyin());
	}
}
