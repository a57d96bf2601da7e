package com.braneria.sdk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view an app puts in its layout: it holds the ad's web view.
 */
public class AdView extends FrameLayout {
	private final AdModel adModel;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adModel = new AdModel(context);
		addView(adModel.getWebView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public AdModel getAdModel() {
		return adModel;
	}
}
