// Stand-in for android-pdfview's OnPageChangeListener (com.joanzapata.pdfview, not served):
// told the current page (1-based) and the page count.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
	void onPageChanged(int page, int pageCount);
}
