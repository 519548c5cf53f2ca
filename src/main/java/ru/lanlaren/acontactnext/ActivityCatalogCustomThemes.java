/*
 * Shows a catalog of downloadable custom themes. onCreate starts a ThemeCatalogLoader, which
 * fetches a JSON listing on a background thread, keeps only the entries that match the app's
 * configuration, and then hands off to ThemesLoadedRunnable on the UI thread. Each ThemeAdapter
 * row shows one theme with three thumbnails. Tapping a thumbnail opens a full-screen viewer that
 * keeps its image index and list position in the close button's tag; its buttons and swipe
 * gestures cycle through images and themes. ThemeDownloader streams the chosen theme's zip into
 * the data directory behind a progress dialog and then posts a finish runnable; the close button's
 * visibility is what marks the viewer as open.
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
import android.view.View.OnClickListener;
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

import app.settings.AppSettings2;
import app.settings.ContactUtils;

import app.model.BackgroundSettings;
import app.model.CustomTheme;
import app.model.ItemViewHolder;
import app.model.VideoHolder;
import app.files.UpdateCache;
import app.ui.SwipeGestureListener;
import imageloader.ImageLoader;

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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lanlaren.acontactnextdonateedition.R;

@SuppressWarnings("deprecation")
public class ActivityCatalogCustomThemes extends Activity implements OnClickListener {
	/**
	 * The locale path prefix is picked once, when the class is initialized, so a later change to
	 * isRussianLocale does not alter this string. ThemeCatalogLoader uses it only when the
	 * "themes_catalog_url" preference is absent.
	 */
	public static String themesUrl = "http://themes.example/" + ((myApplication.isRussianLocale == 1) ? "" : "en_EN/") + "?json=agcontactsthemesnew.get_themes";
	/**
	 * Filled in onCreate from the AccessibilityManager and passed to createHeader.
	 */
	public static boolean accessibilityEnabled = false;
	/**
	 * Passed to createHeader and to the video release, pause and resume calls in the lifecycle
	 * methods.
	 */
	public VideoHolder changeListener = new VideoHolder();
	/**
	 * Header returned by createHeader; the insets listener hands it to updateNavigationBarView
	 * when edge-to-edge is on.
	 */
	public ItemViewHolder previewPanel = null;
	/**
	 * Replaced with a new list on the loader's background thread at the start of every catalog
	 * load.
	 */
	public ArrayList<CustomTheme> themes;
	public ThemeAdapter themeAdapter;
	public ImageView fullScreenImageView;
	public ImageButton fullScreenCloseButton;
	public ImageButton fullScreenApplyButton;
	public ImageButton fullScreenUpButton;
	public ImageButton fullScreenDownButton;
	public ImageButton fullScreenPrevButton;
	public ImageButton fullScreenNextButton;
	public TextView fullScreenThemeName;
	public TextView fullScreenThemeNavigator;
	public ListView themeListView;
	/**
	 * Rows whose theme id equals this value get a check mark before the title; onCreate starts it
	 * at -1.
	 */
	public int selectedId;
	/**
	 * The "themes" array of the last response that passed the status check.
	 */
	public JSONArray themesJson = null;
	/**
	 * Cleared in the loader's onPreExecute and set when the status is not ok, when parsing throws,
	 * or when no JSON is available.
	 */
	public boolean loadFailed = false;

	/**
	 * Binds each CustomTheme to a row and wires the row's download button and three thumbnails;
	 * showFullScreen reuses its imageLoader for the large image.
	 */
	public class ThemeAdapter extends ArrayAdapter<CustomTheme> {
	    public LayoutInflater inflater;
	    public ImageLoader imageLoader;
	
	    public ThemeAdapter(Context context, int textViewResourceId, ArrayList<CustomTheme> objects) {
	        super(context, textViewResourceId, objects);
	        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        this.imageLoader = new ImageLoader(context.getApplicationContext(),
	    			0, myApplication.defaultTheme.thumbnailStub, 0, null, false, 0);
	    }
	
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // A recycled row is rebound in place; a new row is inflated only when none is offered.
	        View view = convertView;
	        if (view == null) {
	            view = inflater.inflate(R.layout.activity_catalog_custom_themes_item_layout, null);
	        }
	        final CustomTheme theme = getItem(position);
	
	        // Runs on every bind, including recycled rows, so each row gets its own drawable from
	        // createItemBackground.
	        view.setBackgroundDrawable(myApplication.defaultTheme.createItemBackground());
	        
	        final String title = theme.title;
	        TextView textView = (TextView) view.findViewById(R.id.customThemeTitle);
	        // The "&#x2713" entity renders as a check mark through Html.fromHtml.
	        if (theme.id == selectedId) {
	        	textView.setText(Html.fromHtml("&#x2713 " + title));
	        } else {
	        	textView.setText(title);
	        }
			AppSettings2 settings = myApplication.defaultTheme;
			settings.applyTextStyle(textView, settings.titleTextStyle, settings.titleTextColor);
	
	        textView = (TextView) view.findViewById(R.id.customThemeSeries);
	        textView.setText(theme.series);
	        settings = myApplication.defaultTheme;
	        settings.applyTextStyle(textView, settings.secondaryTextStyle, settings.secondaryTextColor);
	
	        textView = (TextView) view.findViewById(R.id.customThemeAuthor);
	        textView.setText(theme.author);
	        settings = myApplication.defaultTheme;
	        settings.applyTextStyle(textView, settings.secondaryTextStyle, settings.secondaryTextColor);
	
	        textView = (TextView) view.findViewById(R.id.customThemeVersion);
	        textView.setText(theme.version);
	        settings = myApplication.defaultTheme;
	        settings.applyTextStyle(textView, settings.secondaryTextStyle, settings.secondaryTextColor);
	
	        Button btn = (Button) view.findViewById(R.id.customThemeDownloadAndInstall);
			final String downloadUrl = theme.downloadUrl;
	        // title and downloadUrl are final captures from this row's theme, and each click
	        // starts a separate ThemeDownloader.
	        btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
		        	new ThemeDownloader(title).execute(downloadUrl);
				}
	        });
	        myApplication.defaultTheme.applyButtonStyle(btn);
	
	        ImageView iv = (ImageView) view.findViewById(R.id.customThemeThumb1);
			imageLoader.displayImage(theme.thumb1, iv);
	        // The theme goes in the tag and is read back at click time. The listener passes image
	        // index 0 and this row's position, which showFullScreen stores for up/down navigation.
	        iv.setTag(theme);
	        iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomTheme themeTag = (CustomTheme)v.getTag();
					if (themeTag != null) {
						showFullScreen(themeTag, 0, position);
					}
				}
	        });
	
	        iv = (ImageView) view.findViewById(R.id.customThemeThumb2);
			imageLoader.displayImage(theme.thumb2, iv);
	        iv.setTag(theme);
	        iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomTheme themeTag = (CustomTheme)v.getTag();
					if (themeTag != null) {
						showFullScreen(themeTag, 1, position);
					}
				}
	        });
	
	        iv = (ImageView) view.findViewById(R.id.customThemeThumb3);
			imageLoader.displayImage(theme.thumb3, iv);
	        iv.setTag(theme);
	        iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomTheme themeTag = (CustomTheme)v.getTag();
					if (themeTag != null) {
						showFullScreen(themeTag, 2, position);
					}
				}
	        });
	
	        return view;
	    }
	}

	/**
	 * Downloads and filters the catalog off the UI thread; results go through the activity's
	 * fields and UpdateCache rather than the task's return value.
	 */
	public class ThemeCatalogLoader extends AsyncTask<String, String, String> {
        // the screen the task reports to (its finish runnables)
        public final ActivityCatalogCustomThemes activity = ActivityCatalogCustomThemes.this;
        @Override
		protected String doInBackground(String... params) {
        	// Because this list is rebuilt on the worker thread, the UI should only read it after
        	// onPostExecute.
        	themes = new ArrayList<CustomTheme>();
    		String theUrl = PreferenceHelper.getString(ActivityCatalogCustomThemes.this, "themes_catalog_url", themesUrl);
            try {
                HttpClient client = new DefaultHttpClient(); 
                client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                HttpGet get = new HttpGet(theUrl); 
                HttpResponse responseGet = client.execute(get); 
                HttpEntity resEntityGet = responseGet.getEntity(); 
                // The response is kept in UpdateCache statics. If the request or the JSON parse
                // throws, cachedJson keeps whatever value it held before, and the code below
                // parses that value.
                UpdateCache.cachedText = EntityUtils.toString(resEntityGet);
                UpdateCache.cachedJson = new JSONObject(UpdateCache.cachedText);
        	} catch (IOException e) {
        		e.printStackTrace();
            } catch (JSONException e) {
        		e.printStackTrace();
            }
        	if (UpdateCache.cachedJson != null) {
    			try {
	        	    JSONObject jsonObj = UpdateCache.cachedJson;
	    			// The status comparison ignores case, so "OK" passes. A missing "status" key
	    			// throws a JSONException, which the catch below turns into loadFailed.
	    			String status = jsonObj.getString("status").toLowerCase();
	    			if (!status.equals("ok")) {
	    				loadFailed = true;
	    				return null;
	    			}
	
	    	        themesJson = jsonObj.getJSONArray("themes");
	    	    	for (int i = 0; i < themesJson.length(); i++) {
	    	    		JSONObject themeObj = themesJson.getJSONObject(i);
	    	    		
	    	            int id = themeObj.getInt("id");
	
	    	    		String title = themeObj.getString("title");
	    	    		String excerpt = themeObj.getString("excerpt");
	    	    		// The excerpt holds positional lines, split on LF or CRLF: series, author,
	    	    		// version, downloads, configuration id and configuration title. For
	    	    		// example, "S\nA\n1.0\n10\n3" gives configurationId 3 and an empty
	    	    		// configurationTitle.
	    	    		String[] split = excerpt.split("\\r?\\n");
	    	    		String series = "", author = "", version = "", downloads = "";
	    	    		String configuration = "";
						if (split.length > 0)
							series = split[0];
						if (split.length > 1)
							author = split[1];
						if (split.length > 2)
							version = split[2];
						if (split.length > 3)
							downloads = split[3];
						if (split.length > 4)
							configuration = split[4];
						// -1 means no configuration line; a line that does not parse as an integer
						// also leaves -1.
						int configurationId = -1;
						if (configuration.length() > 0) {
							try {
								configurationId = Integer.parseInt(configuration);
							} catch (Exception e) {
								
							}
						}
						String configurationTitle = "";
						if (split.length > 5)
							configurationTitle = split[5];
	
	    	    		String thumb1 = themeObj.getString("thumb1");
	    	    		String thumb2 = themeObj.getString("thumb2");
	    	    		String thumb3 = themeObj.getString("thumb3");
	    	    		
	    	    		// With the default configuration active, a theme is listed if it has no
	    	    		// configuration id or the default one; otherwise only an exact match is
	    	    		// listed. For example, with default 1 and current 1, themes tagged -1 or 1
	    	    		// show; with current 5, only themes tagged 5 show.
	    	    		boolean add = false;
	    	    		if (myApplication.configurationId == myApplication.defaultConfigurationId) { 
	    	    			if (configurationId == -1 || configurationId == myApplication.defaultConfigurationId) {
	    	    				add = true;
	    	    			}
	    	    		} else {
	    	    			if (configurationId == myApplication.configurationId) {
	    	    				add = true;
	    	    			}
	    	    		}
	
	    	    		if (add) {
		    	    		CustomTheme theme = new CustomTheme(id, title, series, author, version, downloads, 
		    	    				thumb1, thumb2, thumb3); 
		    	    		themes.add(theme);
	    	    		}
	    			}
    			} catch (JSONException e) {
    				loadFailed = true;
    				e.printStackTrace();
    			}
        	} else {
        		loadFailed = true;
        	}
        	// The result is always null; callers read themes, themesJson and loadFailed instead.
        	return null;
        }

		@Override
		protected void onPreExecute() {
        	super.onPreExecute();
			// Reset before each run. The viewer image shows the stub while the catalog loads,
			// which is why onCreate must assign fullScreenImageView before executing this task.
			loadFailed = false;
			fullScreenImageView.setImageResource(R.drawable.lazylist_stub);
        	if (ContactUtils.isFullScreenMode()) {
        		findViewById(R.id.activity_header_preview_empty).setVisibility(View.VISIBLE);
        	}
        	fullScreenImageView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String id) {
			// onPostExecute already runs on the UI thread, so runOnUiThread runs the runnable
			// immediately instead of queuing it.
			runOnUiThread(new ThemesLoadedRunnable(this));
		}
    }

	/**
	 * Fetches a theme zip to a fixed file and reports progress through publishProgress and
	 * ThemeDownloadProgressRunnable.
	 */
	public class ThemeDownloader extends AsyncTask<String, String, String> {
	    // the screen the task reports to (its finish runnables)
	    public final ActivityCatalogCustomThemes activity = ActivityCatalogCustomThemes.this;
	    public ProgressDialog progressDialog;
	    public String url = "";
	    public File targetFile = null;
	    
	    public ThemeDownloader(String title) {
	        // The dialog cannot be cancelled by back or an outside touch, and it starts
	        // indeterminate.
	        this.progressDialog = new ProgressDialog(ActivityCatalogCustomThemes.this);
	        this.progressDialog.setMessage(title);
	        this.progressDialog.setIndeterminate(true);
	        this.progressDialog.setMax(100);
	        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        this.progressDialog.setCancelable(false);
	        this.progressDialog.setCanceledOnTouchOutside(false);
	    }
	    
        @Override
		protected String doInBackground(String... theUrls) {
        	// Only the first URL is used. With none, no download happens and the path that
        	// onPreExecute assigned is still returned.
        	int cnt = theUrls.length;
        	if (cnt > 0) {
	        	url = theUrls[0];
	        	HttpURLConnection con = null;
	        	FileOutputStream f = null;
	        	InputStream in = null;
	        	try {
		        	// Characters in the allowed set pass through unchanged, keeping the URL's
		        	// separators, query and existing percent escapes; others are escaped. For
		        	// example, "a b.zip" becomes "a%20b.zip", while "%20" is not escaped again
		        	// because '%' is allowed.
		        	String download_URL = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
	
		        	URL downloadUrl = new URL(download_URL);
		            con = (HttpURLConnection) downloadUrl.openConnection();
		            // Connecting and each read give up after 30 seconds, and the resulting
		            // exception ends in the catch below.
		            con.setConnectTimeout(30000);
		            con.setReadTimeout(30000);
		            con.setInstanceFollowRedirects(true);
		
		            con.setRequestMethod("GET");
		            con.setDoOutput(false);
		            con.connect();
		
		            // getContentLength returns -1 when the server sends no length; the value goes
		            // as-is to ThemeDownloadProgressRunnable on the UI thread.
		            int lenghtOfFile = con.getContentLength();
		            runOnUiThread(new ThemeDownloadProgressRunnable(this, lenghtOfFile));
		            
		            f = new FileOutputStream(targetFile);
		            
		            in = con.getInputStream();
		            byte[] buffer = new byte[1024];
		
		            long total = 0;
		            int len;
		            // read returns -1 at end of stream; the loop also stops on a zero-length read.
		            while ((len = in.read(buffer)) > 0) {
		                total += len;
		                
		    			// Progress is whole KiB. After three full 1024-byte reads, total is 3072
		    			// and "3" is published, before that chunk is written.
		    			String[] displayDownloaded = { "" + (total / 1024) };
		                publishProgress(displayDownloaded);
		                
		                f.write(buffer, 0, len);
		            }
		            
		            f.close();
		            con.disconnect();
	        	} catch (Throwable e) {
	        		Log.e("Download", e.toString());
	        		targetFile = null;
	        	} finally {
	        		try { if (in != null) in.close(); } catch (IOException e) { }
	        		try { if (f != null) f.close(); } catch (IOException e) { }
	        		if (con != null) con.disconnect();
	        	}
        	}
        	return targetFile != null ? targetFile.getAbsolutePath() : null;
        }

		@Override
		protected void onPreExecute() {
        	super.onPreExecute();
        	
        	// Every download writes the same path in the data directory; a leftover copy is
        	// deleted before the new transfer starts.
        	targetFile = new File(ContactUtils.getDataDir() + "/" + "download.acn.theme.zip");
        	if (targetFile.exists()) {
        		targetFile.delete();
        	}

			fullScreenImageView.setImageResource(R.drawable.lazylist_stub);
        	if (ContactUtils.isFullScreenMode()) {
        		findViewById(R.id.activity_header_preview_empty).setVisibility(View.VISIBLE);
        	}
        	fullScreenImageView.setVisibility(View.VISIBLE);
            
            this.progressDialog.show();
            // The cancel flags are set again after styleDialog so the shown dialog stays
            // non-cancelable whatever styling changed.
            myApplication.currentTheme.styleDialog(this.progressDialog);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		 	// Parses the KiB count published by doInBackground.
		 	progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String id) {
        	// The dialog is dismissed before the finish runnable runs, and the runnable receives
        	// the task itself.
        	progressDialog.dismiss();
        	
			runOnUiThread(new ThemeDownloadFinishedRunnable(this));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        	// Both the header title and the back arrow close the activity.
        	case R.id.headerTitleSubtitle:
        	case R.id.ib_Backward:
        		finish();
        		break;
        	// Starts a fresh catalog load, which rebuilds themes.
        	case R.id.groups_action_add:
        		new ThemeCatalogLoader().execute();
        		break;
        	// Moves to the previous theme and keeps the image index, wrapping at the top. With 5
        	// themes, pos 0 becomes 4; with an empty adapter it stays -1 and the >= 0 check skips
        	// everything.
        	case R.id.customThemesFullScreenUp: {
        		int index = ((int[])fullScreenCloseButton.getTag())[0];
        		int pos = ((int[])fullScreenCloseButton.getTag())[1];
        		pos--;
        		if (pos == -1) {
        			pos = themeAdapter.getCount() - 1;
        		}
        		if (pos >= 0) {
        			themeListView.setSelection(pos);
        			CustomTheme theme = themeAdapter.getItem(pos);
        			if (theme != null) {
        				if (index >= 0) {
        					showFullScreen(theme, index, pos);
        				}
        			}
        		}
	           } break; 

        	// Moves to the next theme, wrapping at the bottom: with 5 themes, pos 4 becomes 0.
        	// With an empty adapter, pos + 1 is never below 0, so nothing happens.
        	case R.id.customThemesFullScreenDn: {
        		int index = ((int[])fullScreenCloseButton.getTag())[0];
        		int pos = ((int[])fullScreenCloseButton.getTag())[1];
        		pos++;
        		if (pos == themeAdapter.getCount()) {
        			pos = 0;
        		}
        		if (pos < themeAdapter.getCount()) {
        			themeListView.setSelection(pos);
        			CustomTheme theme = themeAdapter.getItem(pos);
        			if (theme != null) {
        				if (index >= 0) {
        					showFullScreen(theme, index, pos);
        				}
        			}
        		}
	           } break;
        	// Steps back through the three thumbnails of the same theme, taken from the prev
        	// button's tag: index 0 wraps to 2.
        	case R.id.customThemesFullScreenPrev: {
        		int index = ((int[])fullScreenCloseButton.getTag())[0];
        		int pos = ((int[])fullScreenCloseButton.getTag())[1];
        		index--;
        		if (index == -1) {
        			index = 2;
        		}
        		CustomTheme theme = (CustomTheme) fullScreenPrevButton.getTag();
        		if (theme != null) {
        			if (index >= 0) {
        				showFullScreen(theme, index, pos);
        			}
        		}
	           } break;
        	// Steps forward through the thumbnails: index 2 wraps to 0.
        	case R.id.customThemesFullScreenNext: {
        		int index = ((int[])fullScreenCloseButton.getTag())[0];
        		int pos = ((int[])fullScreenCloseButton.getTag())[1];
        		index++;
        		if (index == 3) {
        			index = 0;
        		}
        		CustomTheme theme = (CustomTheme) fullScreenNextButton.getTag();
        		if (theme != null) {
        			if (index < 3) {
        				showFullScreen(theme, index, pos);
        			}
        		}
	           } break;
        	// A tap on the large image acts like next, but only while the viewer is open; the
        	// swipe listener's single tap also arrives here.
        	case R.id.customThemesFullScreenImageView: {
           			if (fullScreenCloseButton.getVisibility() != View.VISIBLE) {
           	    		return;
           	    	}
           			int index = ((int[])fullScreenCloseButton.getTag())[0];
           			int pos = ((int[])fullScreenCloseButton.getTag())[1];
           			index++;
           			if (index == 3) {
           				index = 0;
           			}
           			CustomTheme theme = (CustomTheme) fullScreenNextButton.getTag();
           			if (theme != null) {
           				if (index < 3) {
           					showFullScreen(theme, index, pos);
           				}
           			}
           		}
           		break;
        	// Downloads the theme currently shown in the viewer, which showFullScreen stored in
        	// the apply button's tag.
        	case R.id.customThemesFullScreenApply:
        		CustomTheme theme = (CustomTheme)fullScreenApplyButton.getTag();
				String downloadUrl = theme.downloadUrl;
	        	new ThemeDownloader(theme.title).execute(downloadUrl);
	        	break;
        	case R.id.customThemesFullScreenClose:
        		hideFullScreen();
        		break;
        }
	}

    /**
     * Opens or updates the viewer. The theme is stored on every navigation button, so
     * prev/next/apply act on it. The counter is 1-based: pos 2 of 7 themes shows "3 / 7". An index
     * outside 0 to 2 leaves link empty, so the previous image stays, but the tag still records
     * that index.
     */
    public final void showFullScreen(CustomTheme theme, int index, int pos) {
        fullScreenUpButton.setTag(theme);
        fullScreenDownButton.setTag(theme);
        fullScreenPrevButton.setTag(theme);
        fullScreenNextButton.setTag(theme);
        fullScreenApplyButton.setTag(theme);
        
    	if (ContactUtils.isFullScreenMode()) {
    		findViewById(R.id.activity_header_preview_empty).setVisibility(View.VISIBLE);
    	}
    	fullScreenImageView.setVisibility(View.VISIBLE);
    	fullScreenCloseButton.setVisibility(View.VISIBLE);
    	fullScreenApplyButton.setVisibility(View.VISIBLE);
    	fullScreenPrevButton.setVisibility(View.VISIBLE);
    	fullScreenNextButton.setVisibility(View.VISIBLE);
    	fullScreenUpButton.setVisibility(View.VISIBLE);
    	fullScreenDownButton.setVisibility(View.VISIBLE);
    	fullScreenThemeName.setVisibility(View.VISIBLE);
    	fullScreenThemeNavigator.setVisibility(View.VISIBLE);

    	fullScreenThemeName.setText(theme.title);
    	fullScreenThemeNavigator.setText(String.valueOf(pos + 1) + " / " + String.valueOf(themeAdapter.getCount()));
    	
    	String link = "";
    	switch (index) {
    		case 0: link = theme.thumb1; break;
    		case 1: link = theme.thumb2; break;
    		case 2: link = theme.thumb3; break;
    	}
    	// the close button keeps the current image index and list position
    	fullScreenCloseButton.setTag(new int[] {index, pos});
    	if (link.length() > 0) {
    		themeAdapter.imageLoader.displayImage(link, fullScreenImageView);
    	}
    }

    /**
     * Returns early when the viewer is not open, so back and close can call it freely.
     */
    public final void hideFullScreen() {
    	if (fullScreenCloseButton.getVisibility() != View.VISIBLE) {
    		return;
    	}
    	if (ContactUtils.isFullScreenMode()) {
    		findViewById(R.id.activity_header_preview_empty).setVisibility(View.GONE);
    	}
    	fullScreenImageView.setVisibility(View.GONE);
    	fullScreenCloseButton.setVisibility(View.GONE);
    	fullScreenUpButton.setVisibility(View.GONE);
    	fullScreenDownButton.setVisibility(View.GONE);
    	fullScreenPrevButton.setVisibility(View.GONE);
    	fullScreenNextButton.setVisibility(View.GONE);
    	fullScreenApplyButton.setVisibility(View.GONE);
    	fullScreenThemeName.setVisibility(View.GONE);
    	fullScreenThemeNavigator.setVisibility(View.GONE);
    }

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Accessibility state is read before super.onCreate and passed to createHeader below.
    	AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
    	accessibilityEnabled = am.isEnabled();
    	boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();
    	
        super.onCreate(savedInstanceState);
		setTheme(myApplication.themeId);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_catalog_custom_themes_layout);
		AppSettings2 colors = myApplication.defaultTheme;
		previewPanel = colors.createHeader(
				this, this, 
				R.string.select_theme, 
				accessibilityEnabled, 
				false, colors.headerPrimaryStyle, colors.headerSecondaryStyle, changeListener);
		
		float density = myApplication.density;
		themeListView = (ListView) findViewById(R.id.customThemesListView);
		AppSettings2 theme = myApplication.defaultTheme;
		BackgroundSettings bg = theme.background;
		// A background is applied to the list only when the theme asks for one.
		if (bg.change_background) {
			theme.applyBackground(
					themeListView, bg.getViewBackgroundDrawable(themeListView));
		}

        fullScreenImageView = (ImageView) findViewById(R.id.customThemesFullScreenImageView);
        fullScreenImageView.setOnClickListener(ActivityCatalogCustomThemes.this);
        // Swipe down triggers the up button (previous theme), swipe up triggers the down button
        // (next theme), left triggers next image and right triggers previous image. Each gesture
        // acts only while its button is visible, that is, while the viewer is open.
        fullScreenImageView.setOnTouchListener(new SwipeGestureListener(ActivityCatalogCustomThemes.this) {
	        @Override
	        public void onSwipeDown() {
	        	if (fullScreenUpButton.getVisibility() == View.VISIBLE) {
	            	fullScreenUpButton.callOnClick();
	        	}
	        }
	        @Override
	        public void onSwipeLeft() {
	        	if (fullScreenNextButton.getVisibility() == View.VISIBLE) {
	            	fullScreenNextButton.callOnClick();
	        	}
	        }
	        @Override
	        public void onSwipeRight() {
	        	if (fullScreenPrevButton.getVisibility() == View.VISIBLE) {
	            	fullScreenPrevButton.callOnClick();
	        	}
	        }
	        @Override
	        public void onSwipeUp() {
	        	if (fullScreenDownButton.getVisibility() == View.VISIBLE) {
	            	fullScreenDownButton.callOnClick();
	        	}
	        }
	        @Override
	        public void onSingleTap() {
	        	fullScreenImageView.callOnClick();
	        }
        });
        
        // Each overlay control starts hidden, routes clicks to onClick, and shows only through
        // showFullScreen.
        fullScreenCloseButton = (ImageButton) findViewById(R.id.customThemesFullScreenClose);
        fullScreenCloseButton.setVisibility(View.GONE);
        fullScreenCloseButton.setOnClickListener(ActivityCatalogCustomThemes.this);
        fullScreenCloseButton.setImageBitmap(
			myApplication.defaultTheme.loadBitmap(getResources(), R.drawable.ic_cancel_white_72dp));
        
        fullScreenThemeName = (TextView) findViewById(R.id.customThemesFullScreenThemeName);
        fullScreenThemeName.setVisibility(View.GONE);

        fullScreenThemeNavigator = (TextView) findViewById(R.id.customThemesFullScreenThemeNavigator);
        fullScreenThemeNavigator.setVisibility(View.GONE);
        
        fullScreenApplyButton = (ImageButton) findViewById(R.id.customThemesFullScreenApply);
        fullScreenApplyButton.setVisibility(View.GONE);
        fullScreenApplyButton.setOnClickListener(ActivityCatalogCustomThemes.this);
        fullScreenApplyButton.setImageBitmap(
			myApplication.defaultTheme.loadBitmap(getResources(), R.drawable.ic_check_circle_white_72dp));

        fullScreenNextButton = (ImageButton) findViewById(R.id.customThemesFullScreenNext);
        fullScreenNextButton.setVisibility(View.GONE);
        fullScreenNextButton.setOnClickListener(ActivityCatalogCustomThemes.this);
        fullScreenNextButton.setImageBitmap(
			myApplication.defaultTheme.loadBitmap(getResources(), R.drawable.ic_navigation_right_white_72dp));

        fullScreenPrevButton = (ImageButton) findViewById(R.id.customThemesFullScreenPrev);
        fullScreenPrevButton.setVisibility(View.GONE);
        fullScreenPrevButton.setOnClickListener(ActivityCatalogCustomThemes.this);
        fullScreenPrevButton.setImageBitmap(
			myApplication.defaultTheme.loadBitmap(getResources(), R.drawable.ic_navigation_left_white_72dp));
                
        fullScreenUpButton = (ImageButton) findViewById(R.id.customThemesFullScreenUp);
        fullScreenUpButton.setVisibility(View.GONE);
        fullScreenUpButton.setOnClickListener(ActivityCatalogCustomThemes.this);
        fullScreenUpButton.setImageBitmap(
			myApplication.defaultTheme.loadBitmap(getResources(), R.drawable.ic_navigation_up_white_72dp));
        
        fullScreenDownButton = (ImageButton) findViewById(R.id.customThemesFullScreenDn);
        fullScreenDownButton.setVisibility(View.GONE);
        fullScreenDownButton.setOnClickListener(ActivityCatalogCustomThemes.this);
        fullScreenDownButton.setImageBitmap(
			myApplication.defaultTheme.loadBitmap(getResources(), R.drawable.ic_navigation_down_white_72dp));

        findViewById(R.id.ib_OptionsMenu).setVisibility(View.GONE);
        // In full-screen mode the header spacer is sized to the status bar height so the header
        // clears it.
        if (ContactUtils.isFullScreenMode()) {
        	View emptyPadding = findViewById(R.id.activity_header_preview_empty);
        	if (emptyPadding != null) {
        		emptyPadding.setVisibility(View.VISIBLE);
        		emptyPadding.setLayoutParams(
        				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ContactUtils.statusBarHeight));
        	}
        } else {
        	findViewById(R.id.activity_header_preview_empty).setVisibility(View.GONE);
        }
		findViewById(R.id.tv_activity_subtitle).setVisibility(View.GONE);

		// With MainActivity.hasError set, the divider fades to transparent at both ends; otherwise
		// it is a solid dividerColor line.
		if (MainActivity.hasError) {
	  		GradientDrawable gradient = new GradientDrawable(
	  				GradientDrawable.Orientation.RIGHT_LEFT, 
	  				new int[] {0x00000000, myApplication.defaultTheme.dividerColor, 0x00000000,});
			themeListView.setDivider(gradient);
		} else {
			int c1 = myApplication.defaultTheme.dividerColor;
	  		GradientDrawable gradient = new GradientDrawable(
	  				GradientDrawable.Orientation.RIGHT_LEFT, 
	  				new int[] {c1, c1, c1,});
			themeListView.setDivider(gradient);
		}
		// The divider height is taken from MainActivity.contactLimit.
		themeListView.setDividerHeight(MainActivity.contactLimit);
		// Starts with no row marked with the check mark.
		selectedId = -1;

		ContactUtils.setActivityOrientation(this, myApplication.screenOrientationMode);
		
        final View decorView = getWindow().getDecorView();
        // Pads the window for system insets. The top inset is dropped in full-screen mode, and
        // only the first non-zero of left, right and bottom is applied, in that order. For
        // example, with a bottom inset of 48 and both edgeToEdge and ignoreBottomInset on, the
        // bottom padding is 0, but 48 still reaches updateNavigationBarView.
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
            	boolean fullscreen = myApplication.defaultTheme.fullScreen;
            	int top = fullscreen ? 0 : insets.getSystemWindowInsetTop();
            	int left = 0;
            	int right = 0;
            	int bottom = 0;
            	int bNewLeft = 0;
            	int bNewRight = 0;
            	int bNewBottom = 0;
            	
            	// hasScreenSize is recomputed on each insets pass: true for any left or right
            	// inset, or for a bottom inset above 1.
            	ContactUtils.hasScreenSize = false;
            	if (insets.getSystemWindowInsetLeft() != 0) {
            		bNewLeft = insets.getSystemWindowInsetLeft();
            		left = bNewLeft;
            		ContactUtils.hasScreenSize = true;
            	} else
            	if (insets.getSystemWindowInsetRight() != 0) {
            		bNewRight = insets.getSystemWindowInsetRight();
            		right = bNewRight;
            		ContactUtils.hasScreenSize = true;
            	} else
            	if (insets.getSystemWindowInsetBottom() != 0) {
            		bNewBottom = insets.getSystemWindowInsetBottom();
                	AppSettings2 theme = myApplication.defaultTheme;
            		bottom = (theme.edgeToEdge && theme.ignoreBottomInset) ? 0 : bNewBottom;
            		if (bNewBottom > 1) {
            			ContactUtils.hasScreenSize = true;
            		}
            	}

            	myApplication.defaultTheme.applySystemBars(ActivityCatalogCustomThemes.this);

            	ContactUtils.setDecorPadding(ActivityCatalogCustomThemes.this, left, top, right, bottom);

            	if (myApplication.defaultTheme.edgeToEdge) {
                	ContactUtils.updateNavigationBarView(previewPanel, bNewLeft, bNewRight, bNewBottom);
                }
            	
				myApplication.defaultTheme.adjustPreviewLayout(ActivityCatalogCustomThemes.this, 
						themeListView, (LinearLayout)findViewById(R.id.full_screen_preview_layout));
                
        		// The insets are consumed so child views do not apply them a second time.
        		return insets.consumeSystemWindowInsets();
            }
        });
		
        // Loading starts last because the loader's onPreExecute uses fullScreenImageView and the
        // header views set up above.
        new ThemeCatalogLoader().execute();
    }

    @Override
    public void onDestroy() {
    	// Unregisters this context and releases the video handle given to the header.
    	myApplication.unregisterContext(this);
    	myApplication.releaseVideo(changeListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Animations and video are paused while the activity is not in the foreground and resumed
        // in onResume.
        myApplication.stopAnimations();
        myApplication.pauseVideo(changeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        myApplication.startAnimations();
        myApplication.resumeVideo(changeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Clearing after super drops everything saved, including view state, so a recreated
    	// activity starts fresh and reloads the catalog.
    	outState.clear();
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  { 
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Back first closes an open viewer and consumes the key; only when the viewer is
            	// hidden does it reach the default handling.
            	if (fullScreenCloseButton.getVisibility() == View.VISIBLE) {
            		hideFullScreen();
            		return true;
            	}
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
