// Stands in for AMap's com.amap.api.services.core.SuggestionCity: a city where a keyword that found nothing in the
// asked city does find places.
package com.amap.api.services.core;

public class SuggestionCity {
	private final String cityName;

	public SuggestionCity(String cityName) {
		this.cityName = cityName;
	}
}
