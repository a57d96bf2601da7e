/*
 * Checks the SDK's utility classes under Robolectric: NetworkStatus against the shadow
 * ConnectivityManager's active network, DateTimeParser's ISO 8601 reading and FastIntMap's bounds.
 * It also covers HashUtil's hex digests, ImageDownloader against a local AdServer, UrlUtil's
 * call-to-action properties and ThreadUtil's main-thread test. The tests share no state except the
 * NetworkStatus singleton, which its test resets by reflection first.
 */
package com.braneria.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import adserver.AdServer;

import com.braneria.sdk.core.cta.PropertiesMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
  private final Application context = RuntimeEnvironment.getApplication();

  /**
   * Sets what the shadow ConnectivityManager reports as the active network; null means there is
   * none.
   */
  private void activeNetwork(NetworkInfo info) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(manager).setActiveNetworkInfo(info);
  }

  /**
   * A connected, available NetworkInfo of the given ConnectivityManager type, with subtype 0.
   */
  private static NetworkInfo connected(int type) {
    return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
        NetworkInfo.State.CONNECTED);
  }

  @Test
  public void networkStatusAnswersPerActiveNetwork() throws Exception {
    // the ad's web view may have made the singleton with an earlier test's application
    Field singleton = NetworkStatus.class.getDeclaredField("singleton");
    singleton.setAccessible(true);
    singleton.set(null, null);
    NetworkStatus status = NetworkStatus.getNetworkController(context);

    // The same NetworkStatus object answers after each change, so it must read the active network
    // at each call.
    activeNetwork(connected(ConnectivityManager.TYPE_WIFI));
    assertTrue(status.isConnected());
    assertTrue(status.isWifi());
    assertFalse(status.isCellular());

    activeNetwork(connected(ConnectivityManager.TYPE_MOBILE));
    assertTrue(status.isConnected());
    assertTrue(status.isCellular());
    assertFalse(status.isWifi());

    activeNetwork(null);
    assertFalse(status.isConnected());
    assertFalse(status.isWifi());
    assertFalse(status.isCellular());
  }

  @Test
  public void dateTimeParserReadsIso8601AsUtc() throws Exception {
    DateTimeParser parser = new DateTimeParser();
    // Missing parts default to the start: "2012" is 2012-01-01T00:00Z, or 1325376000000 ms, and
    // "2012-05" is the first of May.
    assertEquals(1325376000000L, parser.parse("2012").getTime());
    assertEquals(1335830400000L, parser.parse("2012-05").getTime());
    assertEquals(1338422400000L, parser.parse("2012-05-31").getTime());
    assertEquals(1338460200000L, parser.parse("2012-05-31T10:30Z").getTime());
    assertEquals(1338460215000L, parser.parse("2012-05-31T10:30:15Z").getTime());
    // An offset is taken away to reach UTC. 10:30+02:00 is 08:30Z, 7200000 ms before
    // 1338460200000, giving 1338453000000. 10:30:15-05:30 is 16:00:15Z, 19800000 ms after
    // 1338460215000, giving 1338480015000.
    assertEquals(1338453000000L, parser.parse("2012-05-31T10:30+02:00").getTime());
    assertEquals(1338480015000L, parser.parse("2012-05-31T10:30:15-05:30").getTime());
  }

  @Test
  public void dateTimeParserRejectsBadDatesAndOffsets() {
    // The bad inputs are month 13 and day 45 with trailing text, and an offset of 25 hours. Each
    // must throw DateTimeParseException itself, not some other exception.
    for (String bad : new String[] {"2012-13-45x", "2012-05-31T10:30+25:00"}) {
      try {
        new DateTimeParser().parse(bad);
        fail(bad);
      } catch (Exception e) {
        assertTrue(bad, e instanceof DateTimeParser.DateTimeParseException);
      }
    }
  }

  @Test
  public void fastIntMapKeepsValuesWithinCapacity() {
    // Capacity 4 allows keys 0 to 3, and a stored value of 0 is still found by get.
    FastIntMap map = new FastIntMap(4);
    map.put(3, 7);
    map.put(0, 0);
    assertTrue(map.contains(3));
    assertFalse(map.contains(1));
    assertEquals(7, map.get(3));
    assertEquals(0, map.get(0));
  }

  @Test
  public void fastIntMapRejectsBadKeysValuesAndCapacity() {
    final FastIntMap map = new FastIntMap(4);
    map.put(1, 1);
    // In order, the cases are: a key equal to the capacity, a negative key, an out-of-range key in
    // contains, a negative value, putting a key already present, and capacity 0. The expected
    // classes line up by index.
    Runnable[] bad = {
        () -> map.put(4, 1), () -> map.get(-1), () -> map.contains(4),
        () -> map.put(2, -1), () -> map.put(1, 2), () -> new FastIntMap(0)};
    Class<?>[] thrown = {
        IllegalArgumentException.class, IllegalArgumentException.class, IllegalArgumentException.class,
        IllegalArgumentException.class, IllegalStateException.class, IllegalStateException.class};
    for (int i = 0; i < bad.length; i++) {
      try {
        bad[i].run();
        fail("case " + i);
      } catch (RuntimeException e) {
        // getClass is compared exactly, so a subclass of the expected exception would fail.
        assertEquals("case " + i, thrown[i], e.getClass());
      }
    }
  }

  @Test
  public void hashUtilGivesHexDigests() {
    // These are the standard MD5 and SHA-1 digests of "abc" in lowercase hex, and null hashes like
    // the empty string.
    assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hashMd5("abc"));
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtil.hashSha1("abc"));
    assertEquals(HashUtil.hashMd5(""), HashUtil.hashMd5(null));
  }

  /**
   * Records which callback ran, its value and its thread, and opens the latch on either callback
   * so download can wait.
   */
  static class Listener implements ImageDownloader.ImageDownloadListener {
    final CountDownLatch done = new CountDownLatch(1);
    String fileName;
    Exception failure;
    Thread thread;

    public void onSuccess(String localUri) {
      fileName = localUri;
      thread = Thread.currentThread();
      done.countDown();
    }

    public void onFailure(Exception ex) {
      failure = ex;
      thread = Thread.currentThread();
      done.countDown();
    }
  }

  /**
   * Starts a download, waits up to ten seconds for either callback, and requires that it ran off
   * the main thread.
   */
  private Listener download(String url) throws Exception {
    ImageDownloader downloader = new ImageDownloader(context);
    Listener listener = new Listener();
    downloader.addDownloadListener(listener);
    downloader.execute(url);
    assertTrue(listener.done.await(10, TimeUnit.SECONDS));
    assertNotSame(Looper.getMainLooper().getThread(), listener.thread);
    return listener;
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // Robolectric decodes image files only with native graphics
  public void imageDownloaderSavesToGalleryOffTheMainThread() throws Exception {
    // Serves the files under stubs/adserver. start(0) picks a free port and returns it.
    AdServer server = new AdServer(Paths.get("stubs/adserver"));
    int port = server.start(0);
    try {
      Listener listener = download("http://127.0.0.1:" + port + "/api/icons/placeholder.png");
      assertEquals(null, listener.failure);
      // The listener gets the bare file name, and the first broadcast sent is
      // ACTION_MEDIA_MOUNTED.
      assertEquals("placeholder.png", listener.fileName);
      Intent scan = shadowOf(context).getBroadcastIntents().get(0);
      assertEquals(Intent.ACTION_MEDIA_MOUNTED, scan.getAction());
    } finally {
      server.stop();
    }
  }

  @Test
  public void imageDownloaderReportsFailure() throws Exception {
    // Port 1 refuses the connection, so onFailure runs and no file name is set.
    Listener listener = download("http://127.0.0.1:1/none.png");
    assertTrue(listener.failure != null);
    assertEquals(null, listener.fileName);
  }

  @Test
  public void urlUtilParsesCallToActionProperties() {
    // Pairs split at '|' and each pair at its first ':', trimmed, so the url keeps its own colon.
    // Text without the cta: form gives an empty map.
    PropertiesMap props = UrlUtil.parseProperties("cta:{name: Foo | url: http://x.example/a}");
    assertEquals(2, props.size());
    assertEquals("Foo", props.get("name"));
    assertEquals("http://x.example/a", props.get("url"));
    assertTrue(UrlUtil.parseProperties("http://x.example/a").isEmpty());
  }

  @Test
  public void threadUtilTellsTheUiThread() throws Exception {
    // The test itself runs on the main looper's thread, so isUiThread is true here.
    assertTrue(ThreadUtil.isUiThread());
    assertTrue(ThreadUtil.getCurrentThreadSignature().startsWith(Thread.currentThread().getName() + ", id="));
    // A one-element array carries the other thread's answer out of the lambda, and join makes the
    // write visible before the check. It starts true so that a thread that never wrote would fail.
    final boolean[] onOther = {true};
    Thread other = new Thread(() -> onOther[0] = ThreadUtil.isUiThread());
    other.start();
    other.join();
    assertFalse(onOther[0]);
  }
}
