/*
 * Invisible activity for a notification tap: it counts a view for the appId extra, opens the
 * market URI for the packageName extra and finishes at once.
 */
package com.ixnotro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixnotro.utils.IConstants;

public class NotificationActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		
		try {
			// increase the click count for notification
			final String packageName = intent.getStringExtra("packageName");
			// Defaults to 0 when the extra is missing.
			final int appId = intent.getIntExtra("appId", 0);
			
			final Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(IConstants.MARKET_URI_PREFIX+packageName));
			
			AdManager.getInstance(this).increaseViewCount(appId);
			
			startActivity(mIntent);
		} catch(Exception e) {

		}
		// Finishes in every case, including when the launch failed.
		this.finish();
	}
}
