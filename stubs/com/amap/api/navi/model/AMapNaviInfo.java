// Stands in for AMap's com.amap.api.navi.model.AMapNaviInfo: marks a step of guidance. It carries no figures here;
// the stand-in's guidance reaches listeners as text through onGetNavigationText.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
