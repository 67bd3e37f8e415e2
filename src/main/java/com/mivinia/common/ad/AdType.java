/*
 * Kinds of house-ad creative; each name forms file suffixes and count keys.
 */
package com.mivinia.common.ad;

public enum AdType {
    bannerAd, fullAd, iconAd
}
