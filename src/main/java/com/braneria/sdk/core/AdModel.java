package com.braneria.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.braneria.sdk.core.mraid.AdPosition;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one ad: its web view, the activity it is shown in, the creative's properties,
 * and the MRAID events that tell the creative what happened.
 */
public class AdModel {
	private final Context context;
	private final AdWebView webView;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private boolean expanded;

	public AdModel(Context context) {
		this.context = context;
		this.webView = new AdWebView(context, this);
	}

	public AdWebView getWebView() {
		return webView;
	}

	/** The activity the ad is shown in, or null. */
	public Context getActivityContext() {
		return context instanceof Activity ? context : null;
	}

	public Context getApplicationContext() {
		return context.getApplicationContext();
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/** Called by the creative, such as for its resizeProperties. */
	@JavascriptInterface
	public synchronized void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public synchronized String getAttribute(String name) {
		return attributes.get(name);
	}

	public void fireMraidError(String message, String action) {
		fireEvent("error", message, action);
	}

	public void fireAdExpansion() {
		fireEvent("stateChange", "expanded");
	}

	public void fireAdResize(AdPosition position) {
		fireEvent("sizeChange", position.getWidth(), position.getHeight());
		fireEvent("stateChange", "resized");
	}

	public void fireAdCollapse() {
		fireEvent("stateChange", "default");
	}

	public void fireImageSaved() {
		fireEvent("imageSaved");
	}

	public void fireVideoPlay() {
		fireEvent("videoPlay");
	}

	public void fireCalendarEvent() {
		fireEvent("calendarEvent");
	}

	// calls mraid.fireEvent(name, args...) in the creative, on the main thread
	private void fireEvent(String name, Object... args) {
		final StringBuilder script = new StringBuilder("mraid.fireEvent(").append(JSONObject.quote(name));
		for (Object arg : args) {
			script.append(',').append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
		}
		script.append(')');
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(script.toString(), null);
			}
		});
	}
}
