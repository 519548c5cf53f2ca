/*
 * Hosts the compact contact editor and a photo selection screen as two fragments in one container,
 * and swaps between them by hiding one and showing the other. On each creation it rebuilds two
 * static, preference-ordered lists of contact data mimetypes (one for creating, one for editing),
 * restores the fragment state, and hands the intent to the editor fragment. Photo dialog actions
 * and activity results go through a lazily built presenter. The presenter's callbacks write the
 * chosen or cleared photo into the editor view's photo source and can switch back to the editor. A
 * window-insets listener turns system bar and keyboard insets into decor padding and header
 * placement.
 */
package ru.lanlaren.acontactnext.contacts.activities;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;
import android.widget.Toolbar;

import com.android.contacts.common.activity.RequestPermissionsActivity;
import com.yqritc.scalablevideoview.ScalableVideoView;

import app.cis.ReviewCacheUpdater;
import app.model.BackgroundSettings;
import app.model.ItemViewHolder;
import app.model.NullSafePreferences;
import app.model.SavedListItem;
import app.settings.AppSettings2;
import app.settings.ContactUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import imageloader.ImageLoader;
import model.PhotoSource;
import presenter.BasePresenter;
import util.BitmapUtils;

import ru.lanlaren.acontactnext.contacts.editor.CompactContactEditorFragment;
import ru.lanlaren.acontactnext.contacts.editor.CompactRawContactsEditorView;
import ru.lanlaren.acontactnext.contacts.editor.ContactPhotoDialog;
import ru.lanlaren.acontactnext.contacts.editor.EditorFragment;
import ru.lanlaren.acontactnext.contacts.editor.PhotoSelectionFragment;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Acts as the photo dialog's listener and the photo selector's host, so both report to this
 * activity, which forwards to the presenter callbacks.
 */
