/*
 * Shows a web page from the ads server, addressed with this app's SDK key, with JavaScript enabled
 * and load progress in the window's progress bar.
 */
package com.ixnotro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixnotro.utils.Utils;

public class MoreAppsWebActivity extends Activity {
	
	private WebView webView;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.adc_more_apps_webview);
        
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        
        String sdkKey = Utils.getSDKKey(this.getApplicationContext());
        
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        
        webView.loadUrl("http://www.ads.example/api/profile?key="+sdkKey);
        
        final Activity myApp = this;
       
        webView.setWebChromeClient(new WebChromeClient() {
          // WebView reports 0 to 100 while the window bar spans 0 to 10000, so progress is scaled
          // by 100: 45 becomes 4500.
          public void onProgressChanged(WebView view, int progress) {
            // update the window progress bar
            myApp.setProgress(progress * 100);
 
            // hide the progress bar once loading is done
            if(progress == 100) {
              // At 100 the page has finished loading, so the bar is removed.
              myApp.setProgressBarVisibility(false);	
            }
          }
        });
    }
}
