// Stands in for AMap's com.amap.api.services.core.SuggestionCity: a city where a keyword that found nothing in the
// asked city does find places; the app asks for no city, so the stand-in suggests none.
package com.amap.api.services.core;

public class SuggestionCity {
}
