// Stands in for AMap's com.amap.api.services.poisearch.PoiSearch: keyword search over the stand-in's POI data
// (PoiStore), one page of results handed to the listener on the main looper with code 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/** A keyword, a category (not used by the stand-in) and a city ("" = the whole country); pages count from 0. */
	public static class Query {
		private final String query;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Searches now and reports on the main looper. When the city has no match but other cities do, those cities
	 * come back as suggestions.
	 */
	public void searchPOIAsyn() {
		List<PoiItem> all = PoiStore.search(query.query, query.city);
		int from = Math.min(query.pageNum * query.pageSize, all.size());
		final ArrayList<PoiItem> page = new ArrayList<PoiItem>(all.subList(from, Math.min(from + query.pageSize, all.size())));
		final List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
		if (all.isEmpty() && query.city != null && query.city.length() > 0) {
			List<String> names = new ArrayList<String>();
			for (PoiItem item : PoiStore.search(query.query, "")) {
				if (!names.contains(item.getCityName())) {
					names.add(item.getCityName());
					suggestions.add(new SuggestionCity(item.getCityName()));
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(new PoiResult(query, page, suggestions), 0);
				}
			}
		});
	}
}
