package com.ixnotro;

import android.content.Context;

import com.ixnotro.utils.APSLog;
import com.ixnotro.utils.App;
import com.ixnotro.utils.IConstants;
import com.ixnotro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the ad server: the promoted apps for this app's SDK key, and their clicks and installs.
 */
public class AdManager {

	private static AdManager instance;

	private final String sdkKey;
	// the last list the server gave
	private volatile List<App> apps = new ArrayList<App>();

	private AdManager(Context context) {
		sdkKey = Utils.getSDKKey(context);
	}

	public static synchronized AdManager getInstance(Context context) {
		if(instance == null) {
			instance = new AdManager(context.getApplicationContext());
		}
		return instance;
	}

	static URL serverUrl(String path) throws Exception {
		return new URL(new URL(System.getProperty(IConstants.AD_SERVER_PROPERTY, IConstants.AD_SERVER_URL)), path);
	}

	static String read(URL url) throws Exception {
		InputStream in = url.openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for(int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Fetches the promoted apps; call it off the main thread. On failure, the last list. */
	public List<App> getApps() {
		try {
			JSONArray array = new JSONArray(read(serverUrl("apps?key=" + URLEncoder.encode(sdkKey, "UTF-8"))));
			List<App> list = new ArrayList<App>();
			for(int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				String icon = serverUrl(o.getString("icon")).toString();
				list.add(new App(o.getInt("id"), o.getString("title"), o.getString("slogan"), o.getString("package"), icon, o.optBoolean("featured")));
			}
			apps = list;
		} catch(Exception e) {
			APSLog.log("Could not fetch the apps: " + e);
		}
		return apps;
	}

	public List<App> getFeaturedApps() {
		List<App> featured = new ArrayList<App>();
		for(App app : getApps()) {
			if(app.isFeatured()) {
				featured.add(app);
			}
		}
		return featured;
	}

	/** Answers from the last list fetched, without the network. */
	public boolean isOurApp(String packageName) {
		for(App app : apps) {
			if(app.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	public void increaseViewCount(int appId) {
		count("click", appId, sdkKey);
	}

	public static void increaseInstallCount(int appId, String sdkKey) {
		count("install", appId, sdkKey);
	}

	// tells the server of a click or an install, off the main thread
	private static void count(final String what, final int appId, final String sdkKey) {
		new Thread(new Runnable() {
			public void run() {
				try {
					read(serverUrl(what + "?key=" + URLEncoder.encode(sdkKey, "UTF-8") + "&app_id=" + appId));
				} catch(Exception e) {
					APSLog.log("Could not count the " + what + " of app " + appId + ": " + e);
				}
			}
		}).start();
	}
}
