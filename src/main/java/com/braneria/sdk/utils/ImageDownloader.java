/*
 * Downloads an image from a URL on a background thread, saves it to the device's image gallery and
 * reports the result to registered listeners. Each execute call starts a new thread running Task,
 * which opens the connection, names the file after the URL's last path segment and calls
 * writeToFile. writeToFile copies the stream into app-private storage, inserts that file into
 * MediaStore and then deletes the private copy. Listeners are called on the download thread, not
 * the UI thread, with either the file name or the exception.
 */
package com.braneria.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ImageDownloader {

  private static final String DEFAULT_FILE_NAME = "gsImage.bin";
  private static final int BUFFER_SIZE = 512;

  private Context appContext;
  private List<ImageDownloadListener> listeners;

  public ImageDownloader(Context context) {
    this.appContext = context.getApplicationContext();
    this.listeners = new ArrayList<ImageDownloadListener>();
  }

  public interface ImageDownloadListener {
    void onSuccess(String localUri);
    void onFailure(Exception ex);
  }

  public void addDownloadListener(ImageDownloadListener listener) {
    listeners.add(listener);
  }

  public final void execute(String uri) {
    new Thread(new Task(this, uri)).start();
  }

  final boolean isRunningOnUiThread() {
    return Thread.currentThread() == Looper.getMainLooper().getThread();
  }

  /**
   * The private copy must be fully written and closed before insertImage reads it by path; it is
   * deleted once saveImageToGallery returns normally, even if nothing was inserted.
   */
  final void writeToFile(String fileName, InputStream in) throws Exception {
    // write to internal
    File file = new File (appContext.getFilesDir(), fileName);
    BufferedInputStream bis = new BufferedInputStream(in);
    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);
    copyStream(bis, bos);
    bis.close();
    bos.close();

    // move to external
    saveImageToGallery(fileName, file.getPath());
    file.delete();
  }

  // save image file to a public folder
  private void saveImageToGallery(String fileName, String path) throws FileNotFoundException {
    // Insert the downloaded file through the content resolver so the gallery
    // will know about this new file.
    final String mediaURL = MediaStore.Images.Media.insertImage(
        appContext.getContentResolver(),
        path,
        fileName, "");
    // insertImage returns null when it cannot store the image, so the media-mounted broadcast is
    // sent only after a successful insert.
    if (mediaURL != null) {
      // Notify that a file in the content service's path has changed / is added
      appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
          Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }
  }

  private void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[BUFFER_SIZE];
    int length = 0;
    while (true) {
      length = in.read(buffer, 0, buffer.length);
      // read returns -1 at end of stream; a zero-length read writes nothing and loops again.
      if (length < 0) break;
      out.write(buffer, 0, length);
    }
  }

  /**
   * Takes the text after the last '/', which is empty for a URL ending in '/'; the default name is
   * used only when the string has no '/' at all.
   */
  final String getFileName(URL url, String defaultFileName) {
    String result = defaultFileName;
    String urlString = url.toString();
    int off = urlString.lastIndexOf('/');
    if (off >= 0) {
      result = urlString.substring(off + 1);
    }
    return result;
  }

  final void fireFailure(Exception ex) {
    for (ImageDownloadListener listener : listeners) {
      listener.onFailure(ex);
    }
  }

  final void fireSuccess(String fileName) {
    for (ImageDownloadListener listener : listeners) {
      listener.onSuccess(fileName);
    }
  }

  static class Task implements Runnable {

    final ImageDownloader downloader;
    String networkUri;

    public Task(ImageDownloader downloader, String networkUri) {
      this.downloader = downloader;
      this.networkUri = networkUri;
    }

    @Override
    public void run() {
      assert !downloader.isRunningOnUiThread();
      try {
        URL url = new URL(networkUri);
        URLConnection conn = url.openConnection();
        conn.setUseCaches(false);
        conn.getContentLength();

        String fileName = downloader.getFileName(url, DEFAULT_FILE_NAME);
        downloader.writeToFile(fileName, conn.getInputStream());
        // Listeners get the derived file name, not the gallery URI that insertImage produced.
        downloader.fireSuccess(fileName);
      } catch (Exception ex) {
        downloader.fireFailure(ex);
      }
    }
  }
}
