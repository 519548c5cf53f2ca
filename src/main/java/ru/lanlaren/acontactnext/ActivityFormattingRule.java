/*
 * Edits one phone-number formatting rule, made of a priority, a mask and an optional replacement
 * rule, and saves or deletes it through a bound DBService. onCreate builds the widgets and their
 * listeners around an empty ClassFormattingRule, then binds the service; when the connection
 * arrives, the rule whose id came in the intent is read from the formattingrules table and pushed
 * into the widgets. The seek bar and text watchers write each edit straight into the shared rule
 * object, while validateInput re-checks mask and rule on every change and sets the state of the
 * options button, which acts as save. On save the rule is compared with the snapshot taken at load
 * to decide whether to set MainActivity.autoDial2.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.settings.ContactUtils;
import settings.DialogHelper;

import app.ui.KeyboardVisibilityDetector;
import app.ui.RepeatClickListener;

import app.model.ClassFormattingRule;
import app.model.ItemViewHolder;
import app.model.VideoHolder;

import java.util.regex.Pattern;

import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Handles the header back controls, the save and delete buttons and the two expandable comment
 * labels through a single onClick switch.
 */
public class ActivityFormattingRule extends Activity implements View.OnClickListener {

	public static final int DEFAULT_LEVEL = 0;
	
    /**
     * Id of the rule being edited, read from the "_FORMATTINGRULES_COLUMN_ID" intent extra; -1,
     * the default when the extra is absent, means a new rule, so nothing is loaded and the delete
     * button stays hidden.
     */
    public long ruleId;
    
    /**
     * Set only once onServiceConnected runs; the save and delete handlers reach the database
     * through it.
     */
    public DBService service;
    public boolean serviceBound = false;
    /**
     * Completes setup after bindService at the end of onCreate, so every widget it fills in
     * already exists.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            DBService.ServiceBinder myBinder = (DBService.ServiceBinder) binder;
            service = myBinder.getService();
            serviceBound = true;
            
            // read the formatting rule
            ContactsDatabase database = service.callDatabase;
            ClassFormattingRule loadedRule = new ClassFormattingRule();
            // For a new rule (ruleId < 0) the freshly constructed ClassFormattingRule is used as
            // is.
            if(ruleId >= 0) {
            	// Opens the database if the service has not opened it yet, then checks again
            	// before querying because opening may not succeed.
            	if(database.db == null || !database.db.isOpen()) {
            		database.openDatabase();
            	}
            	if(database.db != null && database.db.isOpen()) {
            		String query = "select _id, priority, mask, rule from formattingrules WHERE _id = " + String.valueOf(ruleId);
            		try {
            			Cursor cursor = database.db.rawQuery(query, null);
            			// If no row matches, loadedRule keeps its constructor defaults; a query
            			// exception is only logged, with the same fallback.
            			if(cursor != null && cursor.moveToFirst()) {
            				loadedRule._FORMATTINGRULES_COLUMN_ID = cursor.getLong(0);
            				loadedRule._FORMATTINGRULES_COLUMN_PRIORITY = cursor.getInt(1);
            				loadedRule._FORMATTINGRULES_COLUMN_MASK = cursor.getString(2);
            				loadedRule._FORMATTINGRULES_COLUMN_RULE = cursor.getString(3);
            			}
            			if(cursor != null) {
            				cursor.close();
            			}
            		} catch(Exception queryError) {
            			ContactUtils.logMessage('e', false, "APP_DBContacts", queryError.toString());
            		}
            	}
            }
            // Replaces the placeholder from onCreate and takes a copy as originalRule, the
            // baseline the save handler compares against to detect changes.
            rule = loadedRule;
            originalRule = new ClassFormattingRule(rule);

            // Fires the seek bar listener, which sets the priority caption and colour and writes
            // the value back into rule.
            prioritySeekBar.setProgress(rule._FORMATTINGRULES_COLUMN_PRIORITY);
                        
            // A stored rule equal to its mask means no translation, since saving without the check
            // copies the mask into the rule; otherwise the rule text is shown and the check is
            // set.
            if(rule._FORMATTINGRULES_COLUMN_RULE.equals(rule._FORMATTINGRULES_COLUMN_MASK)) translateCheck.setChecked(false);
            else {
            	ruleEdit.setText(rule._FORMATTINGRULES_COLUMN_RULE);
            	translateCheck.setChecked(true);
            }
            // Shows or hides the rule field for the check state just decided. Setting the mask
            // text next fires its watcher, which copies the value back into rule and runs
            // validateInput.
            updateRuleVisibility();
            maskEdit.setText(rule._FORMATTINGRULES_COLUMN_MASK);
            // When an existing mask is loaded the soft keyboard is kept hidden on entry; an empty
            // mask leaves the default input mode.
            if(rule._FORMATTINGRULES_COLUMN_MASK.length() > 0) {
            	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

	/**
	 * Taken from ContactUtils.isAccessibilityEnabled and passed to the header factory.
	 */
	public boolean useDarkTheme = false;
    /**
     * Last visibility reported by KeyboardVisibilityDetector; the insets listener also passes it
     * to selectBottomMargin.
     */
    public boolean keyboardShown = false;    

