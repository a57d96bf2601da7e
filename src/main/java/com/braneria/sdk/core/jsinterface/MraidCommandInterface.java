/*
 * Bridges MRAID 2.0 JavaScript calls from an ad WebView to native Android actions: expanding,
 * resizing and collapsing the ad, saving pictures, playing video, adding calendar events,
 * requesting orientation and answering size queries. Expand, resize and close post their work to
 * the UI thread through UiThreadHandler. There, a state field (DEFAULT, RESIZED, EXPANDED) decides
 * which undo step runs before a new layout is built. Expand and resize both rearrange the
 * activity's content view: they pull the WebView out of its container and leave an empty
 * FrameLayout in its slot. They also remember the container, the index and any displaced view, so
 * the matching undo method can put everything back. Geometry is read in pixels and converted to dp
 * with the device density before it is returned to JavaScript.
 */
package com.braneria.sdk.core.jsinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.AdView;
import com.braneria.sdk.core.AdWebView;
import com.braneria.sdk.core.DeviceInfo;
import com.braneria.sdk.core.Log;
import com.braneria.sdk.core.UiThreadHandler;
import com.braneria.sdk.core.mraid.AdDimension;
import com.braneria.sdk.core.mraid.AdPosition;
import com.braneria.sdk.core.mraid.JsResizeProperty;
import com.braneria.sdk.utils.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Keeps the expand and resize bookkeeping for one ad; each instance is bound to one AdModel, whose
 * WebView, contexts and event callbacks it uses.
 */
public class MraidCommandInterface {
	/**
	 * Empty FrameLayout that doExpand puts in the WebView's old slot inside webViewParent, sized
	 * like the WebView, so the surrounding layout keeps its shape while the ad is expanded.
	 */
	private FrameLayout placeHolder;
	/**
	 * Pixel position and size of the WebView before any expand or resize, filled once by
	 * lazyInitAdPosition; undoResize and undoExpand use its width and height to restore the
	 * WebView.
	 */
	AdPosition adDefaultPosition;
	/**
	 * Tells expand, resize and close which undo method to call first; it is changed only inside
	 * runnables posted to the UI thread.
	 */
	MraidAdState adState = MraidAdState.DEFAULT;
	private boolean orientationLocked;
	/**
	 * Activity layout displaced by doExpand; undoExpand adds it back with rootViewLayoutParams and
	 * then clears it.
	 */
	private View rootView;

	private ViewGroup.LayoutParams rootViewLayoutParams;

	/**
	 * A model used for MRAID
	 */
	AdModel adModel;

	/**
	 * Container the WebView was taken from during expand; undoExpand does nothing while this is
	 * null and resets it afterwards.
	 */
	private AdView webViewParent;
	/**
	 * Child index of the WebView in webViewParent, so undoExpand reinserts it at the same position
	 * among its siblings.
	 */
	private int placeholderViewIndex;

	public MraidCommandInterface(final AdModel adModel) {
		this.adModel = adModel;
	}

	/**
	 * Sums getLeft() up the parent chain until the parent is the root view, giving the x offset
	 * within the window; a WebView at left 10 inside a container at left 20 under the root yields
	 * 30.
	 */
	private int getLeftMargin(View view) {
		if (view.getParent() == view.getRootView()) {
			return view.getLeft();
		} else {
			return view.getLeft() + getLeftMargin((View) view.getParent());
		}
	}

	/**
	 * Same walk as getLeftMargin on the vertical axis; the result still includes any title and
	 * status bar area, which callers subtract when not fullscreen.
	 */
	private int getTopMargin(View view) {
		if (view.getParent() == view.getRootView()) {
			return view.getTop();
		} else {
			return view.getTop() + getTopMargin((View) view.getParent());
		}
	}

	/**
	 * Suffixes tested against a lower-cased file name, so a name such as PHOTO.JPG matches.
	 */
	final private String[] IMAGE_EXTENSIONS = {"jpg", "png", "gif", "jpeg"};

