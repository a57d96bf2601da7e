/*
 * Checks two helpers. AnalyticsHelper must send one screen-view hit per trackScreenView call, and
 * the hits are read back from the log tag GAv4 that Tracker writes to. SharePreferenceUtil must
 * keep saved values across a new instance and return the given defaults for unsaved keys.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlueTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void analyticsSendsOneScreenViewPerScreen() {
		AnalyticsHelper helper = AnalyticsHelper.getInstance(context, "UA-12345-1");
		helper.trackScreenView("MainMenu");
		helper.trackScreenView("Shop");
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			hits.add(item.msg);
		}
		// Exactly two hits are expected, so creating the helper must log none.
		assertEquals(2, hits.size());
		assertEquals("hit tid=UA-12345-1 t=screenview cd=MainMenu", hits.get(0));
		assertEquals("hit tid=UA-12345-1 t=screenview cd=Shop", hits.get(1));
	}

	@Test
	public void preferencesKeepBooleansAndInts() {
		SharePreferenceUtil.getInstance(context).saveBoolean("sound", false);
		SharePreferenceUtil.getInstance(context).saveInt("level", 7);
		// Clearing the singleton forces getInstance to build a new object, so the values are read
		// back from storage rather than from the old instance.
		SharePreferenceUtil.sharePreferenceUtil = null;
		SharePreferenceUtil fresh = SharePreferenceUtil.getInstance(context);
		assertFalse(fresh.getBoolean("sound", true));
		assertEquals(7, fresh.getInt("level", 0));
		// "music" and "lives" were never saved, so the defaults passed in, true and 3, must come
		// back.
		assertTrue(fresh.getBoolean("music", true));
		assertEquals(3, fresh.getInt("lives", 3));
	}
}
