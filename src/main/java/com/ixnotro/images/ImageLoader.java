/*
 * DisplayImage records which url each ImageView should show, and sets a cached bitmap at once if
 * there is one. Otherwise it sets a placeholder and downloads and decodes the image on a pool of
 * three threads. A loaded bitmap is cached by url and posted to the main thread, where it is set
 * only if the view still wants that url.
 */
package com.ixnotro.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.ixnotro.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows app icons: a placeholder at once, then the icon, loaded off the main thread and kept in memory.
 */
public class ImageLoader {

	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// the url each view is to show, since list rows are reused
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler;

	public ImageLoader(Context context) {
		// The Handler runs on the context's main looper, so the posted code may touch the views.
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// This is recorded before the cache check, so a reused row that now shows a cached image
		// also stops an older download from replacing it.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.adc_stub);
		executor.submit(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					// When the stream does not decode, the placeholder stays in place and nothing
					// is cached.
					if(loaded == null) {
						return;
					}
					// Two downloads of the same url at once both store a bitmap, and the later one
					// stays in the cache.
					memoryCache.put(url, loaded);
					handler.post(new Runnable() {
						public void run() {
							// This check runs on the main thread against the view's latest url, so
							// a row reused for another app keeps its new image.
							if(url.equals(imageViews.get(imageView))) {
								imageView.setImageBitmap(loaded);
							}
						}
					});
				} catch(Exception e) { }
			}
		});
	}
}
