// Stands in for AMap's com.amap.api.services.core.PoiItem: a named place (id, point, title, snippet = address,
// province and city names). toString() gives the title (the map screen shows it).
package com.amap.api.services.core;

public class PoiItem {
	private final String poiId;
	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private String provinceName;
	private String cityName;

	public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
		this.poiId = poiId;
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	@Override
	public String toString() {
		return title;
	}
}
