/*
 * Deprecated text-and-image form of the featured app widget: it inflates a hidden layout, fetches
 * the featured list in a background task and, on the UI thread, fills title, slogan and image for
 * the first entry. It is revealed only when that first entry is not installed; there is no
 * fallback to other apps. A click counts a view and opens the app's market URI, showing a toast if
 * nothing can handle it. The inner task is non-static and writes the outer featuredApp field
 * directly.
 */
package com.ixnotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotro.images.ImageLoader;
import com.ixnotro.utils.App;
import com.ixnotro.utils.IConstants;
import com.ixnotro.utils.Utils;

import java.util.List;

@Deprecated
public class FeatureView  extends RelativeLayout {
	
	Context context;
	AdManager adManager;
	
	// featured app
	App featuredApp;
	RelativeLayout featuredAppLayout = null;
	private View featuredLayout;
	ImageLoader imageLoader;
	ImageView featuredImage;
	TextView titleView;
	TextView sloganView;
	
	public FeatureView(Context c, AttributeSet attrs) {
		super(c, attrs);
		
		context = c;

		adManager = AdManager.getInstance(context);
		imageLoader = new ImageLoader(c);
		
		// inflate the layout for this view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root, inflate returns this view, so hiding featuredLayout hides the
        // whole widget until show is called.
        featuredLayout = inflater.inflate(R.layout.adc_featured_view, this);
        featuredAppLayout = (RelativeLayout) findViewById(R.id.featuredAppLayout);
        titleView = (TextView) featuredLayout.findViewById(R.id.title);
        featuredImage = (ImageView) findViewById(R.id.featuredImage);
        titleView = (TextView) featuredLayout.findViewById(R.id.featuredTitle);
        sloganView = (TextView) featuredLayout.findViewById(R.id.featuredSlogan);
        
        
        // initially hide the featured app layout
        featuredLayout.setVisibility(View.GONE);
        
        // start downloading data
		new FeaturedAppsDownloaderTask().execute();
	}
	
	/**
	 * Called only after a featured app has been filled in, so the widget stays GONE otherwise.
	 */
	public void show() {
		featuredLayout.setVisibility(View.VISIBLE);
	}
	
	/**
     * Async Task to Download featured apps info
     * */
    class FeaturedAppsDownloaderTask extends AsyncTask<Void, App, Void> {
    	
    	/**
    	 * Downloading featured apps
    	 * */
    	@Override
    	protected Void doInBackground(Void... unused) {
    		// An empty list makes get(0) throw; the exception is swallowed and featuredApp stays
    		// null, which keeps the widget hidden.
    		try {
    			List<App> list = adManager.getFeaturedApps();
    			featuredApp = list.get(0);
    		} catch(Exception e) { }

    		return (null);
    	}

    	@Override
    	protected void onProgressUpdate(App... apps) { }
    	
    	@Override
    	protected void onPostExecute(Void unused) {
    		// updating featured app
    		if(featuredApp != null) {
    			// Only the first featured app is checked; if it is already installed, the widget
    			// is never shown.
    			if(! Utils.isAppInstalled(FeatureView.this.getContext(), featuredApp.getPackageName()) ) {
		    		titleView.setText(featuredApp.getTitle());
		    		sloganView.setText(featuredApp.getSlogan());
		    		imageLoader.DisplayImage(featuredApp.getIconPath(),featuredImage);
		    		
		    		// featured app has been fetched successfully. show the layout
		    		FeatureView.this.show();
		    		
		    		// set click listener for featured app layout
		    		featuredAppLayout.setOnClickListener(new View.OnClickListener() {
                        // Counts the view before starting the market activity, so the count rises
                        // even when the launch then fails.
                        public void onClick(View view) {
                            // increase the view count
                        	adManager.increaseViewCount(featuredApp.getId());
                    		// start the market activity
                        	Uri uri = Uri.parse(IConstants.MARKET_URI_PREFIX + featuredApp.getPackageName());
                    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                            	context.startActivity(intent);
                            } catch(Exception e) {
                            	// Launch failure, such as no app handling the market URI, is
                            	// reported as a short toast.
                            	Toast.makeText(context, "Market not installed!", Toast.LENGTH_SHORT).show();
                            }
                        }
            	    });
    			}
    		}
    	}
    }

}
