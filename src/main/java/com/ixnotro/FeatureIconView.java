/*
 * Shows a promoted app's icon with a wobble animation once a background fetch finds an app that is
 * not installed on the device. The constructor inflates a hidden layout and starts
 * FeaturedAppsDownloaderTask. That task fills featuredApp and apps off the UI thread and picks the
 * app to show on the UI thread. featuredAppLoaded then loads the icon, reveals the layout, starts
 * the animation and wires a click that counts a view and opens a market URI for that package.
 */
package com.ixnotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnotro.images.ImageLoader;
import com.ixnotro.utils.App;
import com.ixnotro.utils.IConstants;
import com.ixnotro.utils.Utils;

import java.util.List;

public class FeatureIconView  extends RelativeLayout {
	
	Context context;
	AdManager adManager;
	
	// feature app
	App featuredApp;
	private RelativeLayout featuredAppLayout = null;
	private View featuredIconLayout;
	private ImageView featuredIconImage;
	private ImageLoader imageLoader;
	Animation wobbleAnimation;
	
	List<App> apps;
	
	public FeatureIconView(Context c, AttributeSet attrs) {
		super(c, attrs);
		
		context = c;

		adManager = AdManager.getInstance(context);
		imageLoader = new ImageLoader(c);
		
		// inflate the layout for this view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // featuredIconLayout is this view itself and hiding it hides the whole widget.
        featuredIconLayout = inflater.inflate(R.layout.adc_featured_icon_view, this);
        featuredAppLayout = (RelativeLayout) findViewById(R.id.featuredIconAppLayout);
        featuredIconImage = (ImageView) findViewById(R.id.featuredIconImage);
        
        // initially hide the featured app layout
        featuredIconLayout.setVisibility(View.GONE);
        
        // The animation is loaded once and reused; every construction of this view, including each
        // inflation from XML, starts a new download.
        wobbleAnimation = AnimationUtils.loadAnimation(c, R.anim.wobble);
        
        // start downloading data
		new FeaturedAppsDownloaderTask(this).execute();
	}
	
	/**
	 * Only featuredAppLoaded calls this, so the widget stays hidden unless an uninstalled app was
	 * found.
	 */
	public void show() {
		featuredIconLayout.setVisibility(View.VISIBLE);
	}
	
    /**
     * Async Task to Download featured apps info
     * */
    class FeaturedAppsDownloaderTask extends AsyncTask<Void, App, Void> {
    	/**
    	 * Holds the view whose featuredApp and apps fields the background step writes and the UI
    	 * step reads.
    	 */
    	FeatureIconView view;
    	
    	FeaturedAppsDownloaderTask(FeatureIconView v) {
    		super();
    		view = v;
    	}
    	
    	/**
    	 * Downloading featured apps
    	 * */
    	@Override
    	protected Void doInBackground(Void... unused) {
    		// Any exception is swallowed; an empty featured list makes get(0) throw before
    		// featuredApp is set, so it stays null and nothing is shown.
    		try {
    			List<App> list = view.adManager.getFeaturedApps();
    			view.featuredApp = list.get(0);
    			view.apps = view.adManager.getApps();
    		} catch(Exception e) { }

    		return (null);
    	}

    	@Override
    	protected void onProgressUpdate(App... apps) { }
    	
    	@Override
    	protected void onPostExecute(Void unused) {
    		// updating featured app
    		if(view.featuredApp != null) {
    			// Runs on the UI thread. If the first featured app is installed, the first
    			// uninstalled entry of apps is shown instead: featured X installed, apps [A
    			// installed, B not] shows B. If all are installed, the view stays hidden.
    			if(! Utils.isAppInstalled(view.getContext(), view.featuredApp.getPackageName()) ) {
    				view.featuredAppLoaded();
    			} else {
    				for(App a : view.apps) {
    					if(! Utils.isAppInstalled(view.getContext(), a.getPackageName())) {
    						view.featuredApp = a;
    						view.featuredAppLoaded();
    						break;
    					}
    				}
    			}
    		}
    	}
    }

    /**
     * Featured app ad is successfully loaded. Show featured app ad
     * */
	final void featuredAppLoaded() {
		// upadating the app featured UI
		imageLoader.DisplayImage(featuredApp.getIconPath(),featuredIconImage);
		// featured app has been fetched successfully. show the layout
		show();
		// Reset restarts the animation from its start, and fill-after keeps its final transform
		// once it ends.
		wobbleAnimation.reset();
		wobbleAnimation.setFillAfter(true);
		featuredIconImage.startAnimation(wobbleAnimation);
		
		// The listener reads featuredApp when clicked, so it opens whichever app was last loaded.
		featuredAppLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // increase the view count
            	adManager.increaseViewCount(featuredApp.getId());
        		// start the market activity
            	Uri uri = Uri.parse(IConstants.MARKET_URI_PREFIX + featuredApp.getPackageName());
        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // If no activity can handle the market URI, the failure is ignored and the click
                // does nothing visible.
                try {
                	context.startActivity(intent);
                } catch(Exception e) { }
            }
	    });
	}
	
}
