/*
 * Callback told which page a paged scroll pane has settled on.
 */
package com.mivinia.common.widget;

public interface PageListener {
	void onPageSelected(int pageIndex);
}
