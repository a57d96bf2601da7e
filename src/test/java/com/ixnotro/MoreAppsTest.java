/*
 * Runs the More Apps screens, views and broadcast receivers against a local ad server started
 * fresh for each test. Each test waits for that server's per-app click or install counters,
 * because the app's requests run off the main thread. The helpers build on one another: install
 * marks a package as present, await drives the main looper until a condition holds, and counted
 * and showsBitmap supply those conditions. assertOpensMarket checks the Play Store intent a tap
 * starts.
 */
package com.ixnotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adserver.AdServer;

import com.ixnotro.utils.IConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The More Apps screens, views and receivers against the stand-in ad server, which serves apps 1 (featured), 2 and 3. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
	static final String KEY = "demo-key"; // the manifest's SDK key

	private final Application context = RuntimeEnvironment.getApplication();
	private AdServer server;

	@Before
	public void startServer() throws Exception {
		// The path is relative, so the tests must run from the project root, where the served
		// apps.json and icon files are found.
		server = new AdServer(Paths.get("stubs/adserver"));
		// Port 0 lets the server pick a free port, and start returns the port it bound.
		int port = server.start(0);
		// This is set before any activity or view is built in a test. The app's requests therefore
		// go to this server's /api/ path.
		System.setProperty(IConstants.AD_SERVER_PROPERTY, "http://127.0.0.1:" + port + "/api/");
	}

	@After
	public void stopServer() {
		// The property is cleared so a later test never sees the port of a server that has been
		// stopped.
		System.clearProperty(IConstants.AD_SERVER_PROPERTY);
		server.stop();
	}

	/**
	 * Registers the package with Robolectric's package manager so the app treats it as installed.
	 * For example, installing com.ixnotro.colors (app 3) leaves only apps 1 and 2 in the list.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	// runs the main looper until the condition holds
	private static void await(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds. Each pass idles the main looper so posted callbacks run. The
		// 10 ms sleep gives the HTTP threads time to answer.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private Callable<Boolean> counted(final String what, final String key, final int appId) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Requires exactly one count. If the counter passes 1 before a check sees it, the
				// wait times out, which catches a duplicate request.
				return server.count(what, key, appId) == 1;
			}
		};
	}

	private static Callable<Boolean> showsBitmap(final ImageView view) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Turns true once the view holds a BitmapDrawable, meaning an image decoded from a
				// bitmap has been set.
				return view.getDrawable() instanceof BitmapDrawable;
			}
		};
	}

	private static void assertOpensMarket(Activity activity, String packageName) {
		// getNextStartedActivity takes the intent off the queue. If nothing was started, market is
		// null and the next line throws.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=" + packageName), market.getData());
	}

	@Test
	public void launcherListsAppsNotInstalledAndTapOpensMarket() throws Exception {
		install("com.ixnotro.colors");
		final List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask work is collected in the list instead of run, so the "loading..." label can be
		// checked before any data arrives.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		final MoreAppsListActivity activity = Robolectric.buildActivity(MoreAppsListActivity.class).setup().get();
		assertEquals("loading...", ((TextView) activity.findViewById(R.id.emptyLabel)).getText().toString());
		// The executor is restored first. The collected tasks then run on the test thread, and
		// their results are posted to the main looper that await idles.
		ShadowPausedAsyncTask.reset();
		for (Runnable task : background) {
			task.run();
		}
		final ListView list = activity.getListView();
		// Three apps are served, but com.ixnotro.colors is installed, so two rows are expected.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.emptyLabel).getVisibility());
		// Position 1 is the second remaining app, app 2 (com.ixnotro.words).
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Word Rush", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("Spell against the clock", ((TextView) row.findViewById(R.id.slogan)).getText().toString());
		await(showsBitmap((ImageView) row.findViewById(R.id.thumbnail)));

		list.performItemClick(row, 1, 1);
		assertOpensMarket(activity, "com.ixnotro.words");
		await(counted("click", KEY, 2));
		// The tap on position 1 must count a click for app 2 only, and none for app 1 at position
		// 0.
		assertEquals(0, server.count("click", KEY, 1));
	}

	@Test
	public void featureViewsShowFeaturedAppAndTapOpensMarket() throws Exception {
		// A plain Activity hosts the view. FeatureView is built from code with null attributes and
		// loads the featured app itself.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final FeatureView featureView = new FeatureView(activity, null);
		activity.setContentView(featureView);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The title turns non-empty only after the featured app has been fetched.
				return featureView.titleView.getText().length() > 0;
			}
		});
		assertEquals("Puzzle Quest", featureView.titleView.getText().toString());
		assertEquals("A puzzle a day", featureView.sloganView.getText().toString());
		await(showsBitmap(featureView.featuredImage));
		featureView.findViewById(R.id.featuredAppLayout).performClick();
		assertOpensMarket(activity, "com.ixnotro.puzzle");
		await(counted("click", KEY, 1));
	}

	@Test
	public void featureIconFallsBackToFirstAppNotInstalled() throws Exception {
		// com.ixnotro.puzzle is app 1, the featured app. With it installed, the icon must fall
		// back to the first app not installed, com.ixnotro.words (app 2).
		install("com.ixnotro.puzzle");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final FeatureIconView iconView = new FeatureIconView(activity, null);
		activity.setContentView(iconView);
		final ImageView icon = (ImageView) iconView.findViewById(R.id.featuredIconImage);
		await(showsBitmap(icon));
		assertEquals(View.VISIBLE, iconView.findViewById(R.id.featuredIconAppLayout).getVisibility());
		// The message states what is expected: the icon carries an animation once shown.
		assertNotNull("wobbling", icon.getAnimation());
		iconView.findViewById(R.id.featuredIconAppLayout).performClick();
		assertOpensMarket(activity, "com.ixnotro.words");
		await(counted("click", KEY, 2));
	}

	@Test
	public void notificationCountsClickOpensMarketAndFinishes() throws Exception {
		// The extras name app 3's package and id. The activity is expected to open its market page
		// and finish by the end of setup.
		Intent intent = new Intent(context, NotificationActivity.class)
				.putExtra("packageName", "com.ixnotro.colors").putExtra("appId", 3);
		Activity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
		assertOpensMarket(activity, "com.ixnotro.colors");
		assertTrue(activity.isFinishing());
		await(counted("click", KEY, 3));
	}

	@Test
	public void webActivityLoadsProfileForSdkKey() {
		Activity activity = Robolectric.buildActivity(MoreAppsWebActivity.class).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		// The expected URL has a fixed host rather than the local server's address, with the SDK
		// key as the key parameter.
		assertEquals("http://www.ads.example/api/profile?key=" + KEY, shadowOf(webView).getLastLoadedUrl());
	}

	// Android hands a broadcast for one receiver to its onReceive; Robolectric's sendBroadcast
	// ignores the component and the manifest's data filters, so the tests hand it over the same way
	private void referrer(BroadcastReceiver receiver, String referrer) {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		// A null referrer leaves the extra out, which covers a broadcast with no referrer at all.
		if (referrer != null) {
			intent.putExtra("referrer", referrer);
		}
		receiver.onReceive(context, intent);
	}

	@Test
	public void installReferrerCountsInstallInBothReceivers() throws Exception {
		// Each receiver class gets its own key, K1 or K2, so the two install counters stay apart.
		referrer(new com.ixnotro.ReferrerReceiver(), "sdkkey=K1&app_id=2");
		referrer(new org.cocos2dx.lib.ReferrerReceiver(), "sdkkey=K2&app_id=2");
		await(counted("install", "K1", 2));
		await(counted("install", "K2", 2));
	}

	@Test
	public void installReferrerWithoutReferrerOrAppIdCountsNothing() throws Exception {
		// Of these four broadcasts, only the last has a numeric app_id. The first has no referrer,
		// the second no app_id, and the third a non-numeric one.
		referrer(new com.ixnotro.ReferrerReceiver(), null);
		referrer(new com.ixnotro.ReferrerReceiver(), "sdkkey=K");
		referrer(new org.cocos2dx.lib.ReferrerReceiver(), "sdkkey=K&app_id=x");
		referrer(new org.cocos2dx.lib.ReferrerReceiver(), "sdkkey=K&app_id=3");
		await(counted("install", "K", 3));
		// Ids -1 to 2 must have no install counted under key K. Only app 3 may.
		for (int appId = -1; appId <= 2; appId++) {
			assertEquals(0, server.count("install", "K", appId));
		}
	}

	@Test
	public void packageAddedOfPromotedAppIsRecordedOnceAndObserverTold() throws Exception {
		final int[] told = {0};
		org.cocos2dx.lib.ReferrerReceiver.setObeserver(new ReferrerInstall() {
			public void onInstallSuccess() {
				told[0]++;
			}
		});
		// getApps is called before the broadcasts. The asserts expect com.ixnotro.words, a served
		// app, to be recorded, while com.other.app is not.
		AdManager.getInstance(context).getApps();
		// com.ixnotro.words is added twice. The preference must still hold it once, yet the
		// observer is told both times.
		for (String packageName : new String[] {"com.ixnotro.words", "com.ixnotro.words", "com.other.app"}) {
			new org.cocos2dx.lib.ReferrerReceiver().onReceive(context,
					new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:" + packageName)));
		}
		// The observer is static, so it is cleared to keep it from counting in later tests.
		org.cocos2dx.lib.ReferrerReceiver.setObeserver(null);
		assertEquals("com.ixnotro.words",
				PreferenceManager.getDefaultSharedPreferences(context).getString("installed_apps", null));
		assertEquals(2, told[0]);
	}
}
