/*
 * Drives MraidCommandInterface as a creative would, through the mraidBridge object taken from the
 * ad's web view. It checks layouts, started intents, dialogs, toasts and the mraid.fireEvent
 * scripts that reach the web view. Events are posted to the main thread, so checks first idle the
 * main looper. Work that completes later, such as storing a picture, is polled with a ten-second
 * limit. At xxhdpi one dip is three pixels, which gives the pixel numbers below, and the AdView
 * sits 60 px, or 20 dip, below the top of the content.
 */
package com.braneria.sdk.core.jsinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.AdView;
import com.braneria.sdk.core.AdWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The MRAID commands, in an activity whose layout holds an AdView 300x150 px below a 60 px header. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class MraidCommandInterfaceTest {
	private Activity activity;
	private LinearLayout layout;
	private AdView adView;
	private AdModel adModel;
	private AdWebView webView;
	private MraidCommandInterface bridge;

	@Before
	public void showAd() {
		// Builds and starts a real activity so the bridge has one to place views in and to start
		// intents from.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(new View(activity), new LinearLayout.LayoutParams(300, 60));
		adView = new AdView(activity, null);
		layout.addView(adView, new LinearLayout.LayoutParams(300, 150));
		activity.setContentView(layout);
		idle();
		adModel = adView.getAdModel();
		webView = adModel.getWebView();
		// This is the name AdWebView registers the bridge under, so the creative and this test
		// reach the same object.
		bridge = (MraidCommandInterface) shadowOf(webView).getJavascriptInterface("mraidBridge");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs posted work first, since fireEvent evaluates its script from a main-thread post.
	 */
	private String lastEvent() {
		idle();
		return shadowOf(webView).getLastEvaluatedJavascript();
	}

	private ViewGroup content() {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/**
	 * After close, the web view must be back in the AdView, the original layout back at the top of
	 * the content, and the last event the return to default.
	 */
	private void assertBackInAdView() {
		assertSame(adView, webView.getParent());
		assertSame(layout, content().getChildAt(0));
		assertEquals("mraid.fireEvent(\"stateChange\",\"default\")", lastEvent());
	}

	@Test
	public void expandFillsContentAndCloseRestoresIt() {
		// Two rounds show that the state close leaves behind lets expand work again.
		for (int round = 0; round < 2; round++) {
			bridge.expand();
			idle();
			assertSame(webView, content().getChildAt(0));
			assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
			assertEquals("mraid.fireEvent(\"stateChange\",\"expanded\")", lastEvent());
			bridge.close();
			idle();
			assertBackInAdView();
		}
	}

	@Test
	public void expandUsesGivenSizeWithinScreen() {
		bridge.expand("{\"width\":200,\"height\":300}");
		idle();
		// 200 x 300 dip at three pixels per dip give 600 x 900 px.
		assertEquals(600, webView.getLayoutParams().width);
		assertEquals(900, webView.getLayoutParams().height);
		bridge.collapse();
		// Collapse first returns the ad to default. 5000 dip is wider than the screen, so the
		// width falls back to MATCH_PARENT while the height keeps 900 px.
		bridge.expand("{\"width\":5000,\"height\":300}");
		idle();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
		assertEquals(900, webView.getLayoutParams().height);
	}

	@Test
	public void resizeUsesResizePropertiesAndCloseRestores() {
		// Stores resizeProperties the way the creative's script would, through adModel.
		adModel.setAttribute("resizeProperties", "{\"width\":100,\"height\":50,\"offsetX\":10,\"offsetY\":20}");
		for (int round = 0; round < 2; round++) {
			bridge.resize("{\"width\":100,\"height\":50}");
			idle();
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
			// 100 x 50 dip give 300 x 150 px, and offsets of 10 and 20 dip give margins of 30 and
			// 60 px.
			assertEquals(300, params.width);
			assertEquals(150, params.height);
			assertEquals(30, params.leftMargin);
			assertEquals(60, params.topMargin);
			assertEquals("mraid.fireEvent(\"stateChange\",\"resized\")", lastEvent());
			bridge.close();
			idle();
			assertBackInAdView();
		}
	}

	@Test
	public void resizeWithoutPropertiesAtDefaultPositionAndBadJsonIsAnError() {
		// With no resizeProperties stored, 40 x 20 dip become 120 x 60 px with zero margins.
		bridge.resize("{\"width\":40,\"height\":20}");
		idle();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(120, params.width);
		assertEquals(60, params.height);
		assertEquals(0, params.leftMargin);
		assertEquals(0, params.topMargin);
		// Unparseable JSON fires an error event whose last argument names the resize action.
		bridge.resize("not json");
		assertTrue(lastEvent().startsWith("mraid.fireEvent(\"error\","));
		assertTrue(lastEvent().endsWith(",\"resize\")"));
	}

	/**
	 * Resets the dialogs first so one from an earlier call is not taken for this one. It then
	 * polls, idling the main looper each time, because the question appears only after the picture
	 * has been read.
	 */
	private AlertDialog askToStore(String path) throws Exception {
		ShadowAlertDialog.reset();
		bridge.storePicture(path);
		long end = System.currentTimeMillis() + 10000;
		while (ShadowAlertDialog.getLatestAlertDialog() == null) {
			assertTrue("no question", System.currentTimeMillis() < end);
			Thread.sleep(10);
			idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Writes a real 4 x 4 PNG into the cache directory, giving storePicture a local file it can
	 * decode.
	 */
	private String localImage() throws Exception {
		File file = new File(activity.getCacheDir(), "ad.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void storePictureAsksThenSavesToGallery() throws Exception {
		String path = localImage();
		AlertDialog dialog = askToStore(path);
		String question = ((TextView) shadowOf(dialog).getView()).getText().toString();
		assertTrue(question, question.contains(path));
		// Confirming the question fires imageSaved.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("mraid.fireEvent(\"imageSaved\")", lastEvent());
	}

	/**
	 * Polls until the last evaluated script contains the text, failing after ten seconds with that
	 * script as the message.
	 */
	private void awaitEvent(String text) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!lastEvent().contains(text)) {
			assertTrue(lastEvent(), System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	@Test
	public void storePictureReportsCancelAndUnreadableUrl() throws Exception {
		// Declining fires an error with the cancel message and the storePicture action.
		askToStore(localImage()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("mraid.fireEvent(\"error\",\"User cancelled store picture\",\"storePicture\")", lastEvent());

		// Nothing listens on port 1 of the loopback address, so the load fails and the error
		// carries the connection message.
		bridge.storePicture("http://127.0.0.1:1/none.png");
		awaitEvent("Connection refused");
		assertTrue(lastEvent().endsWith(",\"storePicture\")"));

		File notAnImage = new File(activity.getCacheDir(), "broken.png");
		FileOutputStream out = new FileOutputStream(notAnImage);
		out.write("not an image".getBytes());
		out.close();
		// Reset so that a null latest dialog afterwards proves no question was asked for the
		// undecodable file.
		ShadowAlertDialog.reset();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device's decoder: null for what is no image
		bridge.storePicture(notAnImage.getPath());
		awaitEvent("Cannot decode image");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void requestAndLockOrientation() {
		// "sideways" is not a known value, so the sensor landscape set by the call before stays.
		// "none" allows any sensor orientation, and lockOrientation then fixes portrait.
		bridge.requestOrientation("landscape");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		bridge.requestOrientation("sideways");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		bridge.requestOrientation("portrait");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		bridge.requestOrientation("none");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		bridge.lockOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void toastShowsText() {
		bridge.toast("Hello from the ad");
		idle();
		assertEquals("Hello from the ad", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playVideoStartsVideoActivityWhichFinishesAtEnd() {
		// The bridge starts MraidVideoActivity with the clip's URI as its data and fires
		// videoPlay.
		bridge.playVideo("http://ads.example/clip.mp4");
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MraidVideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Uri.parse("http://ads.example/clip.mp4"), intent.getData());
		assertEquals("mraid.fireEvent(\"videoPlay\")", lastEvent());

		// Building the player from that same intent shows it plays the URI in a VideoView, the
		// first child of its content. It finishes itself when playback completes.
		MraidVideoActivity player = Robolectric.buildActivity(MraidVideoActivity.class, intent).setup().get();
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://ads.example/clip.mp4", shadowOf(video).getVideoURIString());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void videoAndCalendarDoNothingWithoutActivity() {
		// AdModel returns no activity for a non-activity context, so with the application context
		// neither call may start anything.
		AdView appAdView = new AdView(activity.getApplicationContext(), null);
		MraidCommandInterface appBridge = (MraidCommandInterface) shadowOf(appAdView.getAdModel().getWebView()).getJavascriptInterface("mraidBridge");
		appBridge.playVideo("http://ads.example/clip.mp4");
		appBridge.createCalendarEvent("{\"description\":\"Launch party\",\"start\":\"2012-05-31T10:30Z\"}");
		idle();
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}

	@Test
	public void createCalendarEventStartsInsertOrNothingForBadEvent() throws Exception {
		// Per InlineCalendar, the description becomes the insert's title and the summary its
		// description.
		bridge.createCalendarEvent("{\"description\":\"Launch party\",\"location\":\"Hall\","
				+ "\"summary\":\"Come along\",\"start\":\"2012-05-31T10:30Z\",\"end\":\"2012-05-31T12:30Z\"}");
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
		assertEquals("Launch party", intent.getStringExtra(CalendarContract.Events.TITLE));
		// 1338460200000 is the start, 2012-05-31T10:30Z, in epoch milliseconds, the same value the
		// DateTimeParser test expects. The end is two hours later, adding 7200000 to give
		// 1338467400000.
		assertEquals(1338460200000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(1338467400000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("mraid.fireEvent(\"calendarEvent\")", lastEvent());

		// Bad JSON and an impossible date each make the insert intent null, so no activity is
		// started.
		bridge.createCalendarEvent("{not json");
		bridge.createCalendarEvent("{\"description\":\"x\",\"start\":\"2012-13-45x\"}");
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void positionsAndSizesInDips() throws Exception {
		// 300 px are 100 dip, and 100 dip convert back to 300 px.
		assertEquals(100, bridge.toDip(300));
		assertEquals(300, bridge.toPixel(100));
		JSONObject current = new JSONObject(bridge.getCurrentPosition());
		// x of 0 and y of 20 come from the ad's place below the 60 px header, divided by three.
		assertEquals(0, current.getInt("x"));
		assertEquals(20, current.getInt("y")); // Robolectric's WebView keeps a size of 0x0
		// Before any expand or resize, the default position equals the current one.
		assertEquals(current.toString(), new JSONObject(bridge.getDefaultPosition()).toString());
		JSONObject screen = new JSONObject(bridge.getScreenSize());
		// The test expects a screen 320 dip wide, and the max size shares that width.
		assertEquals(320, screen.getInt("width"));
		assertEquals(new JSONObject(bridge.getMaxSize()).getInt("width"), screen.getInt("width"));
		assertEquals("2.0", bridge.getVersion());
	}

	@Test
	public void supportsAnswersPerFeature() {
		// With telephony present and external storage mounted, sms, tel, inlineVideo and
		// storePicture are supported, but calendar is not. A name outside Feature, such as
		// hologram, gives false.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(bridge.supports("sms"));
		assertTrue(bridge.supports("tel"));
		assertTrue(bridge.supports("inlineVideo"));
		assertTrue(bridge.supports("storePicture"));
		assertEquals(false, bridge.supports("calendar"));
		assertEquals(false, bridge.supports("hologram"));
		// Turning telephony off makes tel unsupported.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		assertEquals(false, bridge.supports("tel"));
	}
}