	/**
	 * Copies in 512-byte chunks until read returns -1; an IOException is rethrown unchecked with
	 * only its message, and neither stream is closed here.
	 */
	private void copyStream(InputStream is, OutputStream os) {
		final int buffer_size = 512;
		byte[] bytes=new byte[buffer_size];
		for(;;){
			try {
				int count=is.read(bytes, 0, buffer_size);
				if(count==-1) {
					break;
				}
				os.write(bytes, 0, count);
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage());
			}
		}
	}

	/**
	 * Treats the uri as a file path: true only when a file exists there and its name ends in one
	 * of IMAGE_EXTENSIONS; any other uri takes the URL branch in storePicture.
	 */
	final boolean isLocalImageFile(String uri) {
		File f = new File(uri);
		if (f.exists()) {
			String lower = f.getName().toLowerCase();
			for (String extension : IMAGE_EXTENSIONS) {
				if (lower.endsWith(extension))
					return true;
			}
		}
		return false;
	}

	@JavascriptInterface
	public void storePicture(final String uri) {
		// Decoding and any download run on a new thread so the JavaScript bridge call returns at
		// once; the dialog is then handed to the UI thread by saveOrCancel.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap;
					if (isLocalImageFile(uri))
						bitmap = BitmapFactory.decodeFile(uri);
					else {
						// Non-local URIs are fetched with URL.openStream; the finally block closes
						// the stream even when decoding throws.
						InputStream stream = new URL(uri).openStream();
						try {
							bitmap = BitmapFactory.decodeStream(stream);
						} finally {
							stream.close();
						}
					}
					// The BitmapFactory decode methods return null for undecodable data, so this
					// turns that case into an exception that the catch reports to the ad as an
					// MRAID error.
					if (bitmap == null)
						throw new IOException("Cannot decode image");
					saveOrCancel(uri, bitmap);
				} catch (Exception e) {
					adModel.fireMraidError(e.getMessage(), "storePicture");
					Log.e("MRAID-2.0: storePicture("+uri+") failed due to exception: " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Asks the user on the UI thread before saving; when there is no activity context, no dialog
	 * is shown and no event is fired.
	 */
	final void saveOrCancel(final String uri, final Bitmap bitmap) {
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				final Context activityContext = adModel.getActivityContext();
				if (activityContext != null) {
					TextView textView = new TextView(activityContext);
					SpannableString text = new SpannableString("Do you want to save the following image " + uri + " to your gallery?");
					// Linkify turns the URL in the prompt into a link, and LinkMovementMethod lets
					// the TextView respond to taps on it.
					Linkify.addLinks(text, Linkify.WEB_URLS);
					textView.setText(text);
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
					builder.setView(textView);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// insertImage returns null when the store fails; only a non-null
							// result triggers the media scan broadcast and the image-saved event,
							// while the bitmap is recycled in both cases.
							String url = MediaStore.Images.Media.insertImage(adModel.getApplicationContext().getContentResolver(), bitmap, "noname", "noname");
							if (url != null) {
								activityContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
								adModel.fireImageSaved();
							}
							bitmap.recycle();
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining frees the bitmap and reports the cancel to the ad as an
							// MRAID error for storePicture.
							bitmap.recycle();
							adModel.fireMraidError("User cancelled store picture", "storePicture");
						}
					});
					builder.create().show();
				}
			}
		});
	}

	// ///////////////////////////////////////////////////////////////////////
	// Expand Commands
	// /////////////////////////////////////////////////////////////////////

	private FrameLayout resizePlaceHolder;
	/**
	 * Placeholder left at webViewIndex in webViewContainer while the ad is resized; undoResize
	 * removes it and sets it back to null.
	 */
	public FrameLayout webViewPlaceHolder;
	private int webViewIndex;
	/**
	 * First child of android.R.id.content, moved under resizePlaceHolder during a resize so the ad
	 * can be drawn above it.
	 */
	private ViewGroup mainContentView;
	private ViewGroup webViewContainer;

	/**
	 * Builds the resize layer: the activity content moves into resizePlaceHolder, a same-size
	 * placeholder takes the WebView's slot, and the WebView is added on top of the content at its
	 * current offset. The fields set here are the ones undoResize reads, so this must run before
	 * doResize and before any undoResize.
	 */
	final void wrapAdViewWithFrameLayout() {
		AdWebView webView = adModel.getWebView();
		ViewGroup mainContentContainer = (ViewGroup) webView.getRootView().findViewById(android.R.id.content);
		mainContentView = (ViewGroup) mainContentContainer.getChildAt(0);
		webViewContainer = (ViewGroup) webView.getParent();
		for (int i = 0, size = webViewContainer.getChildCount(); i < size; i++) {
			if (webViewContainer.getChildAt(i) == webView) {
				webViewIndex = i;
				break;
			}
		}

		// Do stuff to get the position
		DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
		Activity activity = (Activity) adModel.getActivityContext();
		int currentTop = getTopMargin(webView);
		int currentLeft = getLeftMargin(webView);
		// Margins are counted from the window top; outside fullscreen the title and status bar
		// height is removed so the offset lines up inside the content area.
		if (!deviceInfo.isCurrentlyFullscreen(activity)) {
			currentTop -= deviceInfo.getTitleAndStatusBarHeight(activity);
		}

		// Both views are detached first because a view that still has a parent cannot be added to
		// resizePlaceHolder.
		mainContentContainer.removeView(mainContentView);
		webViewContainer.removeView(webView);
		webViewPlaceHolder = new FrameLayout(webView.getContext());
		webViewContainer.addView(webViewPlaceHolder, webViewIndex, new FrameLayout.LayoutParams(webView.getWidth(), webView.getHeight()));
		resizePlaceHolder = new FrameLayout(webView.getContext());
		resizePlaceHolder.addView(mainContentView);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(webView.getWidth(), webView.getHeight());
		params.leftMargin = currentLeft;
		params.topMargin = currentTop;
		resizePlaceHolder.addView(webView, params);
		webView.startAnimation(createFadeInAnimation());
		// Added after the content view was removed, so the layer takes the content's place in
		// android.R.id.content.
		mainContentContainer.addView(resizePlaceHolder);
		mainContentContainer.requestLayout();
		mainContentContainer.invalidate();
	}

	/**
	 * Converts pixels to dp as value * 160 / densityDpi, floored; at 480 dpi, 300 px gives 100.
	 */
	public int toDip(int value) {
		DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
		DisplayMetrics metrics = deviceInfo.getUpdatedDisplayMetrics();
		float factor = metrics.densityDpi;
		return (int) Math.floor(value * DisplayMetrics.DENSITY_DEFAULT / factor);
	}

	/**
	 * Inverse of toDip, value * densityDpi / 160 floored; at 480 dpi, 100 dp gives 300 px.
	 */
	public int toPixel(int value) {
		DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
		return (int) Math.floor(value * deviceInfo.getUpdatedDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}



	// ///////////////////////////////////////////////////////////////////////
	// Controller Commands
	// /////////////////////////////////////////////////////////////////////

	@JavascriptInterface
	public void expand() {
		// Passing null makes the worker use a -1 by -1 dimension, which means fill the parent.
		expand(null);
	}

	@JavascriptInterface
	public void expand(final String dimensionString) {
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The default position has to be captured before the WebView is moved, because
					// later margin reads would see the expanded or resized layout.
					lazyInitAdPosition();
					// A second expand while already expanded does nothing.
					if (adState != MraidAdState.EXPANDED) {
						// expand the ad and update adState
						if (adState == MraidAdState.RESIZED) {
							// The resize layer is removed first so doExpand finds the WebView in
							// its original container.
							undoResize();
						}
						if (dimensionString != null) {
							AdDimension.Parser dimensionParser = new AdDimension.Parser();
							AdDimension dimension = dimensionParser.parse(new JSONObject(dimensionString));
							doExpand(dimension);
						} else {
							// -1 fails the positive-size test in getCorrectExpandDimension, so
							// both sides become FILL_PARENT.
							doExpand(new AdDimension(-1, -1));
						}
						// State and the model flag are set after doExpand returns; close uses the
						// model flag to choose undoExpand.
						adState = MraidAdState.EXPANDED;
						adModel.setExpanded(true);
					}
				} catch (Exception e) {
					// Bad JSON or layout errors are reported back to the ad under the command name
					// expand instead of reaching the bridge.
					adModel.fireMraidError(e.getMessage(), "expand");
					Log.e("MRAID-2.0: expanded ad failed " + e.getMessage());
				}
			}
		});
	}

	@JavascriptInterface
	public void close() {
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				// The model's expanded flag, not adState, selects the expand branch; after either
				// undo the state returns to DEFAULT.
				if (adModel.isExpanded()) {
					undoExpand();
				} else if (adState == MraidAdState.RESIZED) {
					undoResize();
				}
				adState = MraidAdState.DEFAULT;
			}
		});
	}

	@JavascriptInterface
	public void lockOrientation() {
		// Pins the activity to the orientation DeviceInfo reports as current; this runs on the
		// calling thread without posting.
		DeviceInfo deviceInfoController = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
		Activity activityContext = (Activity) adModel.getActivityContext();
		if (activityContext != null) {
			activityContext.setRequestedOrientation(deviceInfoController.getScreenOrientation(activityContext));
		}
	}

	@JavascriptInterface
	public void requestOrientation(String orientation) {
		// Only the three MRAID values are acted on, compared case-sensitively; none maps to
		// sensor-driven rotation, which releases the lock.
		if (orientation.equals("portrait") || orientation.equals("landscape") || orientation.equals("none")) {
			Activity activityContext = (Activity) adModel.getActivityContext();
			if (activityContext != null) {
				if (orientation.equals("portrait")) {
					activityContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else if (orientation.equals("landscape")) {
					activityContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
				} else {
					activityContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}
		}
	}

	@JavascriptInterface
	public void collapse() {
		close();
	}

	@JavascriptInterface
	public void resize(final String dimensionString) {
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					lazyInitAdPosition();

					// The requested dimension comes from the argument, while width, height and
					// offsets come from the ad's stored resize property attribute.
					final AdDimension dimension = new AdDimension.Parser().parse(new JSONObject(dimensionString));
					JsResizeProperty currentResizeProperty;
					try {
						// If the attribute is missing or not valid JSON, parsing throws and a
						// property with zero offsets and the requested size is used instead.
						currentResizeProperty = new JsResizeProperty.Parser().parse(new JSONObject(adModel.getAttribute(JsResizeProperty.JS_ATTRIBUTE_NAME)));
					} catch (Exception e) {
						// Does not have a resize property. We should still resize, but do it in default position.
						currentResizeProperty = new JsResizeProperty(0, 0, dimension.getWidth(), dimension.getHeight());
					}

					// Constraint resize
					DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
					float density = deviceInfo.getDensity();
					// The property is in dp and is scaled up to pixels to compare with the usable
					// screen; at density 3 a 400 dp width is 1200 px, and with a 1080 px maximum
					// the width becomes floor(1080/3) = 360 dp with the x offset reset to 0.
					int width = (int) Math.ceil(currentResizeProperty.getWidth() * density);
					int height = (int) Math.ceil(currentResizeProperty.getHeight() * density);
					AdDimension maxSize = getMaxSizeHelper();
					if (width > maxSize.getWidth()) {
						currentResizeProperty.setWidth((int) Math.floor(maxSize.getWidth() / density));
						currentResizeProperty.setOffsetX(0);
					}
					if (height > maxSize.getHeight()) {
						currentResizeProperty.setHeight((int) Math.floor(maxSize.getHeight() / density));
						currentResizeProperty.setOffsetY(0);
					}

					AdPosition adResizePosition = currentResizeProperty.getAdPosition(dimension);
					// Undo expand/resize state
					if (adState == MraidAdState.EXPANDED) {
						undoExpand();
					} else if (adState == MraidAdState.RESIZED) {
						undoResize();
					}

					// Adjustment
					if (adResizePosition.getX() < 0) {
						adResizePosition.setX(0);
					}
					if (adResizePosition.getY() < 0) {
						adResizePosition.setY(0);
					}

					// Construct ad resize position
					wrapAdViewWithFrameLayout();
					doResize(adResizePosition, currentResizeProperty);

					adState = MraidAdState.RESIZED;
					// The event carries the clamped pixel position, without the property offsets.
					adModel.fireAdResize(adResizePosition);
				} catch (Exception e) {
					adModel.fireMraidError(e.getMessage(), "resize");
					Log.e("MRAID-2.0: resized ad failed " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Reverses wrapAdViewWithFrameLayout: the layer is detached, the WebView returns to
	 * webViewIndex at its default size, and the content view is re-added filling its parent. Off
	 * the UI thread it does nothing and fires no collapse.
	 */
	final void undoResize() {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			WebView webView = adModel.getWebView();
			ViewGroup activityViewGroup = (ViewGroup) webView.getRootView().findViewById(android.R.id.content);
			activityViewGroup.removeView(resizePlaceHolder);
			resizePlaceHolder.removeView(webView);
			resizePlaceHolder.removeView(mainContentView);
			webViewContainer.removeView(webViewPlaceHolder);
			// The restored size comes from adDefaultPosition, which lazyInitAdPosition captured
			// before the WebView was first moved.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(adDefaultPosition.getWidth(), adDefaultPosition.getHeight());
			webViewContainer.addView(webView, webViewIndex, layoutParam);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			activityViewGroup.addView(mainContentView, layoutParams);
			activityViewGroup.requestLayout();
			activityViewGroup.invalidate();
			// Clearing both placeholders ends the resize bookkeeping.
			resizePlaceHolder = null;
			webViewPlaceHolder = null;
			adModel.fireAdCollapse();
		}
	}

	/**
	 * Reverses doExpand: the expanded WebView is removed from the content view, the placeholder is
	 * swapped back for the WebView at its old index and default size, and the saved root view
	 * returns with its original layout params.
	 */
	final void undoExpand() {
		if (Looper.getMainLooper().getThread() == Thread.currentThread() && webViewParent != null) {
			AdWebView webView = adModel.getWebView();
			ViewGroup activityViewGroup = (ViewGroup) webView.getRootView().findViewById(android.R.id.content);
			// Child 0 is the WebView, because doExpand inserted it at index 0.
			activityViewGroup.removeViewAt(0);
			webViewParent.removeView(placeHolder);
			webViewParent.addView(webView, placeholderViewIndex, new ViewGroup.LayoutParams(adDefaultPosition.getWidth(), adDefaultPosition.getHeight()));
			activityViewGroup.addView(rootView, rootViewLayoutParams);
			// Reset fields
			rootView = null;
			webViewParent = null;
			adModel.setExpanded(false);
			adModel.fireAdCollapse();
		}
	}

	/**
	 * Sizes and places the WebView inside resizePlaceHolder with dp values floored to pixels; at
	 * density 2, a 320 by 50 property with offset 10,0 at position 0,100 gives a 640 by 100 view
	 * at left 20, top 100.
	 */
	final void doResize(AdPosition adResizePosition, JsResizeProperty resizeProperty) {
		if (ThreadUtil.isUiThread()) {
			AdWebView webView = adModel.getWebView();
			FrameLayout webViewParent = (FrameLayout) webView.getParent();
			// Construct resize dimension
			DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
			float density = deviceInfo.getDensity();

			// Construct offsets
			int pixelOffsetX = (int) Math.floor(resizeProperty.getOffsetX() * density);
			int pixelOffsetY = (int) Math.floor(resizeProperty.getOffsetY() * density);

			// Construct layout
			int resizeWidth = (int) Math.floor(resizeProperty.getWidth() * density);
			int resizeHeight = (int) Math.floor(resizeProperty.getHeight() * density);
			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(resizeWidth, resizeHeight);
			layoutParams.leftMargin = pixelOffsetX + adResizePosition.getX();
			layoutParams.topMargin = pixelOffsetY + adResizePosition.getY();
			
			// Removing and re-adding with new params replaces the params set by
			// wrapAdViewWithFrameLayout.
			webViewParent.removeView(webView);
			webViewParent.addView(webView, layoutParams);
			webView.setAnimation(createFadeInAnimation());
			webViewParent.requestLayout();
			webViewParent.invalidate();
		}
	}

	/*
	 * Expands this ad to the given dimension by replacing the activity's root
	 * view with the ad's WebView.
	 */
	final void doExpand(AdDimension dimension) {
		// only runs on the UI thread
		if (ThreadUtil.isUiThread()) {
			AdWebView webView = adModel.getWebView();
			ViewGroup activityViewGroup = (ViewGroup) webView.getRootView().findViewById(android.R.id.content);
			// Child 0 of android.R.id.content is the activity's layout; it and its params are
			// saved so undoExpand can restore them.
			rootView = activityViewGroup.getChildAt(0);
			rootViewLayoutParams = rootView.getLayoutParams();
			webViewParent = (AdView) webView.getParent();
			// No container exists for this ad! Do nothing
			if (webViewParent == null) {
				rootView = null;
				webViewParent = null;
				return;
			}
			placeHolder = new FrameLayout(webView.getContext());
			// The WebView's index is found so the placeholder takes its exact slot and the
			// siblings keep their order.
			for (int i = 0, length = webViewParent.getChildCount(); i < length; i++) {
				if (webViewParent.getChildAt(i) == webView) {
					placeholderViewIndex = i;
					break;
				}
			}
			// The placeholder is inserted before the WebView is removed, so it takes the WebView's
			// index and pushes the WebView to the next one until removal.
			webViewParent.addView(placeHolder, placeholderViewIndex, new ViewGroup.LayoutParams(webView.getWidth(), webView.getHeight()));

			dimension = getCorrectExpandDimension(dimension);

			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(dimension.getWidth(), dimension.getHeight());
			// The animation is built from the root view's size while that view is still attached.
			AnimationSet animationSet = createTranslateScaleAnimation(rootView);
			activityViewGroup.removeViewAt(0);
			webViewParent.removeView(webView);
			// The WebView replaces the activity layout as child 0 of the content view.
			activityViewGroup.addView(webView, 0, layoutParam);
			webView.startAnimation(animationSet);
			adModel.fireAdExpansion();
		}
	}

	/*
	 * Returns the correct dimension for expanding the ad
	 */
	private AdDimension getCorrectExpandDimension(AdDimension desiredSize) {
		// Convert the dimension into int pixels for calculation
		DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
		float density = deviceInfo.getDensity();
		// The request is in dp, rounded up to pixels, and each side is checked separately against
		// the usable screen.
		int dimWidthPixel = (int) Math.ceil(desiredSize.getWidth() * density);
		int dimHeightPixel = (int) Math.ceil(desiredSize.getHeight() * density);
		AdDimension maxSizeForExpanding = getMaxSizeHelper();
		// Use the desired size unless it is missing or out of bounds, in which case fill the parent
		int pickedWidthPixel = desiredSize.getWidth() <= 0 || dimWidthPixel > maxSizeForExpanding.getWidth() ? ViewGroup.LayoutParams.FILL_PARENT : dimWidthPixel;
		int pickedHeightPixel = desiredSize.getHeight() <= 0 || dimHeightPixel > maxSizeForExpanding.getHeight() ? ViewGroup.LayoutParams.FILL_PARENT : dimHeightPixel;

		return new AdDimension(pickedWidthPixel, pickedHeightPixel);
	}

	/*
	 * Creates an animation set with both translate and scaling animation
	 */
	private AnimationSet createTranslateScaleAnimation(View animateCanvas) {
		// Translate animation
		Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, animateCanvas.getWidth() / 2, Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, animateCanvas.getHeight() / 2, Animation.ABSOLUTE, 0);
		// The view starts at half the root view's width and height and moves to 0 while scaling
		// from 0 to 1 over 500 ms, so the ad grows in toward its final place.
		translateAnimation.setDuration(500);
		// Scale animation
		Animation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);
		scaleAnimation.setDuration(500);
		scaleAnimation.setFillBefore(false);
		// Create animation set
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		return animationSet;
	}

	/*
	 * Creates a fade-in animation set
	 */
	private AnimationSet createFadeInAnimation() {
		// Fades from transparent to opaque over 3000 ms, slowing toward the end.
		Animation fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		fadeInAnimation.setDuration(3000);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(fadeInAnimation);
		return animationSet;
	}

	@JavascriptInterface
	public void toast(final String toastMessage) {
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				Context activityContext = adModel.getActivityContext();
				// No toast is shown without an activity context.
				if (activityContext != null) {
					Toast toast = Toast.makeText(activityContext, toastMessage, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
	}

	// ///////////////////////////////////////////////////////////////////////
	// Placement Commands
	// /////////////////////////////////////////////////////////////////////

	@JavascriptInterface
	public void playVideo(final String url) {
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				Context context = adModel.getActivityContext();
				if (context != null) {
					Uri uri = Uri.parse(url);
					// The URL is handed to MraidVideoActivity as the intent data; the play event
					// fires just before the activity starts.
					Intent intent = new Intent(context, MraidVideoActivity.class);
					intent.setData(uri);
					intent.setAction(Intent.ACTION_VIEW);
					adModel.fireVideoPlay();
					context.startActivity(intent);
				}
			}
		});
	}

	@JavascriptInterface
	public void createCalendarEvent(final String data) {
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent calendarIntent = InlineCalendar.populateIntent(data);
				Context context = adModel.getActivityContext();
				// Nothing is started and no event is fired when the intent or the context is null.
				if (calendarIntent != null && context != null) {
					context.startActivity(calendarIntent);
					adModel.fireCalendarEvent();
				}
			}
		});
	}

	// ///////////////////////////////////////////////////////////////////////
	// Position and Dimension Commands
	// /////////////////////////////////////////////////////////////////////

	private AdPosition getScaledPosition(AdPosition position) {
		DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
		float density = deviceInfo.getDensity();
		// Divides pixel values by density and rounds up; at density 3, x of 100 px becomes
		// ceil(33.3) = 34 dp.
		int x = (int) Math.ceil(position.getX() / density);
		int y = (int) Math.ceil(position.getY() / density);
		int w = (int) Math.ceil(position.getWidth() / density);
		int h = (int) Math.ceil(position.getHeight() / density);
		return new AdPosition(x, y, w, h);
	}

	private AdDimension getScaledDimension(AdDimension dimension) {
		DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
		float density = deviceInfo.getDensity();
		// Same round-up conversion as getScaledPosition, for width and height only.
		int w = (int) Math.ceil(dimension.getWidth() / density);
		int h = (int) Math.ceil(dimension.getHeight() / density);
		return new AdDimension(w, h);
	}

	/**
	 * Reads the WebView's live pixel position in the content area; any exception, such as a failed
	 * Activity cast, falls back to 0,0 with the current size.
	 */
	final AdPosition getCurrentAdPosition() {
		AdWebView webView = adModel.getWebView();
		DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(webView.getContext());
		AdPosition currentPosition;
		try {
			int x = getLeftMargin(webView);
			int y = 0;
			if (deviceInfo.isCurrentlyFullscreen((Activity) adModel.getActivityContext())) {
				y = getTopMargin(webView);
			} else {
				y = getTopMargin(webView) - deviceInfo.getTitleAndStatusBarHeight((Activity) adModel.getActivityContext());
			}
			currentPosition = new AdPosition(x, y, webView.getWidth(), webView.getHeight());
		} catch (Exception e) {
			currentPosition = new AdPosition(0, 0, webView.getWidth(), webView.getHeight());
		}
		return currentPosition;
	}

	/**
	 * Captures the default position only once, with the same margin math as getCurrentAdPosition;
	 * later calls keep the first value.
	 */
	final void lazyInitAdPosition() {
		AdWebView webView = adModel.getWebView();
		if (adDefaultPosition == null) {
			try {
				DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
				int x = getLeftMargin(webView);
				int y = 0;
				if (deviceInfo.isCurrentlyFullscreen((Activity) adModel.getActivityContext())) {
					y = getTopMargin(webView);
				} else {
					y = getTopMargin(webView) - deviceInfo.getTitleAndStatusBarHeight((Activity) adModel.getActivityContext());
				}
				adDefaultPosition = new AdPosition(x, y, webView.getWidth(), webView.getHeight());
			} catch (Exception e) {
				adDefaultPosition = new AdPosition(0, 0, webView.getWidth(), webView.getHeight());
			}
		}
	}

	/**
	 * Returns the live position in dp as a JSON string built from the AdPosition map.
	 */
	@JavascriptInterface
	synchronized public String getCurrentPosition() {
		AdPosition currentAdPosition = getCurrentAdPosition();
		JSONObject json = new JSONObject(getScaledPosition(currentAdPosition).toMap());
		return json.toString();
	}

	/**
	 * Reports the first captured position, so it shows the original layout even while the ad is
	 * expanded or resized.
	 */
	@JavascriptInterface
	synchronized public String getDefaultPosition() {
		lazyInitAdPosition();
		JSONObject json = new JSONObject(getScaledPosition(adDefaultPosition).toMap());
		return json.toString();
	}

	/**
	 * Usable screen in pixels: the whole screen when fullscreen, otherwise the height minus the
	 * title and status bars; if those checks throw, the whole screen size is used.
	 */
	private AdDimension getMaxSizeHelper() {
		AdDimension maxSize;
		int width;
		int height;
		DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
		try {
			if (deviceInfo.isCurrentlyFullscreen((Activity) adModel.getActivityContext())) {
				width = deviceInfo.getWidthPixels();
				height = deviceInfo.getHeightPixels();
			} else {
				width = deviceInfo.getWidthPixels();
				height = deviceInfo.getHeightPixels() - deviceInfo.getTitleAndStatusBarHeight((Activity) adModel.getActivityContext());
			}
			Log.e("getMaxSizeHelper: w="+width+", h="+height);
			maxSize = new AdDimension(width, height);
		} catch (Exception e) {
			maxSize = new AdDimension(deviceInfo.getWidthPixels(), deviceInfo.getHeightPixels());
		}
		return maxSize;
	}

	/**
	 * Max size in dp for JavaScript, using the same round-up conversion as positions.
	 */
	@JavascriptInterface
	public String getMaxSize() {
		return new JSONObject(getScaledDimension(getMaxSizeHelper()).toMap()).toString();
	}

	private AdDimension getScreenSizeHelper() {
		DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
		int width = deviceInfo.getWidthPixels();
		int height = deviceInfo.getHeightPixels();
		return new AdDimension(width, height);
	}

	/**
	 * Whole screen size in dp, without subtracting any bars.
	 */
	@JavascriptInterface
	public String getScreenSize() {
		return new JSONObject(getScaledDimension(getScreenSizeHelper()).toMap()).toString();
	}

	@JavascriptInterface
	public String getVersion() {
		// MRAID version reported to the ad.
		return "2.0";
	}

	@JavascriptInterface
	public boolean supports(String feature) {
		// Compares the name with each Feature constant's string form; unknown names give false.
		DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
		if (feature.equals(Feature.SMS.toString())) {
			return deviceInfo.hasSmsSupport();
		} else if (feature.equals(Feature.TEL.toString())) {
			return deviceInfo.hasTelSupport();
		} else if (feature.equals(Feature.CALENDAR.toString())) {
			return deviceInfo.hasCalendarSupport();
		} else if (feature.equals(Feature.INLINE_VIDEO.toString())) {
			return deviceInfo.hasHtml5VideoSupport();
		} else if (feature.equals(Feature.STORE_PICTURE.toString())) {
			return deviceInfo.hasStorePictureSupport();
		} else {
			return false;
		}
	}
}
