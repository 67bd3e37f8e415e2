/*
 * Gives tap handlers the ad id of the view that was clicked.
 */
package com.mivinia.common.widget;

public interface AdIdProvider {
	String getAdId();
}
