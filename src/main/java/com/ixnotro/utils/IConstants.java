package com.ixnotro.utils;

public interface IConstants {
	String MARKET_URI_PREFIX = "market://details?id=";

	// the ad server; the system property points it elsewhere (a local stand-in, say)
	String AD_SERVER_PROPERTY = "com.ixnotro.adserver";
	String AD_SERVER_URL = "http://www.ads.example/api/";

	// the application meta-data that holds this app's SDK key
	String SDK_KEY_META_DATA = "com.ixnotro.SDK_KEY";
}
