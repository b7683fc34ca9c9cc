package com.melretra.honda.utils;

/**
 * Callback type of a click inside a list row. PointGiftDetailActivity2 only declares a field of
 * it; nothing in the app implements or calls it.
 */
public interface OnInnerClickListener {
}
