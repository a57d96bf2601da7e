/*
 * Lists promoted apps that are not installed and opens an app's market URI when its row is tapped.
 * apps is the adapter's own backing list, so rows, positions and click lookups all index the same
 * list. Every onResume clears it and starts AppsDownloaderTask, which checks installs off the UI
 * thread and adds each uninstalled app through publishProgress. A loading label and progress bar
 * cover the wait and are hidden when the task ends.
 */
package com.ixnotro;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotro.images.ImageLoader;
import com.ixnotro.utils.APSLog;
import com.ixnotro.utils.App;
import com.ixnotro.utils.IConstants;
import com.ixnotro.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsListActivity extends ListActivity {
	
	// ads list and adapter
	ArrayList<App> apps;
	AppsListAdapter appsAdapter;

	private TextView emptyLabel;
	private ProgressBar progressBar;
	
	AdManager adManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adc_more_apps_listview);

		// progress views shown while loading, hidden initially
		progressBar = (ProgressBar) this.findViewById(R.id.emptyProgress);
		progressBar.setVisibility(View.GONE);
		emptyLabel = (TextView) this.findViewById(R.id.emptyLabel);
		emptyLabel.setVisibility(View.GONE);
		
		// Must exist before the adapter is built, because ArrayAdapter keeps and mutates the list
		// it is given.
		apps = new ArrayList<App>();
		// set listview adapter
		appsAdapter = new AppsListAdapter(this, this);
		this.setListAdapter(appsAdapter);
		
		// disable logging
		APSLog.enableLogging(false);
		
		adManager = AdManager.getInstance(getApplicationContext()); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Clearing on every resume rebuilds the list after returning from the market, so apps
		// installed meanwhile drop out.
		appsAdapter.clear();
		this.loadData();
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// position indexes apps directly, which matches the adapter because both use the same
		// list.
		App app = apps.get(position);
		
		// increase click count -- number of times user clicks on the ad
		adManager.increaseViewCount(app.getId());
		
		try {
			Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(IConstants.MARKET_URI_PREFIX+app.getPackageName()));
	        startActivity(mIntent);
		} catch(Exception e) {
			Toast.makeText(getApplicationContext(), "Market not installed!", Toast.LENGTH_SHORT).show();
		}
	}

	/** AdapterList for the Application's List */
	public class AppsListAdapter extends ArrayAdapter<App> {
		private LayoutInflater inflater=null;
		public ImageLoader imageLoader; 
		final MoreAppsListActivity activity;
		
		public AppsListAdapter(MoreAppsListActivity activity, Activity con) {
			// Passing activity.apps makes the adapter's add and clear change that list.
			super(con, R.layout.adc_list_row, activity.apps);
			this.activity = activity;
			
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			
			ViewHolder holder;
			
			App app = activity.apps.get(position);
			
		    // Rows are recycled: a new row gets a holder stored as its tag, and a reused row reads
		    // the holder back instead of searching its views again.
		    if(convertView==null) {
		        holder = new ViewHolder();
		        vi = inflater.inflate(R.layout.adc_list_row, null);
		        
				holder.title = (TextView) vi.findViewById(R.id.title);
				holder.slogan = (TextView) vi.findViewById(R.id.slogan);
				holder.thumbnail = (ImageView) vi.findViewById(R.id.thumbnail);
		        
		        vi.setTag(holder);
		    } else {
		        holder=(ViewHolder)vi.getTag();
		    }
	        holder.title.setText(app.getTitle());
	        holder.slogan.setText(app.getSlogan());
	        imageLoader.DisplayImage(app.getIconPath(), holder.thumbnail);
	        
	        return vi;
		}
	}
	
    static class ViewHolder {
        TextView title;
        TextView slogan;
        ImageView thumbnail;
    }
    
    /**
     * Shows the loading state first; the task's onPostExecute hides it.
     */
    public void loadData() {
    	showLoading();
    	
		// downloading the apps
    	new AppsDownloaderTask(this).execute();
    }
    
    public void showLoading() {
    	progressBar.setVisibility(View.VISIBLE);
		emptyLabel.setVisibility(View.VISIBLE);
		emptyLabel.setText("loading...");
    }
    
    /**
     * Uses INVISIBLE rather than GONE, so the views keep their space after loading.
     */
    public void hideLoading() {
    	progressBar.setVisibility(View.INVISIBLE);
		emptyLabel.setVisibility(View.INVISIBLE);
		emptyLabel.setText("");
    }
    
    /**
     * Async Task to download apps that are not installed yet
     * */
    class AppsDownloaderTask extends AsyncTask<Void, App, Void> {
    	
    	final MoreAppsListActivity activity;
    	
    	AppsDownloaderTask(MoreAppsListActivity a) {
    		this.activity = a; 
    	}

    	@Override
    	protected Void doInBackground(Void... unused) {
    		// The install check runs on the background thread. For [A installed, B, C], B then C
    		// are published and shown in that order.
    		List<App> list = activity.adManager.getApps();
			for(App app : list) {
				if(! Utils.isAppInstalled(activity.getApplicationContext(), app.getPackageName()) ) {
					publishProgress(app);
				}
			}
    		return (null);
    	}

    	/**
    	 * publishProgress is called with one app at a time, so only apps[0] is present.
    	 */
    	@Override
    	protected void onProgressUpdate(App... apps) { 
    		// update UI
    		activity.appsAdapter.add(apps[0]);
    	}
    	
    	/**
    	 * Runs after every uninstalled app has been published, ending the loading state even if
    	 * none were added.
    	 */
    	@Override
    	protected void onPostExecute(Void unused) {
    		activity.hideLoading();
    	}
    }
    
}
