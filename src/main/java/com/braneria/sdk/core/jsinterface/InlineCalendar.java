package com.braneria.sdk.core.jsinterface;

import android.content.Intent;
import android.provider.CalendarContract;

import com.braneria.sdk.core.Log;
import com.braneria.sdk.utils.DateTimeParser;

import org.json.JSONObject;

/**
 * Turns an MRAID calendar event into an intent that inserts it with the calendar app.
 */
class InlineCalendar {
	/** The insert intent, or null when the event's JSON or one of its dates is bad. */
	static Intent populateIntent(String data) {
		try {
			JSONObject event = new JSONObject(data);
			DateTimeParser parser = new DateTimeParser();
			Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
			intent.putExtra(CalendarContract.Events.TITLE, event.optString("description"));
			intent.putExtra(CalendarContract.Events.DESCRIPTION, event.optString("summary"));
			intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"));
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parser.parse(event.getString("start")).getTime());
			if (event.has("end")) {
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parser.parse(event.getString("end")).getTime());
			}
			return intent;
		} catch (Exception e) {
			Log.e("MRAID-2.0: createCalendarEvent(" + data + ") failed: " + e.getMessage());
			return null;
		}
	}
}
