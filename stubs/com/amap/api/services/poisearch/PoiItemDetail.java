// Stands in for AMap's com.amap.api.services.poisearch.PoiItemDetail: the type of the detail-search callback; the
// stand-in runs no detail searches.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
