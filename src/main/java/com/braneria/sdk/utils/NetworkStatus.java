/*
 * Reports whether the device has an active connected network and whether it is mobile data or some
 * other type, re-querying ConnectivityManager on each call. One shared instance is built from the
 * first Context passed to getNetworkController, and later arguments are ignored. The
 * @JavascriptInterface methods can be called from WebView JavaScript once the object is registered
 * with addJavascriptInterface.
 */
package com.braneria.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JavascriptInterface;

public class NetworkStatus {
  private static NetworkStatus singleton;
  private Context context;

  private NetworkStatus() {}

  private NetworkStatus(Context context) {
    this.context = context;
  }

  public synchronized static NetworkStatus getNetworkController(Context context) {
    if (singleton == null) {
      singleton = new NetworkStatus(context);
    }
    return singleton;
  }

  enum ConnectionStatus {
    OFFLINE, WIFI, CELLULAR
  }

  private ConnectionStatus getNetworkStatus() {
    ConnectivityManager conMngr =
        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = conMngr.getActiveNetworkInfo();
    if (netInfo != null
        && netInfo.isConnected()) {
      // Any connected type other than TYPE_MOBILE, such as Ethernet, is reported as WIFI.
      return netInfo.getType() == ConnectivityManager.TYPE_MOBILE
          ? ConnectionStatus.CELLULAR
          : ConnectionStatus.WIFI;
    }
    return ConnectionStatus.OFFLINE;
  }

  @JavascriptInterface
  public boolean isConnected() {
    return getNetworkStatus() != ConnectionStatus.OFFLINE;
  }

  @JavascriptInterface
  public boolean isCellular() {
    return getNetworkStatus() == ConnectionStatus.CELLULAR;
  }

  @JavascriptInterface
  public boolean isWifi() {
    return getNetworkStatus() == ConnectionStatus.WIFI;
  }
}