public class CompactContactEditorActivity extends EditorBaseActivity implements
			ContactPhotoDialog.PhotoChangeListener,
			PhotoSelectionFragment.PhotoSelectionHost {
	/**
	 * Created on demand by getPresenter and set back to null after a photo is selected, so the
	 * next presenter picks up the current photoMode and isPhotoSelection.
	 */
	public CompactEditorPresenter presenter;
	public PhotoSelectionFragment photoSelectorFragment;
	/**
	 * Set by showPhotoSourceDialog, passed to every new presenter, and kept across recreation
	 * under "photo_mode".
	 */
	public int photoMode;
	/**
	 * True while the photo selector fragment is shown; it becomes returnToEditor for a new
	 * presenter and makes back return to the editor instead of finishing.
	 */
	public boolean isPhotoSelection;
	/**
	 * Written by launchPhotoIntent and onPhotoSelected; saved as Uri.EMPTY's string when null, so
	 * the restore path never parses a missing value.
	 */
	public Uri photoUri;
	/**
	 * Assigned at the end of onCreate from setupSystemBars; the insets listener reads it to hide
	 * or position the header.
	 */
	public ItemViewHolder headerView;
	/**
	 * When true, the insets listener consumes the insets at once and applies no padding.
	 */
	public boolean consumeInsets = false;
	public String[] pendingMimetypes = null;
	public String[] pendingLabels = null;

	/**
	 * Static, so it is shared by all instances; createMimetypeItems clears and refills it on every
	 * onCreate.
	 */
	public static ArrayList<SavedListItem> createItems = new ArrayList<SavedListItem>();
	public static List<String> createMimetypes;

	public static ArrayList<SavedListItem> editItems = new ArrayList<SavedListItem>();
	public static List<String> editMimetypes;

	/**
	 * Entries are looked up by SavedListItem id in buildMimetypeList, so their order must stay in
	 * step with the numbers used in createMimetypeItems (index 0 nickname through index 11 group
	 * membership).
	 */
	public static final String[] mimetypes = {
		"vnd.android.cursor.item/nickname",
		"vnd.android.cursor.item/organization",
		"vnd.android.cursor.item/phone_v2",
		"vnd.android.cursor.item/sip_address",
		"vnd.android.cursor.item/email_v2",
		"vnd.android.cursor.item/postal-address_v2",
		"vnd.android.cursor.item/im",
		"vnd.android.cursor.item/website",
		"vnd.android.cursor.item/contact_event",
		"vnd.android.cursor.item/relation",
		"vnd.android.cursor.item/note",
		"vnd.android.cursor.item/group_membership"
	};

	/**
	 * Builds twelve items for each of two preference keys, loads each one's saved state,
	 * normalizes their positions and turns them into mimetype lists. Create and edit use separate
	 * keys, so each can have its own order.
	 */
	public static void createMimetypeItems(Context context) {
		NullSafePreferences prefs = new NullSafePreferences(context);
		SavedListItem item;

		// The static list keeps items from earlier calls, so it is emptied before the twelve
		// entries are added again.
		createItems.clear();
		// Both numeric arguments equal this entry's index in mimetypes (0 here, nickname), and
		// later entries follow the same pattern up to 11.
		item = new SavedListItem("contact_editor_mimetypes_create_items", context.getString(R.string.nicknameLabelsGroup), 0, 0, true);
		item.load(prefs);
		createItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_create_items", context.getString(R.string.organizationLabelsGroup), 1, 1, true);
		item.load(prefs);
		createItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_create_items", context.getString(R.string.phoneLabelsGroup), 2, 2, true);
		item.load(prefs);
		createItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_create_items", context.getString(R.string.label_sip_address), 3, 3, true);
		item.load(prefs);
		createItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_create_items", context.getString(R.string.emailLabelsGroup), 4, 4, true);
		item.load(prefs);
		createItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_create_items", context.getString(R.string.postal_address), 5, 5, true);
		item.load(prefs);
		createItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_create_items", context.getString(R.string.imLabelsGroup), 6, 6, true);
		item.load(prefs);
		createItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_create_items", context.getString(R.string.websiteLabelsGroup), 7, 7, true);
		item.load(prefs);
		createItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_create_items", context.getString(R.string.eventLabelsGroup), 8, 8, true);
		item.load(prefs);
		createItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_create_items", context.getString(R.string.relationLabelsGroup), 9, 9, true);
		item.load(prefs);
		createItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_create_items", context.getString(R.string.label_notes), 10, 10, true);
		item.load(prefs);
		createItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_create_items", context.getString(R.string.groupsLabel), 11, 11, true);
		item.load(prefs);
		createItems.add(item);

		// With toSort false the list stays ordered by saved position after renumbering, and that
		// order becomes the order of createMimetypes.
		correctOrderedList(createItems, prefs, false);

		// The result always starts with the structured name mimetype, followed by the twelve types
		// in position order.
		createMimetypes = buildMimetypeList(createItems);

		editItems.clear();
		item = new SavedListItem("contact_editor_mimetypes_edit_items", context.getString(R.string.nicknameLabelsGroup), 0, 0, true);
		item.load(prefs);
		editItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_edit_items", context.getString(R.string.organizationLabelsGroup), 1, 1, true);
		item.load(prefs);
		editItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_edit_items", context.getString(R.string.phoneLabelsGroup), 2, 2, true);
		item.load(prefs);
		editItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_edit_items", context.getString(R.string.label_sip_address), 3, 3, true);
		item.load(prefs);
		editItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_edit_items", context.getString(R.string.emailLabelsGroup), 4, 4, true);
		item.load(prefs);
		editItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_edit_items", context.getString(R.string.postal_address), 5, 5, true);
		item.load(prefs);
		editItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_edit_items", context.getString(R.string.imLabelsGroup), 6, 6, true);
		item.load(prefs);
		editItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_edit_items", context.getString(R.string.websiteLabelsGroup), 7, 7, true);
		item.load(prefs);
		editItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_edit_items", context.getString(R.string.eventLabelsGroup), 8, 8, true);
		item.load(prefs);
		editItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_edit_items", context.getString(R.string.relationLabelsGroup), 9, 9, true);
		item.load(prefs);
		editItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_edit_items", context.getString(R.string.label_notes), 10, 10, true);
		item.load(prefs);
		editItems.add(item);
		item = new SavedListItem("contact_editor_mimetypes_edit_items", context.getString(R.string.groupsLabel), 11, 11, true);
		item.load(prefs);
		editItems.add(item);

		correctOrderedList(editItems, prefs, false);

		editMimetypes = buildMimetypeList(editItems);
	}

	/**
	 * Goes through the presenter callbacks, so a delete from the dialog clears the photo the same
	 * way a selector action does, including the optional return to the editor.
	 */
	@Override
	public void deletePhoto() {
		((CompactEditorPresenter) getPresenter()).callbacks.onPhotoCleared();
	}

	@Override
	public void openGallery() {
		((CompactEditorPresenter) getPresenter()).callbacks.openGallery();
	}

	@Override
	public void openCamera() {
		((CompactEditorPresenter) getPresenter()).callbacks.openCamera();
	}

	/**
	 * Stores the target and clears isPhotoSelection before showing the dialog, so a presenter
	 * created from this point has returnToEditor false.
	 */
	public void showPhotoSourceDialog(int target) {
		photoMode = target;

		isPhotoSelection = false;
		int mode = ContactPhotoDialog.DEFAULT_MODE;

		Bundle args = new Bundle();
		args.putInt("photoMode", target);
		DialogFragment dialog = new ContactPhotoDialog();
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), "photoSource");
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// Applies the application's chosen locale before the theme and layout are inflated, so
		// resources in this activity use that language.
		if (((myApplication) getApplication()).locale != null) {
		    Locale locale = ((myApplication) getApplication()).locale;
		    Locale.setDefault(locale);
		    Configuration config = new Configuration();
		    config.setLocale(locale);
		    createConfigurationContext(config);
		    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}

		setTheme(myApplication.themeId);
		setTheme(R.style.EditorActivityTheme);
		myApplication.loadTheme(this);

		// When RequestPermissionsActivity.d returns true, onCreate stops here, before any layout,
		// fragments or intent loading.
		if (RequestPermissionsActivity.requestContactsAndCallLog(this)) {
		    return;
		}

		// Rebuilt on every creation so changes to the saved mimetype order show up the next time
		// the editor opens.
		createMimetypeItems(this);

		// Deletes leftover temporary photo and video files with these suffixes before a new edit
		// starts.
		ContactUtils.deletePhotoFile("_edit_contact_photo");
		ContactUtils.deleteVideoFile("_edit_contact_video");

		setContentView(R.layout.compact_contact_editor_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setActionBar(toolbar);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getResources().getString(actionBarTitle));
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// On a fresh start both fragments go into the same container with the selector hidden;
		// their tags let the restore branch find them after recreation.
		if (savedState == null) {
			editorFragment = new CompactContactEditorFragment();
			photoSelectorFragment = new PhotoSelectionFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction()
					.add(R.id.fragment_container, (CompactContactEditorFragment)editorFragment, "compact_editor")
					.add(R.id.fragment_container, photoSelectorFragment, "photo_selector")
					.hide(photoSelectorFragment);
			transaction.commit();
		} else {
			// Keys match those written in onSaveInstanceState; photo_uri is always written, so
			// Uri.parse gets a string.
			photoMode = savedState.getInt("photo_mode");
			isPhotoSelection = savedState.getBoolean("is_photo_selection");
			actionBarTitle = savedState.getInt("action_bar_title");
			photoUri = Uri.parse(savedState.getString("photo_uri"));
			editorFragment = (CompactContactEditorFragment)getFragmentManager().findFragmentByTag("compact_editor");
			photoSelectorFragment =	(PhotoSelectionFragment)getFragmentManager().findFragmentByTag("photo_selector");
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// Re-applies the visibility and action bar title that match the screen that was
			// showing when state was saved.
			if (isPhotoSelection) {
				transaction.hide((CompactContactEditorFragment)editorFragment)
						.show(photoSelectorFragment);
				getActionBar().setTitle(getResources().getString(R.string.photo_picker_title));
			} else {
				transaction.show((CompactContactEditorFragment)editorFragment)
						.hide(photoSelectorFragment);
				getActionBar().setTitle(getResources().getString(actionBarTitle));
			}
			transaction.commit();
		}

		((EditorFragment) editorFragment).callbacks = editorCallbacks;
		// Like the callbacks above, this link is set on every creation, because fragments found by
		// tag after a restore are new objects.
		photoSelectorFragment.listener = this;
		final Intent intent = getIntent();
		String action = intent.getAction();
		// Only the EDIT action passes its data URI; any other action loads the editor with a null
		// URI.
		Uri uri = "android.intent.action.EDIT".equals(action) ? intent.getData() : null;
		editorFragment.load(action, uri, intent.getExtras());

		ContactUtils.setActivityOrientation(this, myApplication.screenOrientationMode);

		getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
				// Consumes the insets without applying padding, header placement or header layout
				// updates.
				if (consumeInsets)
					return insets == null ? null : insets.consumeSystemWindowInsets();

				int decorPaddingLeft = 0;
				// In full-screen mode the status bar height is not reserved at the top.
				int decorPaddingTop = myApplication.defaultTheme.fullScreenMode ? 0 : insets.getSystemWindowInsetTop();
				int decorPaddingRight = 0;
				int decorPaddingBottom = 0;
				// Height of a navigation panel docked at the bottom
				int bottomPanelHeight = 0;

				// A bottom inset above 150dp means the keyboard is shown
				boolean isKbdOpened = insets.getSystemWindowInsetBottom() > (int) (myApplication.density * 150.0F);

				// Example: with density 2.0 the threshold is 300 px, so a bottom inset of 800
				// counts as an open keyboard and becomes the bottom padding.
				if (isKbdOpened) {
					decorPaddingBottom = insets.getSystemWindowInsetBottom();
				}

				// Reset on each pass and set true only when a left, right or bottom inset is
				// found; the left inset is checked first, then right, then bottom.
				ContactUtils.hasScreenSize = false;
				if (insets.getSystemWindowInsetLeft() == 0) {
					if (insets.getSystemWindowInsetRight() != 0) {
						// right panel docked
						decorPaddingRight = insets.getSystemWindowInsetRight();
						ContactUtils.hasScreenSize = true;
					} else
					if (insets.getSystemWindowInsetBottom() != 0) {
						// bottom panel docked
						bottomPanelHeight = insets.getSystemWindowInsetBottom();
						// The bottom inset goes into the decor padding unless the theme is both
						// insetsAware and bottomInsetsAware. With the keyboard open this branch
						// also takes the keyboard height as bottomPanelHeight.
						if (!myApplication.defaultTheme.insetsAware || !myApplication.defaultTheme.bottomInsetsAware) {
							decorPaddingBottom = bottomPanelHeight;
						}
						// A bottom inset of only 1 px leaves the flag false.
						if (bottomPanelHeight > 1)
							ContactUtils.hasScreenSize = true;
					}
				} else {
					// left panel docked
					decorPaddingLeft = insets.getSystemWindowInsetLeft();
					ContactUtils.hasScreenSize = true;
				}

				myApplication.defaultTheme.applyWindowInsets(CompactContactEditorActivity.this);

				ContactUtils.setDecorPadding(CompactContactEditorActivity.this, decorPaddingLeft, decorPaddingTop, decorPaddingRight, decorPaddingBottom);
    			// For insets-aware themes an open keyboard with a bottom panel hides the header.
    			// Otherwise positionBar places it from the side paddings and the bottom panel
    			// height.
    			if (myApplication.defaultTheme.insetsAware) {
    			if (isKbdOpened) {
    				if (bottomPanelHeight > 0) {
    					if (headerView.view != null && headerView.view.getVisibility() != View.INVISIBLE)
    						headerView.view.setVisibility(View.INVISIBLE);
    				}
    			} else {
	    			ContactUtils.updateNavigationBarView(headerView,
	    					decorPaddingLeft, decorPaddingRight, bottomPanelHeight);
    			}
    			}

				if (editorFragment != null)
					myApplication.defaultTheme.updateHeaderLayout(CompactContactEditorActivity.this, isKbdOpened);

				// Consumed here so child views do not apply the same system insets again.
				return insets.consumeSystemWindowInsets();
			}
		});

    	// A custom background is applied to the video view and main layout only after awaitLoaded
    	// is called on the settings; otherwise a plain theme color is used.
    	if (myApplication.defaultTheme.backgroundSettings.change_background) {
    		ScalableVideoView videoView = (ScalableVideoView)findViewById(R.id.main_screen_layout_video);
    		View mainLayout = findViewById(R.id.mainLayout);
    		BackgroundSettings bs2 = myApplication.defaultTheme.backgroundSettings;
    		bs2.awaitLoaded();
    		myApplication.defaultTheme.applyBackground(videoView, mainLayout, bs2, handler);
    	}
		else
			findViewById(R.id.mainLayout).setBackgroundColor(myApplication.defaultTheme.backgroundColor);

        if (!AppSettings2.roundedCornersEnabled)
            findViewById(R.id.iv_groupsdetailsRoundedEdge).setVisibility(View.GONE);

		View rootFrame = findViewById(R.id.top_menu_other_screens_layout);
		if (rootFrame != null) {
			Drawable uniqueBackground = myApplication.defaultTheme.createViewBackground(rootFrame);
			rootFrame.setBackgroundDrawable(uniqueBackground);
		}

		// Without a custom action bar background the drawable is set to null rather than left as
		// the theme default.
		if (myApplication.defaultTheme.actionBarBackground.change_background) {
			if (getActionBar() != null) {
				getActionBar().setBackgroundDrawable(myApplication.defaultTheme.actionBarBackground.getViewBackgroundDrawable(ContactUtils.getActionBarContainer(this)));
			}
		}
		else
		{
			if (getActionBar() != null)
				getActionBar().setBackgroundDrawable(null);
		}

		if (ContactUtils.isFullScreenMode() && myApplication.defaultTheme.headerColorEnabled) {
            findViewById(R.id.activity_header_empty).setBackgroundColor(myApplication.defaultTheme.headerColor);
        }
        // headerView is assigned only here, after the insets listener has been registered.
        headerView = ContactUtils.setupSystemBars(this, R.id.activity_header_empty,
                myApplication.defaultTheme.statusBarVisible, true, true);

		ReviewCacheUpdater.update(this);
	}

	/**
	 * Reports the editor fragment's own changed flag; it assumes editorFragment is a
	 * CompactContactEditorFragment.
	 */
	public boolean isEditorChanged() {
		return ((CompactContactEditorFragment)editorFragment).changed;
	}

	/**
	 * Renumbers the items if their saved positions are not consecutive.
	 * Returns true if any item is not at its default position.
	 */
	public static boolean correctOrderedList(ArrayList<SavedListItem> items, NullSafePreferences prefs, boolean toSort) {
		boolean equal = true;

		// Sorting by position first lets one pass detect gaps. Example: positions 0, 2, 3 fail at
		// index 1 and are rewritten and saved as 0, 1, 2. An empty list skips both loops and
		// returns false.
		Collections.sort(items, new SavedListItem.PositionComparator());

		int index = 0;
		for (SavedListItem item : items) {
			if (item.position != index) {
				equal = false;
				break;
			}
			index++;
		}
		if (!equal) {
			int position = 0;
			for (SavedListItem item : items) {
				item.position = position;
				item.save(prefs);
				position++;
			}
		}
		// This uses SavedListItem's natural ordering, which can differ from position order;
		// callers here pass false.
		if (toSort)
		Collections.sort(items);

		// Compares against originalPosition after any renumbering, so the result reflects the
		// order actually saved.
		boolean sorted = true;
		for (SavedListItem item : items) {
			if (item.position != item.originalPosition) {
				sorted = false;
				break;
			}
		}
		return !sorted;
	}

	/**
	 * Example: items with ids 2 and 0, in that order, give [name, phone_v2, nickname]. Ids outside
	 * 0..11 are skipped without error.
	 */
	public static List<String> buildMimetypeList(ArrayList<SavedListItem> items) {
		ArrayList<String> list = new ArrayList<String>();
		list.add("vnd.android.cursor.item/name");
		for (SavedListItem item : items) {
			if (item.id >= 0 && item.id < mimetypes.length)
				list.add(mimetypes[item.id]);
		}
		return list;
	}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		// The presenter may be null after recreation or after a photo was selected, so it is
		// rebuilt from the restored photoMode and isPhotoSelection before the result is handed
		// over. Results it does not handle go to the superclass.
		if (presenter == null)
			presenter = (CompactEditorPresenter)getPresenter();
		if (!presenter.handleActivityResult(requestCode, resultCode, resultIntent))
			super.onActivityResult(requestCode, resultCode, resultIntent);
    }

	@Override
	public void onBackPressed() {
		// While the photo selector is showing, back returns to the editor instead of leaving the
		// activity.
		if (isPhotoSelection) {
			isPhotoSelection = false;
			switchToEditor();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		// The context is unregistered before the superclass tears the activity down.
		myApplication.unregisterContext(this);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		// These keys must match the ones read in the restore branch of onCreate.
		outState.putInt("photo_mode", photoMode);
		outState.putBoolean("is_photo_selection", isPhotoSelection);
		outState.putInt("action_bar_title", actionBarTitle);
		Uri photo = photoUri != null ? photoUri : Uri.EMPTY;
		outState.putString("photo_uri", photo.toString());
	}

    /**
     * Inner class, so its callbacks reach the activity's fragments and photoUri directly.
     * returnToEditor is fixed when it is built.
     */
    public final class CompactEditorPresenter extends BasePresenter {
		public final PresenterCallbacks callbacks = new PresenterCallbacks();
		public boolean returnToEditor;

    	public CompactEditorPresenter(int photoMode, boolean returnToEditor) {
    		super(CompactContactEditorActivity.this, null, photoMode, false, new ImageLoader(CompactContactEditorActivity.this, 0, null, 0, null, false, 0));
    		this.returnToEditor = returnToEditor;
    	}

	    @Override
	    public BasePresenterCallbacks getCallbacks() {
	        return callbacks;
	    }

	    public final class PresenterCallbacks extends BasePresenterCallbacks {
			@Override
			public void onPhotoCleared() {
				CompactContactEditorFragment editorFragment = (CompactContactEditorFragment) CompactContactEditorActivity.this.editorFragment;
				CompactRawContactsEditorView editorView = (CompactRawContactsEditorView) editorFragment.editorView;
				PhotoSource photoSource = editorView.photoSource;
				photoSource.modified = true;
				photoSource.flush();
				photoSource.values.put("data15", (byte[]) null);

				editorView.photoView.clearPhoto();

				editorFragment.updatedPhotos.remove(String.valueOf(editorFragment.photoRawContactId));

				if (returnToEditor)
					CompactEditorPresenter.this.getActivity().switchToEditor();
			}
			@Override
			public Uri getPhotoUri() {
		        return photoUri;
			}
			@Override
			public void onPhotoSelected(Uri uri) throws FileNotFoundException {
				photoUri = uri;

				CompactContactEditorFragment editorFragment = (CompactContactEditorFragment) CompactContactEditorActivity.this.editorFragment;
				Bitmap bitmap = BitmapUtils.loadBitmap(editorFragment.getActivity(), uri);
				if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
					editorFragment.updatedPhotos.putParcelable(String.valueOf(editorFragment.photoRawContactId), uri);

					CompactRawContactsEditorView editorView = (CompactRawContactsEditorView) editorFragment.editorView;
					editorView.photoSource.modified = false;
					editorView.refreshPhoto();
					editorView.photoSource.setPhotoEnabled(true);

			        try {
			            Context context = editorView.getContext();
	    				byte[] photoData = BitmapUtils.decodeBitmap(context,
	    						BitmapUtils.loadBitmap(context,  uri)).data;
			            if (photoData != null) {
			    			PhotoSource photoSource = editorView.photoSource;
			    		    photoSource.flush();
			    		    photoSource.values.put("data15", photoData);
			            }
			        } catch (FileNotFoundException exc) {
			            Log.e("CompactEditorView", "Failed to get bitmap from photo Uri");
			        }

					editorView.photoView.setFullSizedPhoto(uri);
				} else {
					Toast.makeText(editorFragment.context, R.string.contactPhotoSavedErrorToast, Toast.LENGTH_SHORT).show();
				}

				if (returnToEditor)
					CompactEditorPresenter.this.getActivity().switchToEditor();
				// Dropping the presenter means the next photo action builds a new one with the
				// mode and selection state current at that time.
				presenter = null;
			}
			@Override
			public void onPhotoCancelled() {
				if (returnToEditor)
					CompactEditorPresenter.this.getActivity().switchToEditor();
			}
	    }

		@Override
		public void launchPhotoIntent(Intent intent, int requestCode, Uri uri) {
			photoUri = uri;
			startActivityForResult(intent, requestCode);
		}

	    final CompactContactEditorActivity getActivity() {
	    	return CompactContactEditorActivity.this;
	    }
	}

	/**
	 * Fades from the selector to the editor, restores the editor's action bar title and clears
	 * isPhotoSelection, so a later back press leaves the activity.
	 */
	public final void switchToEditor() {
		getFragmentManager().beginTransaction()
		.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
		.hide(photoSelectorFragment)
		.show((CompactContactEditorFragment)editorFragment)
		.commit();
		getActionBar().setTitle(getResources().getString(actionBarTitle));
		isPhotoSelection = false;
	}

	/**
	 * Built lazily from the current photoMode and isPhotoSelection; an existing presenter is
	 * reused until it is reset to null.
	 */
	public final BasePresenter getPresenter() {
		if (presenter == null)
			presenter = new CompactEditorPresenter(photoMode, isPhotoSelection);
		return presenter;
	}
}
