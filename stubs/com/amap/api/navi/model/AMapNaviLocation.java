// Stands in for AMap's com.amap.api.navi.model.AMapNaviLocation: where navigation has got to on the route, the type of
// a listener callback; the stand-in's guidance reaches listeners as text through onGetNavigationText.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
