// Stands in for AMap's com.amap.api.services.poisearch.PoiSearch: keyword search over the stand-in's POI data
// (PoiStore) in the whole country (the only area the app asks for), the first page of results handed to the listener
// on the main looper with code 0. With no city asked for there are no other cities to suggest.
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

	/** A keyword, a category and a city (the app passes "" for both: any kind, the whole country); the first page. */
	public static class Query {
		private final String query;
		private int pageSize = 20;

		public Query(String query, String ctgr, String city) {
			this.query = query;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/** The app asks for page 0, the first. */
		public void setPageNum(int pageNum) {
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

	/** Searches now and reports on the main looper. */
	public void searchPOIAsyn() {
		List<PoiItem> all = PoiStore.search(query.query);
		final ArrayList<PoiItem> page = new ArrayList<PoiItem>(all.subList(0, Math.min(query.pageSize, all.size())));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPoiSearched(new PoiResult(query, page, new ArrayList<SuggestionCity>()), 0);
			}
		});
	}
}
