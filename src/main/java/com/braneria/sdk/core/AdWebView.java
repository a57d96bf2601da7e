package com.braneria.sdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.braneria.sdk.core.jsinterface.MraidCommandInterface;
import com.braneria.sdk.utils.NetworkStatus;

/**
 * The web view an ad's creative runs in, with the SDK's bridges open to its JavaScript.
 */
public class AdWebView extends WebView {
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public AdWebView(Context context, AdModel adModel) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(adModel, "adModel");
		addJavascriptInterface(new MraidCommandInterface(adModel), "mraidBridge");
		addJavascriptInterface(NetworkStatus.getNetworkController(context.getApplicationContext()), "networkStatus");
	}
}
