/*
 * Shows a downloadable catalog of configuration packages fetched as JSON, lets the user browse
 * each entry's three preview images full screen and downloads the chosen package as a zip.
 * onCreate builds the themed screen, hides the preview controls and starts ThemesLoadTask, whose
 * parsed list is handed to ConfigurationsLoadedRunnable. ThemesAdapter draws each row, opens
 * showFullScreen from a thumbnail and starts ThemeDownloadTask from its install button. While the
 * preview is open, the navigation buttons and closeButton carry its state in their view tags,
 * which onClick reads to step between images and entries.
 */
package ru.lanlaren.acontactnext;

import app.files.PreferenceHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.model.CustomTheme;
import app.model.ItemViewHolder;
import app.model.VideoHolder;
import app.settings.ContactUtils;
import app.ui.SwipeGestureListener;
import imageloader.ImageLoader;
import app.files.UpdateCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lanlaren.acontactnextdonateedition.R;

public class ActivityCatalogCustomConfigurations extends Activity implements View.OnClickListener{
	/**
	 * Header object returned by initHeader; the insets listener passes it to
	 * updateNavigationBarView when the header sits at the bottom.
	 */
	public ItemViewHolder selectionDialog;
	/**
	 * Built once at class load, so the locale flag is read only then; a
	 * "configurations_catalog_url" preference, when set, replaces it in ThemesLoadTask.
	 */
	public static String configurationsUrl = "http://catalog.example/"+(myApplication.isRussianLocale==1?"":"en_EN/")+"?json=agcontactsconfigurations.get_configurations";
	/**
	 * Raw "themes" array of the last successful response, kept after parsing.
	 */
	public JSONArray themesArray = null;
	public ListView listView;
	/**
	 * Replaced by a fresh list at the start of each ThemesLoadTask run and filled on its
	 * background thread.
	 */
	public ArrayList<CustomTheme> themes;
    /**
     * Static, so every instance shares the value read by the latest onCreate.
     */
    public static boolean accessibilityEnabled;
	public ImageView fullScreenImageView;
	public ImageButton closeButton;
	public ImageButton applyButton;
	public ImageButton upButton;
	public ImageButton downButton;
	public ImageButton prevButton;
	public ImageButton nextButton;
	public TextView themeNameView;
	public TextView themeNavigatorView;
	public ThemesAdapter adapter;
	/**
	 * Compared against each theme's id in getView to prefix a check mark; onCreate sets it to -1.
	 */
	public int selectedPosition;
	/**
	 * Handed to the application's video pause, resume and release calls so they act on this
	 * screen's header.
	 */
	public VideoHolder lifecycleListener = new VideoHolder();
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	// Accessibility is read before super.onCreate so the flag is ready when initHeader
    	// receives it.
    	AccessibilityManager myAccessibilityManager = (AccessibilityManager) this.getSystemService(ACCESSIBILITY_SERVICE);
    	boolean enabled = myAccessibilityManager.isEnabled();
    	boolean touchExplorationEnabled = myAccessibilityManager.isTouchExplorationEnabled();
    	accessibilityEnabled = enabled;
    	super.onCreate(savedInstanceState);
    	//Theme setup
    	this.setTheme(myApplication.themeId);
		// Android accepts window features only before setContentView, so this call must stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_catalog_custom_themes_layout);
		// The header binds to views inside the layout, so it can only be built after
		// setContentView.
		selectionDialog = myApplication.defaultTheme.initHeader(this, this, R.string.select_configuration, enabled, false, myApplication.defaultTheme.headerStyle, myApplication.defaultTheme.headerColor, lifecycleListener);
		//default listView
		final float scale = myApplication.density;
        listView = (ListView) this.findViewById(R.id.customThemesListView);
        // Applies the theme's list background only when the theme asks for a change.
        if(myApplication.defaultTheme.listBackground.change_background) myApplication.defaultTheme.setViewBackground(listView, myApplication.defaultTheme.listBackground.getViewBackgroundDrawable(listView));
        //full screen preview setup
        fullScreenImageView = (ImageView) this.findViewById(R.id.customThemesFullScreenImageView);
        fullScreenImageView.setOnClickListener(this);
        // Swipes are mapped onto the preview buttons and fire only while those are visible, so
        // gestures do nothing when the preview is hidden. Swiping up moves to the next entry, down
        // to the previous one, left to the next image and right to the previous image.
        fullScreenImageView.setOnTouchListener(new SwipeGestureListener(this){
			@Override
			public void onSingleTap(){
				fullScreenImageView.callOnClick();
			}
			@Override
			public void onSwipeUp() {
				if(downButton.getVisibility()==View.VISIBLE)
					downButton.callOnClick();
			}
			@Override
			public void onSwipeRight() {
				if(prevButton.getVisibility()==View.VISIBLE)
					prevButton.callOnClick();
			}
			@Override
			public void onSwipeLeft() {
				if(nextButton.getVisibility()==View.VISIBLE)
					nextButton.callOnClick();
			}
			@Override
			public void onSwipeDown() {
				if(upButton.getVisibility()==View.VISIBLE)
					upButton.callOnClick();
			}
		});
        // Each preview control starts hidden and is shown only by showFullScreen; all of them
        // route clicks to onClick.
        closeButton = (ImageButton)findViewById(R.id.customThemesFullScreenClose);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this);
        closeButton.setImageBitmap(myApplication.defaultTheme.getBitmap(getResources(), R.drawable.ic_cancel_white_72dp));
        themeNameView = (TextView)findViewById(R.id.customThemesFullScreenThemeName);
        themeNameView.setVisibility(View.GONE);
        themeNavigatorView = (TextView)findViewById(R.id.customThemesFullScreenThemeNavigator);
        themeNavigatorView.setVisibility(View.GONE);
        applyButton = (ImageButton)findViewById(R.id.customThemesFullScreenApply);
        applyButton.setVisibility(View.GONE);
        applyButton.setOnClickListener(this);
        applyButton.setImageBitmap(myApplication.defaultTheme.getBitmap(getResources(), R.drawable.ic_check_circle_white_72dp));
        nextButton = (ImageButton)findViewById(R.id.customThemesFullScreenNext);
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);
        nextButton.setImageBitmap(myApplication.defaultTheme.getBitmap(getResources(), R.drawable.ic_navigation_right_white_72dp));
        prevButton = (ImageButton)findViewById(R.id.customThemesFullScreenPrev);
        prevButton.setVisibility(View.GONE);
        prevButton.setOnClickListener(this);
        prevButton.setImageBitmap(myApplication.defaultTheme.getBitmap(getResources(), R.drawable.ic_navigation_left_white_72dp));
        upButton = (ImageButton)findViewById(R.id.customThemesFullScreenUp);
        upButton.setVisibility(View.GONE);
        upButton.setOnClickListener(this);
        upButton.setImageBitmap(myApplication.defaultTheme.getBitmap(getResources(), R.drawable.ic_navigation_up_white_72dp));
        downButton = (ImageButton)findViewById(R.id.customThemesFullScreenDn);
        downButton.setVisibility(View.GONE);
        downButton.setOnClickListener(this);
        downButton.setImageBitmap(myApplication.defaultTheme.getBitmap(getResources(), R.drawable.ic_navigation_down_white_72dp));
        // The options menu from the shared header layout has no use on this screen.
        View menu = findViewById(R.id.ib_OptionsMenu);
        menu.setVisibility(View.GONE);
        // In full screen mode an empty bar as tall as the status bar is shown so content does not
        // slide under it.
        if(ContactUtils.isFullScreenMode()) {
            View emptyTitleBar = findViewById(R.id.activity_header_preview_empty);
            if(emptyTitleBar!=null) {
            	emptyTitleBar.setVisibility(View.VISIBLE);
            	emptyTitleBar.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, ContactUtils.statusBarHeight));
            }
        } else {
        	View emptyTitleBar=findViewById(R.id.activity_header_preview_empty);
        	emptyTitleBar.setVisibility(View.GONE);
        }
        findViewById(R.id.tv_activity_subtitle).setVisibility(View.GONE);
        // With gradient dividers the colour fades to transparent at both ends; otherwise three
        // equal stops give a solid line.
        if(MainActivity.gradientDividers) {
        	GradientDrawable drawable = new GradientDrawable(
        			GradientDrawable.Orientation.RIGHT_LEFT,
        			new int[] {0,myApplication.defaultTheme.dividerColor,0});
        	listView.setDivider(drawable);
        }else {
        	GradientDrawable drawable = new GradientDrawable(
        			GradientDrawable.Orientation.RIGHT_LEFT,
        			new int[] {myApplication.defaultTheme.dividerColor,myApplication.defaultTheme.dividerColor,myApplication.defaultTheme.dividerColor});
        	listView.setDivider(drawable);
        }
        listView.setDividerHeight(MainActivity.dividerHeight);
        // No entry is marked until something assigns a theme id here.
        selectedPosition=-1;
        ContactUtils.setActivityOrientation(this, myApplication.screenOrientationMode);
        // Padding is derived from the system insets each time they change, instead of relying on
        // the platform's fit behaviour.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int bottomInset = 0;
                // With a hidden status bar the top padding stays zero so content reaches the
                // screen edge.
                int topInset = myApplication.defaultTheme.hideStatusBar ? 0 : insets.getSystemWindowInsetTop();
                int rightInset = 0;
                int leftInset = 0;
                // raw bottom inset, passed to the header bar even when the padding ignores it
                int bottomBarInset = 0;

                // Only the first non-zero side in the order left, right, bottom is used; for
                // example left 48 and bottom 96 give left padding 48 and no bottom padding.
                ContactUtils.hasScreenSize = false;
                if(insets.getSystemWindowInsetLeft()!=0){
                    leftInset = insets.getSystemWindowInsetLeft();
                    ContactUtils.hasScreenSize=true;
                } else if(insets.getSystemWindowInsetRight()!=0){
                    rightInset = insets.getSystemWindowInsetRight();
                    ContactUtils.hasScreenSize=true;
                }	else if(insets.getSystemWindowInsetBottom()!=0){
                    bottomBarInset = insets.getSystemWindowInsetBottom();
                    // The bottom padding is dropped only when the header is at the bottom and
                    // overlays the content; the raw value still goes to the header.
                    bottomInset = !myApplication.defaultTheme.bottomHeader||!myApplication.defaultTheme.bottomHeaderOverlay?bottomBarInset:0;
                    // A bottom inset of 1 pixel does not count as a real bar.
                    if(bottomBarInset>1) ContactUtils.hasScreenSize=true;

                }
                myApplication.defaultTheme.updateSystemBarColors(ActivityCatalogCustomConfigurations.this);
                ContactUtils.setDecorPadding(ActivityCatalogCustomConfigurations.this, leftInset, topInset, rightInset, bottomInset);
                if(myApplication.defaultTheme.bottomHeader) {
                    ContactUtils.updateNavigationBarView(selectionDialog, leftInset, rightInset, bottomBarInset);
                }
                LinearLayout layout = (LinearLayout)findViewById(R.id.full_screen_preview_layout);
                myApplication.defaultTheme.adjustContentLayout(ActivityCatalogCustomConfigurations.this, listView, layout);
                // Consuming the insets keeps child views from applying them a second time.
                return insets.consumeSystemWindowInsets();
            }
        });
        //loading catalog content
        new ThemesLoadTask().execute();
    }
	
    /**
     * Opens or refreshes the preview for one entry; idx picks thumb1 to thumb3 (0 to 2) and pos is
     * its row. The adapter must already be set, since the counter and the image loader come from
     * it.
     */
    public final void showFullScreen(CustomTheme theme, int idx, int pos) {
    	// Each navigation button carries the shown entry in its tag, and onClick reads it back
    	// from there.
    	upButton.setTag(theme);
    	downButton.setTag(theme);
    	prevButton.setTag(theme);
    	nextButton.setTag(theme);
    	applyButton.setTag(theme);
    	if(ContactUtils.isFullScreenMode()) {
            View emptyTitleBar = findViewById(R.id.activity_header_preview_empty);
            emptyTitleBar.setVisibility(View.VISIBLE);
        }
    	this.fullScreenImageView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        upButton.setVisibility(View.VISIBLE);
        downButton.setVisibility(View.VISIBLE);
        themeNameView.setVisibility(View.VISIBLE);
        themeNavigatorView.setVisibility(View.VISIBLE);
        themeNameView.setText(theme.title);
        // The counter is one-based, so row 0 of 7 entries shows "1 / 7".
        themeNavigatorView.setText(String.valueOf(pos+1) + " / "+String.valueOf(adapter.getCount()));
        String url = "";
        switch(idx) {
        case 0:
        	url = theme.thumb1;
        	break;
        case 1:
        	url = theme.thumb2;
        	break;
        case 2:
        	url = theme.thumb3;
        	break;
        }
        // the close button's tag keeps the shown thumbnail index and the list position
        closeButton.setTag(new int[] {idx,pos});
        // An index outside 0 to 2 or an empty thumbnail address leaves url empty, and the previous
        // image stays shown.
        if(url.length()>0)
        	adapter.imageLoader.displayImage(url, fullScreenImageView);
    }
    
    /**
     * Guarded by closeButton visibility, so calling it while the preview is already hidden changes
     * nothing.
     */
    public final void hideFullScreen() {
    	if(closeButton.getVisibility()==View.VISIBLE) {
    		if(ContactUtils.isFullScreenMode()) {
	            View emptyTitleBar = findViewById(R.id.activity_header_preview_empty);
	            emptyTitleBar.setVisibility(View.GONE);
	        }
	        this.fullScreenImageView.setVisibility(View.GONE);
	        closeButton.setVisibility(View.GONE);
	        upButton.setVisibility(View.GONE);
	        downButton.setVisibility(View.GONE);
	        prevButton.setVisibility(View.GONE);
	        nextButton.setVisibility(View.GONE);
	        applyButton.setVisibility(View.GONE);
	        themeNameView.setVisibility(View.GONE);
	        themeNavigatorView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Downloads and parses the catalog off the main thread, then lets ConfigurationsLoadedRunnable
     * update the screen.
     */
    public class ThemesLoadTask extends AsyncTask<String, String, String> {
		// the screen the task reports to (its finish runnables)
		public final ActivityCatalogCustomConfigurations activity = ActivityCatalogCustomConfigurations.this;
		@Override
		public String doInBackground(String... params) {
			// The list is replaced before the request, so a failed request leaves an empty list.
			themes = new ArrayList<CustomTheme>();
	        HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			// HttpClient needs an absolute address; a preference value overrides the built-in
			// catalog URL.
			HttpGet httpGet = new HttpGet(PreferenceHelper.getString(ActivityCatalogCustomConfigurations.this, "configurations_catalog_url", configurationsUrl));
	        try {
	            HttpResponse response = client.execute(httpGet);
	            HttpEntity entity = response.getEntity();
	            // The response text and its parsed object are kept in UpdateCache's static fields.
	            UpdateCache.cachedText = EntityUtils.toString(entity);
	            UpdateCache.cachedJson = new JSONObject(UpdateCache.cachedText);
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        if(UpdateCache.cachedJson!=null){
	            try {
	            	String status = UpdateCache.cachedJson.getString("status");
	            	// Entries are read only when "status" equals "ok" in any letter case.
	            	if(status.toLowerCase().equals("ok")) {
	            		themesArray=UpdateCache.cachedJson.getJSONArray("themes");
		            	// A missing key or wrong type in an entry throws JSONException, which ends
		            	// the loop; entries parsed before it stay in themes.
		            	for(int i = 0; i<themesArray.length(); i++) {
		            		JSONObject item = themesArray.getJSONObject(i);
		            		int id = item.getInt("id");
		            		String name = item.getString("title");
		            		String excerpt = item.getString("excerpt");
		            		// The excerpt is split on LF or CRLF; only the first four lines are
		            		// kept and missing ones become empty strings, so "a\nb" gives "a",
		            		// "b", "", "".
		            		String[] lines = excerpt.split("\\r?\\n");
		            		String excerpt1 = lines.length>0?lines[0]:"";
		            		String excerpt2 = lines.length>1?lines[1]:"";
		            		String excerpt3 = lines.length>2?lines[2]:"";
		            		String excerpt4 = lines.length>3?lines[3]:"";
		            		String thumb1 = item.getString("thumb1");
		            		String thumb2 = item.getString("thumb2");
		            		String thumb3 = item.getString("thumb3");
		            		CustomTheme theme = new CustomTheme(id,name,excerpt1,excerpt2,excerpt3,excerpt4,thumb1,thumb2,thumb3);
		            		themes.add(theme);
		            	}
	            	}
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
			// Results go through the shared fields, not the return value.
			return null;
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The stub image is shown while loading, and in full screen mode the empty bar appears
			// with it.
			fullScreenImageView.setImageResource(R.drawable.lazylist_stub);
			if(ContactUtils.isFullScreenMode()) {
	            View emptyTitleBar = findViewById(R.id.activity_header_preview_empty);
	            emptyTitleBar.setVisibility(View.VISIBLE);
	        }
	        fullScreenImageView.setVisibility(View.VISIBLE);
		}
		@Override
		public void onPostExecute(String result) {
			runOnUiThread(new ConfigurationsLoadedRunnable(this));
		}
	};
    
    public class ThemesAdapter extends ArrayAdapter<CustomTheme> {
    	public ImageLoader imageLoader;
        public LayoutInflater inflater;

        public ThemesAdapter(Context context, int resource, ArrayList<CustomTheme> list) {
            super(context, resource,list);
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One loader is shared by every row and by the full screen preview, using the
            // application context and the theme's thumbnail style.
            imageLoader = new ImageLoader(context.getApplicationContext(),0,myApplication.defaultTheme.thumbnailStyle,0,null,false,0);
        }
        
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Rows are recycled, so every field and listener below is set again each time a view
            // is reused.
            if(view==null) view = inflater.inflate(R.layout.activity_catalog_custom_themes_item_layout, null);
            CustomTheme item = getItem(position);
            view.setBackgroundDrawable(myApplication.defaultTheme.getListItemBackground());
            TextView itemTitle = (TextView) view.findViewById(R.id.customThemeTitle);
            String title = item.title;

            // The check mark is written as an HTML entity and converted with Html.fromHtml.
            if(item.id==selectedPosition) itemTitle.setText(Html.fromHtml("&#x2713 "+title));
            else itemTitle.setText(title);
            myApplication.defaultTheme.applyTextStyle(itemTitle, myApplication.defaultTheme.titleFont, myApplication.defaultTheme.titleColor);
            
            TextView itemSource = (TextView) view.findViewById(R.id.customThemeSeries);
            itemSource.setText(item.series);
            myApplication.defaultTheme.applyTextStyle(itemSource, myApplication.defaultTheme.subtitleFont, myApplication.defaultTheme.subtitleColor);
            
            TextView itemAuthor = (TextView) view.findViewById(R.id.customThemeAuthor);
            itemAuthor.setText(item.author);
            myApplication.defaultTheme.applyTextStyle(itemAuthor, myApplication.defaultTheme.subtitleFont, myApplication.defaultTheme.subtitleColor);
            
            TextView itemVersion = (TextView) view.findViewById(R.id.customThemeVersion);
            itemVersion.setText(item.version);
            myApplication.defaultTheme.applyTextStyle(itemVersion, myApplication.defaultTheme.subtitleFont, myApplication.defaultTheme.subtitleColor);
            
            Button itemInstall = (Button) view.findViewById(R.id.customThemeDownloadAndInstall);
            String url = item.downloadUrl;
            // The install button downloads this row's package, showing the row title in the
            // progress dialog.
            itemInstall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ThemeDownloadTask(title).execute(new String[]{url});
				}
			});
            myApplication.defaultTheme.styleButton(itemInstall);
            
            ImageView thumb1View = (ImageView)view.findViewById(R.id.customThemeThumb1);
            imageLoader.displayImage(item.thumb1, thumb1View);
            // The tag holds the entry the click handler opens; position comes from this call, so a
            // reused view always opens its current row.
            thumb1View.setTag(item);
            thumb1View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomTheme tag = (CustomTheme)v.getTag();
					if(tag!=null) showFullScreen(tag, 0, position);
				}
			});
            
            ImageView thumb2View = (ImageView)view.findViewById(R.id.customThemeThumb2);
            imageLoader.displayImage(item.thumb2, thumb2View);
            thumb2View.setTag(item);
            thumb2View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomTheme tag = (CustomTheme)v.getTag();
					if(tag!=null) showFullScreen(tag, 1, position);
				}
			});
            
            ImageView thumb3View = (ImageView)view.findViewById(R.id.customThemeThumb3);
            imageLoader.displayImage(item.thumb3, thumb3View);
            thumb3View.setTag(item);
            thumb3View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomTheme tag = (CustomTheme)v.getTag();
					if(tag!=null) showFullScreen(tag, 2, position);
				}
			});
            return view;
        }
    }
    
    /**
     * Downloads a package zip to a fixed file in the app data directory, reporting progress in
     * kilobytes through a progress dialog.
     */
    public class ThemeDownloadTask extends AsyncTask<String, String, String> {
    	// the screen the task reports to (its finish runnables)
    	public final ActivityCatalogCustomConfigurations activity = ActivityCatalogCustomConfigurations.this;
    	public File targetFile = null;
    	public String sourceUrl = "";
    	public ProgressDialog progressDialog;
    	public ThemeDownloadTask(String title) {
    		// The dialog cannot be dismissed by back or by an outside touch, so it stays until
    		// onPostExecute closes it.
    		progressDialog = new ProgressDialog(ActivityCatalogCustomConfigurations.this);
    		progressDialog.setMessage(title);
    		progressDialog.setIndeterminate(true);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
    	}
    	
    	@Override
		public void onPreExecute() {
			super.onPreExecute();
			// A file left from an earlier download is deleted first, so the target path never
			// holds old data.
			targetFile=new File(ContactUtils.getDataDir()+"/download.acn.config.zip");
			if(targetFile.exists()) targetFile.delete();
			fullScreenImageView.setImageResource(R.drawable.lazylist_stub);
			if(ContactUtils.isFullScreenMode()) {
	            View emptyTitleBar = findViewById(R.id.activity_header_preview_empty);
	            emptyTitleBar.setVisibility(View.VISIBLE);
	        }
	        fullScreenImageView.setVisibility(View.VISIBLE);
	        progressDialog.show();
	        // The flags are set again after styling in case styleDialog changes them.
	        myApplication.currentTheme.styleDialog(progressDialog);
	        progressDialog.setCancelable(false);
	        progressDialog.setCanceledOnTouchOutside(false);
		}
    	
    	@Override
    	public String doInBackground(String... params) {
    		// Called without a URL, the task returns the target path although nothing was
    		// downloaded.
    		if (params.length > 0) {
    			sourceUrl=params[0];
    			try {
    				String url = sourceUrl;
    				int msecTimeout = 30000;
    				// Characters outside this allowed set, such as spaces, are percent-encoded
    				// while the URL's separators stay as they are.
    				url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    				URL u = new URL(url);
    				HttpURLConnection c = (HttpURLConnection)u.openConnection();
    				c.setConnectTimeout(msecTimeout);
    				c.setReadTimeout(msecTimeout);
    				c.setInstanceFollowRedirects(true);
    				c.setRequestMethod("GET");
    				c.setDoOutput(false);
    				c.connect();
    				// getContentLength returns -1 when the server sends no length; the value is
    				// handed to ProgressMaxRunnable on the UI thread.
    				final int serverMax = c.getContentLength();
    				runOnUiThread(new ProgressMaxRunnable(this, serverMax));
    				// try-with-resources closes both streams and the finally block disconnects,
    				// even when reading fails.
    				try (FileOutputStream fos = new FileOutputStream(targetFile);
    					 InputStream is = c.getInputStream()) {
    					byte[] buffer = new byte[1024];
    					int len1 = 0;
    					long total = 0;
    					while ((len1 = is.read(buffer)) > 0) {
    						total += len1;
    						// Progress is whole kilobytes read so far; after 5000 bytes it
    						// publishes "4".
    						publishProgress(""+total/1024);
    						fos.write(buffer, 0, len1);
    					}
    				} finally {
    					c.disconnect();
    				}
    			} catch (Throwable e) {
    				Log.e("Download", e.toString());
    				targetFile = null;
    			}
    		}
    		return targetFile != null ? targetFile.getAbsolutePath() : null;
    	}
    	@Override
    	public void onProgressUpdate(String... progress) {
    		// Each value is a decimal string published by doInBackground, so parseInt accepts it.
    		this.progressDialog.setProgress(Integer.parseInt(progress[0]));
    	}
    	@Override
    	public void onPostExecute(String filename) {
    		// The dialog closes before DownloadFinishRunnable runs, whether the download worked or
    		// not.
    		progressDialog.dismiss();
    		runOnUiThread(new DownloadFinishRunnable(this));
    	};
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.headerTitleSubtitle:
		case R.id.ib_Backward:
			finish();
			break;
		// A tap on the preview image moves to the next image like the next button, but only while
		// the preview is open.
		case R.id.customThemesFullScreenImageView:
			if(closeButton.getVisibility()==View.VISIBLE) {
				// closeButton's tag holds {image index, row}; adding one and wrapping 3 to 0
				// cycles thumb1, thumb2, thumb3, thumb1.
				int plusIdx = ((int[])closeButton.getTag())[0]+1;
				CustomTheme item = (CustomTheme)nextButton.getTag();
				if(plusIdx==3) plusIdx=0;
				if(item!=null) {
					if(plusIdx<3) {
						int plusPos = ((int[])closeButton.getTag())[1];
						showFullScreen(item, plusIdx, plusPos);
					}
				}
			}
			break;
		case R.id.customThemesFullScreenPrev:
			int minusIdx = ((int[])closeButton.getTag())[0]-1;
			CustomTheme item = (CustomTheme)prevButton.getTag();
			 // Stepping back wraps -1 to 2, so the first image leads to the third.
			 if(minusIdx==-1) minusIdx=2;
			if(item!=null) {
				if(minusIdx>=0) {
					showFullScreen(item, minusIdx, ((int[])closeButton.getTag())[1]);
				}
			}
			break;
		case R.id.customThemesFullScreenNext:
			int plusIdx = ((int[])closeButton.getTag())[0]+1;
			CustomTheme item2 = (CustomTheme)nextButton.getTag();
			if(plusIdx==3) plusIdx=0;
			if(item2!=null) {
				if(plusIdx<3) {
					showFullScreen(item2, plusIdx, ((int[])closeButton.getTag())[1]);
				}
			}
			break;
		case R.id.customThemesFullScreenApply:
			CustomTheme tempTheme = (CustomTheme)applyButton.getTag();
			// Apply downloads the package of the entry in the preview, the same way as the row's
			// install button.
			String url = tempTheme.downloadUrl;
			String title = tempTheme.title;
			new ThemeDownloadTask(title).execute(new String[]{url});
			break;
		case R.id.customThemesFullScreenClose:
			hideFullScreen();
			break;
		case R.id.customThemesFullScreenDn:
			// Moves to the next row while keeping the image index; with 5 entries, row 4 wraps to
			// 0. The list scrolls to follow.
			int downPos = ((int[])closeButton.getTag())[1]+1;
			int dwnIdx = ((int[])closeButton.getTag())[0];
			 if(downPos==adapter.getCount()) downPos=0;
			if(downPos<adapter.getCount()) {
				listView.setSelection(downPos);
				CustomTheme downItem = adapter.getItem(downPos);
				if(downItem!=null) {
					if(dwnIdx>=0) {
						showFullScreen(downItem, dwnIdx, downPos);
					}
				}
			}
			break;
		case R.id.customThemesFullScreenUp:
			int upPos = ((int[])closeButton.getTag())[1]-1;
			int upIdx = ((int[])closeButton.getTag())[0];
			 // Row 0 wraps to the last row; with no entries upPos becomes -1 and nothing happens.
			 if(upPos==-1) upPos=adapter.getCount()-1;
			if(upPos>=0) {
				listView.setSelection(upPos);
				CustomTheme upItem = adapter.getItem(upPos);
				if(upItem!=null) {
					if(upIdx>=0) {
						showFullScreen(upItem, upIdx, upPos);
					}
				}
			}
			break;
		case R.id.groups_action_add:
			// The add action in the header reloads the whole catalog.
			new ThemesLoadTask().execute();
			break;
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open preview first and consumes the key; otherwise the default handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && closeButton.getVisibility()==View.VISIBLE) {
        	hideFullScreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void onDestroy() {
		// Unregistering and releasing the video come before super.onDestroy, while the activity is
		// still valid.
		myApplication.unregisterContext(this);
		myApplication.releaseVideo(lifecycleListener);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Animations and header video pause with the screen and restart in onResume.
		myApplication.stopAnimations();
		myApplication.pauseVideo(lifecycleListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		myApplication.startAnimations();
		myApplication.resumeVideo(lifecycleListener);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bundle is emptied after the framework fills it, so nothing, view state included, is
		// restored when the activity is recreated.
		outState.clear();
	}
	
}