    public SeekBar prioritySeekBar;
    public ImageButton minusButton, plusButton;
    public ImageButton optionsButton;
    public TextView priorityComment, resultComment, maskComment, ruleComment;
    public CheckedTextView translateCheck;

    /**
     * Whether each comment label shows its full text or only the part before the first ':'.
     */
    public boolean maskCommentExpanded, ruleCommentExpanded;
    /**
     * These three views are assigned in the window-insets listener and read by the keyboard
     * listener; until the first insets pass they are null and the keyboard listener skips its
     * layout changes.
     */
    public View bottomMarginLayout = null;
    public View transparentNavbarLayout = null;
    public View opaqueNavbarLayout = null;

    public EditText maskEdit, ruleEdit;
	
	/**
	 * rule is the live edit buffer written by every widget listener; originalRule is the snapshot
	 * it is compared with on save.
	 */
	public ClassFormattingRule rule, originalRule;

	public ItemViewHolder header;
    /**
     * Handed to the header, then paused, resumed and released through myApplication in step with
     * the activity lifecycle.
     */
    public VideoHolder lifecycleListener = new VideoHolder();
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Theme and the no-title feature are set before setContentView, as Android requires
		// requestWindowFeature to come before content is added.
		setTheme(myApplication.themeId);

   	    useDarkTheme = ContactUtils.isAccessibilityEnabled(this);
   	    
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_formatting_rule);
	        
		// 1. HEADER
    	header = myApplication.defaultTheme.createHeader(this, this,
			R.string.formatting_rule_title,
			useDarkTheme, false,
			myApplication.defaultTheme.headerStyle,
			myApplication.defaultTheme.headerBackground,
			lifecycleListener
	    );
	    
    	View sub = findViewById(R.id.tv_activity_subtitle);
		sub.setVisibility(View.GONE);

	    // The themed background is applied to the list layout only when the theme asks for a
	    // custom one.
	    if(myApplication.defaultTheme.backgroundSettings.change_background) {
			View view = (View) findViewById(R.id.listLayout);
			myApplication.defaultTheme.setViewBackground(view, myApplication.defaultTheme.backgroundSettings.getBackground(view));
	    }

	    KeyboardVisibilityDetector.attach(this, 
			new KeyboardVisibilityDetector.KeyboardListener() {
				@Override
				public void onKeyboardVisibilityChanged(boolean visible, int size) {
					// Acts only on a change of visibility: an open keyboard hides the bottom
					// margin and swaps the transparent-navbar spacer for the opaque one, and a
					// closed keyboard restores both.
					if(ActivityFormattingRule.this.keyboardShown != visible) {
				        ActivityFormattingRule.this.keyboardShown = visible;
						if(ActivityFormattingRule.this.bottomMarginLayout != null) {
							if(visible) {
								ActivityFormattingRule.this.bottomMarginLayout.setVisibility(View.GONE);
								// Returning here still leaves the bottom margin updated when the
								// navbar spacers have not been found yet.
								if(ActivityFormattingRule.this.transparentNavbarLayout == null) return;
								if(ActivityFormattingRule.this.opaqueNavbarLayout == null) return;
								ActivityFormattingRule.this.transparentNavbarLayout.setVisibility(View.GONE);
								ActivityFormattingRule.this.opaqueNavbarLayout.setVisibility(View.VISIBLE);
							} else {
								ActivityFormattingRule.this.bottomMarginLayout.setVisibility(View.VISIBLE);
								if(ActivityFormattingRule.this.transparentNavbarLayout == null) return;
								if(ActivityFormattingRule.this.opaqueNavbarLayout == null) return;
								ActivityFormattingRule.this.opaqueNavbarLayout.setVisibility(View.GONE);
								ActivityFormattingRule.this.transparentNavbarLayout.setVisibility(View.VISIBLE);								
							}
						}
					}
				}
			}
	    );

        // /////////////////////////////////////////////////////////////////////
	    // Разбираем переданные параметры
        ruleId = this.getIntent().getLongExtra("_FORMATTINGRULES_COLUMN_ID", -1L);
        // Placeholder objects so the listeners attached below have a rule to write into before the
        // service delivers the stored one.
        rule = new ClassFormattingRule();
        originalRule = new ClassFormattingRule(rule);

        // /////////////////////////////////////////////////////////////////////
        priorityComment = (TextView) findViewById(R.id.textViewPriorityCommentLabel);
        resultComment = (TextView) findViewById(R.id.textViewResultCommentLabel);
        maskComment = (TextView) findViewById(R.id.textViewMaskCommentLabel);
        ruleComment = (TextView) findViewById(R.id.textViewRuleCommentLabel);

        ((TextView) findViewById(R.id.textViewPriorityLabel)).setText(getString(R.string.priority_title) + ":");
        ((TextView) findViewById(R.id.textViewMaskLabel)).setText(getString(R.string.mask_title) + ":");
        ((TextView) findViewById(R.id.textViewRuleLabel)).setText(getString(R.string.rule_title) + ":");
        ((TextView) findViewById(R.id.textViewResultLabel)).setText(getString(R.string.result_title) + ":");
        
        String maskInfo;
		maskCommentExpanded = false;
		maskInfo = getString(R.string.formatting_rules_mask_comment);
        // The label starts collapsed: unless expanded, the text is cut at its first ':' and ended
        // with '.', so "abc: def" becomes "abc."; text without ':' is shown whole.
        maskInfo = maskCommentExpanded || maskInfo.indexOf(':') < 0 ? maskInfo : maskInfo.substring(0, maskInfo.indexOf(':')) + ".";
        maskComment.setText(Html.fromHtml(maskInfo));
        // A collapsed label carries the "more" icon at its right; onClick swaps it for the "less"
        // icon below the text when expanded.
        maskComment.setCompoundDrawablesWithIntrinsicBounds(null, null, myApplication.defaultTheme.moreIcon.getDrawable(), null);
        maskComment.setOnClickListener(this);

        String ruleInfo;
        ruleCommentExpanded = false;
        ruleInfo = getString(R.string.formatting_rules_rule_comment);
        ruleInfo = ruleCommentExpanded || ruleInfo.indexOf(':') < 0 ? ruleInfo : ruleInfo.substring(0, ruleInfo.indexOf(':')) + ".";
        ruleComment.setText(Html.fromHtml(ruleInfo));
        ruleComment.setCompoundDrawablesWithIntrinsicBounds(null, null, myApplication.defaultTheme.moreIcon.getDrawable(), null);
        ruleComment.setOnClickListener(this);

		// Theme colours override the layout's defaults only when the theme uses custom colours.
		if (myApplication.defaultTheme.isCustomColors()) {
	        findViewById(R.id.divHeaderLine).setBackgroundColor(myApplication.defaultTheme.dividerColor);

	        ((TextView) findViewById(R.id.textViewResultLabel)).setTextColor(myApplication.defaultTheme.labelColor);
	        ((TextView) findViewById(R.id.textViewPriorityLabel)).setTextColor(myApplication.defaultTheme.labelColor);
	        ((TextView) findViewById(R.id.textViewMaskLabel)).setTextColor(myApplication.defaultTheme.labelColor);
	        ((TextView) findViewById(R.id.textViewRuleLabel)).setTextColor(myApplication.defaultTheme.labelColor);
	        ((EditText) findViewById(R.id.editTextMask)).setTextColor(myApplication.defaultTheme.textColor);
	        ((CheckedTextView) findViewById(R.id.checkedTextViewTranslate)).setTextColor(myApplication.defaultTheme.textColor);
	        ((EditText) findViewById(R.id.editTextRule)).setTextColor(myApplication.defaultTheme.textColor);
	        
	        ((TextView) findViewById(R.id.textViewResultCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
	        ((TextView) findViewById(R.id.textViewPriorityCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
	        ((TextView) findViewById(R.id.textViewMaskCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
	        ((TextView) findViewById(R.id.textViewRuleCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
			
		}
	        
		// /////////////////////////////////////////////////////////////////////
		prioritySeekBar = (SeekBar) findViewById(R.id.seekBarPriority);
		// Replaced with seek_bar_drawable because tintProgress casts the progress drawable to a
		// LayerDrawable whose android.R.id.progress layer is a ClipDrawable.
		prioritySeekBar.setProgressDrawable(getDrawable(R.drawable.seek_bar_drawable));
		prioritySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				String text;
				// Maps the value into five bands of 200: 0–199 ultra low grey, 200–399 low blue,
				// 400–599 medium green, 600–799 high yellow, anything else ultra high red. For 450
				// the caption reads the medium title followed by " (450)" and the bar turns green.
				// Every change, from the user or from code, is written into rule's priority.
				if(progress >= 0 && progress < 200) {
					text = getString(R.string.priority_ultralow_title);
					tintProgress(seekBar, Color.GRAY);
				}
				else if(progress >= 200 && progress < 400) {
					text = getString(R.string.priority_low_title);
					tintProgress(seekBar, Color.BLUE);
				}
				else if(progress >= 400 && progress < 600) {
					text = getString(R.string.priority_medium_title);
					tintProgress(seekBar, Color.GREEN);
				}
				else if(progress >= 600 && progress < 800) {
					text = getString(R.string.priority_high_title);
					tintProgress(seekBar, Color.YELLOW);
				}
				else {
					text = getString(R.string.priority_ultrahigh_title);
					tintProgress(seekBar, Color.RED);
				}
				priorityComment.setText(text + " (" + Integer.toString(progress) + ")");
				rule._FORMATTINGRULES_COLUMN_PRIORITY = progress;
			}
			// Tints only the progress layer, multiplying its colours by the band colour, and
			// leaves the track layer untouched.
			public void tintProgress(SeekBar seekBar, int color) {
			    ClipDrawable background = (ClipDrawable)
			        ((LayerDrawable) seekBar.getProgressDrawable())
			            .findDrawableByLayerId(android.R.id.progress);
			    background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
	    });
		minusButton = (ImageButton) findViewById(R.id.seekBarMinus);
		plusButton = (ImageButton) findViewById(R.id.seekBarPlus);
		
		minusButton.setImageDrawable(myApplication.defaultTheme.minusIcon.getDrawable());
		plusButton.setImageDrawable(myApplication.defaultTheme.plusIcon.getDrawable());
		
		// Each repeated click moves the seek bar by one through setProgress, which runs the
		// listener above; minus stops at 0.
		minusButton.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
             @Override
             public void onClick(View arg0) {
                 int currentValue = prioritySeekBar.getProgress();
                 if (currentValue > 0) {
                     currentValue -= 1;
                     prioritySeekBar.setProgress(currentValue);
                 }
             }
		}));
		plusButton.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 int currentValue = prioritySeekBar.getProgress();
                 // Plus stops at 1000, which falls into the ultra-high band.
                 if (currentValue < 1000) {
                     currentValue += 1;
                     prioritySeekBar.setProgress(currentValue);
                 }
             }
		}));
		// /////////////////////////////////////////////////////////////////////

        optionsButton = (ImageButton) findViewById(R.id.ib_OptionsMenu);

		// Delete is offered only when editing an existing rule (ruleId >= 0).
		ImageButton deleteButton = (ImageButton) findViewById(R.id.groups_action_add);
		if(ruleId >= 0) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		
	    maskEdit = (EditText) findViewById(R.id.editTextMask);
	    ruleEdit = (EditText) findViewById(R.id.editTextRule);

	    // Tints the EditText underline with the theme colour; SRC_ATOP keeps the drawable's own
	    // shape.
	    maskEdit.getBackground().setColorFilter(myApplication.defaultTheme.editUnderlineColor, PorterDuff.Mode.SRC_ATOP);
	    ruleEdit.getBackground().setColorFilter(myApplication.defaultTheme.editUnderlineColor, PorterDuff.Mode.SRC_ATOP);
	    
		translateCheck = (CheckedTextView) findViewById(R.id.checkedTextViewTranslate);
	    // Removes the standard check mark and puts the theme's check drawable at the right;
	    // padding is converted from dp using myApplication.density.
	    translateCheck.setCheckMarkDrawable(null);
	    translateCheck.setCompoundDrawablesWithIntrinsicBounds(null, null, myApplication.defaultTheme.getCheckMarkDrawable(), null);
	    translateCheck.setPadding(0, (int)(20*myApplication.density), 0, (int)(10*myApplication.density));

	    translateCheck.setText(R.string.translate_number_title);
	    translateCheck.setOnClickListener(new View.OnClickListener() {
	    	@Override
	        public void onClick(View v) {
	            CheckedTextView cb = (CheckedTextView) v;
	            // Toggled by hand, as CheckedTextView does not toggle itself on click. Enabling
	            // translation with an empty rule field pre-fills it with the current mask;
	            // disabling clears it, and the watcher then stores "" in rule, which the save
	            // handler replaces with the mask.
	            cb.toggle();
	            if(cb.isChecked()) {
	            	if(ruleEdit.getText().toString().length() == 0) {
	            		ruleEdit.setText(maskEdit.getText().toString());
	            	}
	            }
	            else ruleEdit.setText("");
	            updateRuleVisibility();
		    	// validateInput reads the check state to choose between the rule field and the
		    	// mask, so it must run after the toggle.
		    	validateInput(ActivityFormattingRule.this);
	         }
	    });
	    
	    maskEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged keeps rule in sync with the field while onTextChanged
				// revalidates; validateInput reads the EditText texts directly, so it does not
				// depend on which callback runs first.
				rule._FORMATTINGRULES_COLUMN_MASK = s.toString();
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				validateInput(ActivityFormattingRule.this);
			}
	    
		});
	    
	    ruleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				rule._FORMATTINGRULES_COLUMN_RULE = s.toString();
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				validateInput(ActivityFormattingRule.this);
			}
	    
		});

		// Starts unchecked with the rule field hidden; onServiceConnected may check it once the
		// stored rule is known.
		translateCheck.setChecked(false);
        updateRuleVisibility();

		ContactUtils.setActivityOrientation(this, myApplication.screenOrientationMode);

		View decorView = getWindow().getDecorView();
		// Pads the content for the system bars and positions the header's navigation-bar area;
		// left and right insets go to both decor and header, the top inset goes to the decor
		// unless the status bar is hidden.
		decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
		    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
		    	int decorInsetLeft = 0;
				int decorInsetTop = 0;
				int decorInsetRight = 0;
				int decorInsetBottom = 0;
				int headerInsetLeft = 0;
				int headerInsetRight = 0;
				int headerInsetBottom = 0;

				decorInsetTop = myApplication.defaultTheme.hideStatusBar ? 0 : insets.getSystemWindowInsetTop();

				// Reset on every insets pass and set true when a left or right inset is non-zero
				// or the header receives more than 1 px of bottom inset.
				ContactUtils.hasScreenSize = false;
				if(insets.getSystemWindowInsetLeft() != 0) {
					decorInsetLeft = insets.getSystemWindowInsetLeft();
					headerInsetLeft = decorInsetLeft;
					ContactUtils.hasScreenSize = true;
				}
				if(insets.getSystemWindowInsetRight() != 0) {
					decorInsetRight = insets.getSystemWindowInsetRight();
					headerInsetRight = decorInsetRight;
					ContactUtils.hasScreenSize = true;
				}
				if(insets.getSystemWindowInsetBottom() != 0) {
					decorInsetBottom = insets.getSystemWindowInsetBottom();
					// With a transparent navbar, a bottom inset of at most 150 dp is mirrored into
					// the header, and extendUnderNavbar then drops the decor's bottom padding so
					// content runs under the bar; a larger inset stays as decor padding only.
					// Example: a 48 dp inset with extendUnderNavbar gives the header that inset
					// and the decor 0.
					if(myApplication.defaultTheme.transparentNavbar) {
						if(myApplication.defaultTheme.pxToDp(decorInsetBottom) <= 150) {
							headerInsetBottom = decorInsetBottom;
							if(myApplication.defaultTheme.extendUnderNavbar) decorInsetBottom = 0;
						}
					} else {
						headerInsetBottom = decorInsetBottom;
					}
					if(headerInsetBottom > 1) ContactUtils.hasScreenSize = true;
				}

		        myApplication.defaultTheme.applyWindowColors(ActivityFormattingRule.this);

		        Activity activity = ActivityFormattingRule.this;
				
				ContactUtils.setDecorPadding(activity, decorInsetLeft, decorInsetTop, decorInsetRight, decorInsetBottom);
				if(myApplication.defaultTheme.transparentNavbar) ContactUtils.updateNavigationBarView(ActivityFormattingRule.this.header, headerInsetLeft, headerInsetRight, headerInsetBottom);

				// Re-chosen on every insets pass with the current keyboard state; the two spacer
				// views are looked up here so the keyboard listener can swap them.
				bottomMarginLayout = myApplication.defaultTheme.selectBottomMargin(ActivityFormattingRule.this,
					findViewById(R.id.bottom_margin_layout_transparent_navbar),
					findViewById(R.id.bottom_margin_layout_notransparent_navbar),
					keyboardShown
				);
				transparentNavbarLayout = findViewById(R.id.bottom_margin_layout_transparent_navbar);
				opaqueNavbarLayout = findViewById(R.id.bottom_margin_layout_notransparent_navbar);

				// Consumed insets are not passed on, so child views do not apply them a second
				// time.
				return insets.consumeSystemWindowInsets();
			}
	    });

		// Loading the stored rule starts here and finishes in
		// serviceConnection.onServiceConnected.
		bindService(new Intent(this, DBService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

    @Override
	public void onDestroy() {
	    myApplication.unregisterContext(this);

	    myApplication.releaseVideo(lifecycleListener);

		// serviceBound is cleared here because onServiceDisconnected is not called for a
		// deliberate unbind.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		serviceBound = false;

    super.onDestroy();
    }

	@Override
	public void onPause() {
		super.onPause();

		// Animations and header video stop in onPause and restart in onResume.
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
	    // Clears everything the superclass saved, including the EditText states, so a recreated
	    // activity starts again from the intent extra and the database.
	    outState.clear();	
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// Back from the header title or back arrow returns result code 2 without saving.
			case R.id.headerTitleSubtitle:
			case R.id.ib_Backward:
				setResult(2);
				finish();
				break;
			case R.id.ib_OptionsMenu: {
				// Without translation the rule is made identical to the mask before saving, which
				// is how onServiceConnected later recognises an untranslated rule.
				if(!translateCheck.isChecked()) {
					rule._FORMATTINGRULES_COLUMN_RULE = rule._FORMATTINGRULES_COLUMN_MASK;
				}
				
				service.callDatabase.saveFormattingRule(rule);
				
				// Any difference from the load-time snapshot in id, priority, mask or rule sets
				// MainActivity.autoDial2; an unchanged save leaves it as it is.
				if(
					rule._FORMATTINGRULES_COLUMN_ID       != originalRule._FORMATTINGRULES_COLUMN_ID ||
					rule._FORMATTINGRULES_COLUMN_PRIORITY != originalRule._FORMATTINGRULES_COLUMN_PRIORITY ||
					!rule._FORMATTINGRULES_COLUMN_MASK.equals(originalRule._FORMATTINGRULES_COLUMN_MASK) ||
					!rule._FORMATTINGRULES_COLUMN_RULE.equals(originalRule._FORMATTINGRULES_COLUMN_RULE)
				) {
					MainActivity.autoDial2 = true;
				}

			    // Returns result code 1 with the rule's id as held after saveFormattingRule.
			    Intent data = new Intent();
			    data.putExtra("_FORMATTINGRULES_COLUMN_ID", rule._FORMATTINGRULES_COLUMN_ID);
			    setResult(1, data);
				finish();

				} break;
			case R.id.groups_action_add: {
				// Captured as final for the dialog callback; reachable only for an existing rule,
				// since the button is hidden otherwise.
				final long mId = ruleId;
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				DialogHelper.setTitleAndMessage(alert, R.string.delete_rule_title, R.string.delete_rule_query, false)
					.setPositiveButton(android.R.string.yes,
		    		new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    				// After deletion the flag is set unconditionally and the activity
		    				// finishes with result code 1 and no data.
		    				service.callDatabase.deleteFormattingRule(mId);
		    				
		    				MainActivity.autoDial2 = true;

		    			    Intent data = new Intent();
		    			    data.putExtra("_FORMATTINGRULES_COLUMN_ID", -1);
		    			    ActivityFormattingRule.this.setResult(1);
		    			    ActivityFormattingRule.this.finish();
		    			}
				}).setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
					}
				});

		    	AlertDialog dialog = alert.create();
				dialog.show();
				// Styling is applied after show().
				myApplication.defaultTheme.styleDialog(dialog, true);
				}
				break;
			case R.id.textViewMaskCommentLabel: {
				// Toggles between the full text with the "less" icon below it and the text cut at
				// the first ':' with the "more" icon at the right, using the same shortening as
				// onCreate.
				maskCommentExpanded = !maskCommentExpanded;
				String text;
				text = getString(R.string.formatting_rules_mask_comment);
				text = maskCommentExpanded || text.indexOf(':') < 0 ? text : text.substring(0, text.indexOf(':')) + ".";
				maskComment.setText(Html.fromHtml(text));
				if(maskCommentExpanded) maskComment.setCompoundDrawablesWithIntrinsicBounds(null, null, null, myApplication.defaultTheme.lessIcon.getDrawable());
				else maskComment.setCompoundDrawablesWithIntrinsicBounds(null, null, myApplication.defaultTheme.moreIcon.getDrawable(), null);
				} break;
			case R.id.textViewRuleCommentLabel: {
				// Same toggle for the rule comment label.
				ruleCommentExpanded = !ruleCommentExpanded;
				String text;
				text = getString(R.string.formatting_rules_rule_comment);
				text = ruleCommentExpanded || text.indexOf(':') < 0 ? text : text.substring(0, text.indexOf(':')) + ".";
				ruleComment.setText(Html.fromHtml(text));
				if(ruleCommentExpanded) ruleComment.setCompoundDrawablesWithIntrinsicBounds(null, null, null, myApplication.defaultTheme.lessIcon.getDrawable());
				else ruleComment.setCompoundDrawablesWithIntrinsicBounds(null, null, myApplication.defaultTheme.moreIcon.getDrawable(), null);
				} break;
		}
	}

	/**
	 * Shows the rule label, its comment and its field only while translation is checked; otherwise
	 * all three are removed from the layout.
	 */
	public final void updateRuleVisibility() {
        if(translateCheck.isChecked()) {
			findViewById(R.id.textViewRuleLabel).setVisibility(View.VISIBLE);
			findViewById(R.id.textViewRuleCommentLabel).setVisibility(View.VISIBLE);
			ruleEdit.setVisibility(View.VISIBLE);
        }
        else {
			ruleEdit.setVisibility(View.GONE);
			findViewById(R.id.textViewRuleCommentLabel).setVisibility(View.GONE);
			findViewById(R.id.textViewRuleLabel).setVisibility(View.GONE);
        }
		
	}

	// В маске и правиле: # - одна цифра, * - цифры и '+', N - любой символ, / отменяет специальное значение следующего символа
	public static void validateInput(ActivityFormattingRule activity) {
		// Checks run in a fixed order and each runs only if none before failed, so at most one
		// error message appears; the outcome drives both the result caption and the save button
		// state.
		String mask = activity.maskEdit.getText().toString();
		String rule;
		boolean failed = false;
		String  resultText = "";
		
		// Without translation the mask is checked against itself, so the count comparisons below
		// always match.
		if(activity.translateCheck.isChecked()) {
			rule = activity.ruleEdit.getText().toString();
		}
		else rule = mask;
		
		resultText = "";

		// mask and rule
		if(mask.length() == 0 || rule.length() == 0) {
			resultText = resultText + activity.getString(R.string.error_mask_or_rule_empty);
			failed = true;
		}
		
		// compile
		if(!failed) {
			String pattern = "^" + mask + "$";
	        pattern = pattern.replace("+", "\\+");
	        pattern = pattern.replace(".", "\\.");
	        pattern = pattern.replace("/N", "__");
	        pattern = pattern.replace("N", "(.)");
	        pattern = pattern.replace("__", "N");
	        pattern = pattern.replace("/#", "__");
	        pattern = pattern.replace("#", "(\\d)");
	        pattern = pattern.replace("__", "#");
	        pattern = pattern.replace("/*", "__");
	        // '+' was escaped earlier, so the "\+" inserted inside this character class is not
	        // escaped twice.
	        pattern = pattern.replace("*", "([\\d\\+]*)");
	        pattern = pattern.replace("__", "\\*");
			try {
				Pattern.compile(pattern);
			} catch(Exception compileError) {
				resultText = resultText + activity.getString(R.string.mask_title) + ": " + activity.getString(R.string.error_compile_failed);
				failed = true;
			}
		}

		// compile
		if(!failed) {
			// The rule text goes through the identical conversion.
			String pattern = "^" + rule + "$";
	        pattern = pattern.replace("+", "\\+");
	        pattern = pattern.replace(".", "\\.");
	        pattern = pattern.replace("/N", "__");
	        pattern = pattern.replace("N", "(.)");
	        pattern = pattern.replace("__", "N");
	        pattern = pattern.replace("/#", "__");
	        pattern = pattern.replace("#", "(\\d)");
	        pattern = pattern.replace("__", "#");
	        pattern = pattern.replace("/*", "__");
	        pattern = pattern.replace("*", "([\\d\\+]*)");
	        pattern = pattern.replace("__", "\\*");
			try {
				Pattern.compile(pattern);
			} catch(Exception compileError) {
				resultText = resultText + activity.getString(R.string.rule_title) + ": " + activity.getString(R.string.error_compile_failed);
				failed = true;
			}
		}
		
		// рассчитаем количество цифр, которые нужно заполнить
		if(!failed) {
			// Escapes are replaced in mask and rule themselves, not copies, so escaped symbols
			// stay excluded from the later '*' and 'N' counts and from countRuleParams. Example:
			// mask "8##" and rule "+7 ##" each hold two '#', so this check passes.
			mask  = mask.replace("/#", "_");
			rule = rule.replace("/#", "_");
			int sMask = 0;
			for(int i=0; i<mask.length(); i++) if(mask.charAt(i) == '#') sMask++;
			int sRule = 0;
			for(int i=0; i<rule.length(); i++) if(rule.charAt(i) == '#') sRule++;
			if(sMask != sRule) {
				// Reuses the count-mismatch message, swapping its '*' characters for '#'; the 'N'
				// check below swaps them for 'N'.
				resultText = resultText + activity.getString(R.string.formatting_rules_error_rule_count_failed).replace('*', '#');
				failed = true;
			}
		}
		
		// рассчитаем количество символов *, которые нужно заполнить
		if(!failed) {
			mask  = mask.replace("/*", "_");
			rule = rule.replace("/*", "_");
			int sMask = 0;
			for(int i=0; i<mask.length(); i++) if(mask.charAt(i) == '*') sMask++;
			int sRule = 0;
			for(int i=0; i<rule.length(); i++) if(rule.charAt(i) == '*') sRule++;
			if(sMask != sRule) {
				resultText = resultText + activity.getString(R.string.formatting_rules_error_rule_count_failed);
				failed = true;
			}
		}

		// рассчитаем количество букв N, которые нужно заполнить
		if(!failed) {
			mask  = mask.replace("/N", "_");
			rule = rule.replace("/N", "_");
			int sMask = 0;
			for(int i=0; i<mask.length(); i++) if(mask.charAt(i) == 'N') sMask++;
			int sRule = 0;
			for(int i=0; i<rule.length(); i++) if(rule.charAt(i) == 'N') sRule++;
			if(sMask != sRule) {
				resultText = resultText + activity.getString(R.string.formatting_rules_error_rule_count_failed).replace('*', 'N');
				failed = true;
			}
		}
		
		// рассчитаем количество элементов в маске и правиле
		if(!failed) {
			// Compares group counts rather than symbol counts: mask "###-##" has two groups while
			// rule "#####" has one, so the pair fails although both hold five '#'.
			int maskParamsCount = activity.countRuleParams(mask);
			int ruleParamsCount = activity.countRuleParams(rule);
					
			if(maskParamsCount != ruleParamsCount) {
				resultText = resultText + activity.getString(R.string.formatting_rules_error_rule_not_equals);
				failed = true;
			}
			else if(maskParamsCount == 0) {
				resultText = resultText + activity.getString(R.string.formatting_rules_error_rule_greater_0);
			}
		}

		if(!failed) resultText = resultText + activity.getString(R.string.error_test_success);
		// Applied only when the accumulated text ends with a newline.
		if(resultText.endsWith("\n")) resultText = com.ibm.icu.impl.number.EndTrimmer.cut(resultText, 1, 0);
		activity.resultComment.setText(resultText);
		
		// The options button is the save action, so it follows the pass or fail result.
		myApplication.defaultTheme.setButtonState(
			!failed,
			activity.optionsButton,
			myApplication.defaultTheme.headerStyle.getIconColor()
		);
	}

	/**
	 * Each run of consecutive '#' counts once, and each '*' or 'N' counts once; any other
	 * character, '+' included, only ends a '#' run. Example: "8(###)##-N*" gives 4, from the runs
	 * "###" and "##", then 'N' and '*'.
	 */
	public int countRuleParams(String rule) {
		int len = rule.length();
		int paramsCount = 0, sAW = 0;
		char ch;
		
		for(int i=0; i<len; i++) {
			ch = rule.charAt(i);
			
			if(ch == '#') {
				sAW++;
				continue;
			}
			
			if(sAW > 0) {
				paramsCount++;
				sAW = 0;
			}
			
			if(ch == '+') continue;
			if(ch == '*' || ch == 'N') {
				paramsCount++;
				continue;
			}
		}
		
		// Closes a '#' run that reaches the end of the string.
		if(sAW > 0) paramsCount++;
		return paramsCount;
	}

}
