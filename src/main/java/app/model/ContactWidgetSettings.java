package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;

public class ContactWidgetSettings {

	public int appWidgetId;

	public long contactId;
	public String displayName;
	public String phoneNumber;
	public String contactPicture;
	public Uri contactImageUri;

	public int widgetStyle;

	public int photoType;
	public boolean showDisplayName;
	public boolean showSendSmsButton;
	public boolean showConfigButton;
	public ViewStyle textStyle;
	public WidgetStyle sendSmsButton;
	public WidgetStyle configButton;
	public WidgetStyle contactPictureButton;
	public WidgetStyle backgroundButton;

	public ContactWidgetSettings(int appWidgetId) {
		this.appWidgetId = appWidgetId;
		this.contactId = -1;
		this.displayName = "";
		this.phoneNumber = "";
		this.contactPicture = "";
		this.contactImageUri = null;
		resetToDefaults();
	}

	public boolean isEmpty() {
		if (this.contactId != -1) {
			return false;
		}
		if (this.displayName.length() > 0) {
			return false;
		}
		if (this.phoneNumber.length() > 0) {
			return false;
		}
		if (this.contactPicture.length() > 0) {
			return false;
		}
		if (this.contactImageUri != null) {
			return false;
		}
		return true;
	}

	public ContactWidgetSettings load(Context context) {
		return loadPrefs(context, true, false);
	}
	
	public void readPrefs(NullSafePreferences prefs, boolean readWidgetSettings, boolean style0override) {
		String val;

		if (readWidgetSettings) {
			val = this.displayName;
			this.displayName = prefs.getString("contact_appwidget_displayName", val);

			this.contactId = prefs.getLong("contact_appwidget_contactID", this.contactId);

			val = this.phoneNumber;
			this.phoneNumber = prefs.getString("contact_appwidget_phoneNumber", val);

			val = this.contactPicture;
			this.contactPicture = prefs.getString("contact_appwidget_contactPicture", val);

			val = prefs.getString("contact_appwidget_contactImageUri", "");
			this.contactImageUri = (TextUtils.isEmpty(val) ? null : Uri.parse(val));

			this.widgetStyle = prefs.getInt("contact_appwidget_widgetStyle", this.widgetStyle);
		}

		if (!readWidgetSettings || this.widgetStyle == 0 || style0override) {
			val = String.valueOf(this.photoType);
			this.photoType = Integer.parseInt(prefs.getString("contact_appwidget_photoType", val));

			this.showDisplayName = prefs.getBoolean("contact_appwidget_ShowDisplayName", this.showDisplayName);
			this.showSendSmsButton = prefs.getBoolean("contact_appwidget_ShowSendSMSButton", this.showSendSmsButton);
			this.showConfigButton = prefs.getBoolean("contact_appwidget_ShowConfigButton", this.showConfigButton);

			this.textStyle.load(prefs);
			this.sendSmsButton.load(prefs);
			this.configButton.load(prefs);
			this.contactPictureButton.load(prefs);
			this.backgroundButton.load(prefs);
		}
	}

	public ContactWidgetSettings loadPrefs(Context context, boolean readWidgetSettings, boolean style0override) {
		NullSafePreferences prefsStyle, prefsWidget = null;
		SharedPreferences widgetDefaults = null;

		if (readWidgetSettings) {
			try {
				widgetDefaults = (context != null ? PreferenceManager.getDefaultSharedPreferences(context): null);
			} catch (Exception e) {}
	
			this.widgetStyle = (widgetDefaults != null ? widgetDefaults.getInt("contact_appwidget_widgetStyle_default", 0) : 0);

			prefsWidget = NullSafePreferences.open(context, "contact_appwidget_"+String.valueOf(this.appWidgetId), Context.MODE_PRIVATE);

			int photoTypeOld = prefsWidget.getInt("contact_appwidget_widgetStyle", -1);
			String photoTypeNew = prefsWidget.getString("contact_appwidget_photoType", "");
			
			if (photoTypeNew.length() > 0 && photoTypeOld == -1) {
				this.widgetStyle = 0;
			} else if (photoTypeOld >= 0) {
				this.widgetStyle = photoTypeOld;
			}
		}

		// predefined default values depending on widget style; other styles keep the current values
		switch (this.widgetStyle) {
			case 5:
				this.photoType = 2;
				this.showDisplayName = true;
				this.showSendSmsButton = false;
				this.showConfigButton = true;
				
				this.textStyle = new ViewStyle(
						"font_widget_contact_displayname", // textStyle font
						false, // textStyle: change default
						12, // textStyle: normal_font_size
						0, // textStyle: normal_font_typeface
						false, // textStyle: word wrap
						false, // textStyle: all caps
						0, // textStyle: max lines
						false, // textStyle: change margins
						0, // textStyle: margin left
						0, // textStyle: margin top
						0, // textStyle: margin right
						0, // textStyle: margin bottom
						true, // textStyle: change padding
						5, // textStyle: padding left
						5, // textStyle: padding top
						5, // textStyle: padding right
						5, // textStyle: padding bottom
						true, // textStyle: change widget alignment
						Gravity.CENTER_HORIZONTAL|Gravity.TOP, // textStyle: widget alignment
						false, // textStyle: change height
						12, // textStyle: height
						false, // textStyle: change width
						0, // textStyle: width
						false, // textStyle: change text color
						Color.WHITE, // textStyle: text color
						true, // textStyle: change background color
						0x70000000, // textStyle: background color
						0, // textStyle: background type
						6, // textStyle: background gradient orientation
						Color.RED, // textStyle: background gradient color 2
						Color.BLUE, // textStyle: background gradient color 3
						false, // textStyle: change shadow
						1, // textStyle: shadowRadius
						0, // textStyle: shadowDx
						0, // textStyle: shadowDy
						Color.BLACK); // textStyle: shadowColor

				this.sendSmsButton = new WidgetStyle(
						"cwbs_button_sendsms", // sendSmsButton style name (also for preferences)
						0, // sendSmsButton numImages
						false, // sendSmsButton: change opacity
						100, // sendSmsButton: opacity
						false, // sendSmsButton: change background
						0, // sendSmsButton: change background padding
						0, // sendSmsButton: background padding
						0, // sendSmsButton: background padding top
						0, // sendSmsButton: background padding bottom
						false, // sendSmsButton: change background scaling
						0, // sendSmsButton: background scaling type
						0, // sendSmsButton: background width
						0, // sendSmsButton: background height
						0, // sendSmsButton: background gravity
						true, // sendSmsButton: change gravity
						Gravity.LEFT|Gravity.BOTTOM, // sendSmsButton: gravity
						false, // sendSmsButton: change width
						24, // sendSmsButton: width
						false, // sendSmsButton: change height
						24, // sendSmsButton: height
						false, // sendSmsButton: button pressed color change
						0xFFFFFFFF, // sendSmsButton: pressed color filter
						false, // sendSmsButton: button pressed pixel change
						0, // sendSmsButton: pressed pixel color filter
						0, // sendSmsButton: pressed pixel color brightness change
						-1); // sendSmsButton: color value

				this.configButton = new WidgetStyle(
						"cwbs_button_config", // configButton style name (also for preferences)
						0, // configButton numImages
						false, // configButton: change opacity
						100, // configButton: opacity
						false, // configButton: change background
						0, // configButton: change background padding
						0, // configButton: background padding
						0, // configButton: background padding top
						0, // configButton: background padding bottom
						false, // configButton: change background scaling
						0, // configButton: background scaling type
						0, // configButton: background width
						0, // configButton: background height
						0, // configButton: background gravity
						true, // configButton: change gravity
						Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, // configButton: gravity
						false, // configButton: change width
						24, // configButton: width
						false, // configButton: change height
						24, // configButton: height
						false, // configButton: button pressed color change
						0xFFFFFFFF, // configButton: pressed color filter
						false, // configButton: button pressed pixel change
						0, // configButton: pressed pixel color filter
						0, // configButton: pressed pixel color brightness change
						-1); // configButton: color value

				this.contactPictureButton = new WidgetStyle(
						"cwbs_button_contactpicture", // contactPicture style name (also for preferences)
						1, // contactPicture numImages
						false, // contactPicture: change opacity
						255, // contactPicture: opacity
						false, // contactPicture: change background
						0, // contactPicture: change background padding
						0, // contactPicture: background padding
						0, // contactPicture: background padding top
						0, // contactPicture: background padding bottom
						false, // contactPicture: change background scaling
						0, // contactPicture: background scaling type
						0, // contactPicture: background width
						0, // contactPicture: background height
						0, // contactPicture: background gravity
						false, // contactPicture: change gravity
						Gravity.CENTER, // contactPicture: gravity
						false, // contactPicture: change width
						0, // contactPicture: width
						false, // contactPicture: change height
						0, // contactPicture: height
						false, // contactPicture: button pressed color change
						0xFFFFFFFF, // contactPicture: pressed color filter
						false, // contactPicture: button pressed pixel change
						0, // contactPicture: pressed pixel color filter
						0, // contactPicture: pressed pixel color brightness change
						-1); // contactPicture: color value
	
				this.backgroundButton = new WidgetStyle(
						"cwbs_button_widgetbackground", // backgroundButton style name (also for preferences)
						2, // backgroundButton numImages
						false, // backgroundButton: change opacity
						255, // backgroundButton: opacity
						false, // backgroundButton: change background
						0, // backgroundButton: change background padding
						0, // backgroundButton: background padding
						0, // backgroundButton: background padding top
						0, // backgroundButton: background padding bottom
						false, // backgroundButton: change background scaling
						0, // backgroundButton: background scaling type
						0, // backgroundButton: background width
						0, // backgroundButton: background height
						0, // backgroundButton: background gravity
						false, // backgroundButton: change gravity
						Gravity.CENTER, // backgroundButton: gravity
						false, // backgroundButton: change width
						0, // backgroundButton: width
						false, // backgroundButton: change height
						0, // backgroundButton: height
						false, // backgroundButton: button pressed color change
						0xFFFFFFFF, // backgroundButton: pressed color filter
						false, // backgroundButton: button pressed pixel change
						0, // backgroundButton: pressed pixel color filter
						0, // backgroundButton: pressed pixel color brightness change
						-1); // backgroundButton: color value
				break;
			case 4:
				this.photoType = 2;
				this.showDisplayName = true;
				this.showSendSmsButton = true;
				this.showConfigButton = true;
				
				this.textStyle = new ViewStyle(
						"font_widget_contact_displayname", // textStyle font
						true, // textStyle: change default
						12, // textStyle: normal_font_size
						0, // textStyle: normal_font_typeface
						false, // textStyle: word wrap
						true, // textStyle: all caps
						0, // textStyle: max lines
						false, // textStyle: change margins
						0, // textStyle: margin left
						0, // textStyle: margin top
						0, // textStyle: margin right
						0, // textStyle: margin bottom
						false, // textStyle: change padding
						0, // textStyle: padding left
						0, // textStyle: padding top
						0, // textStyle: padding right
						0, // textStyle: padding bottom
						true, // textStyle: change widget alignment
						Gravity.CENTER_HORIZONTAL|Gravity.TOP, // textStyle: widget alignment
						false, // textStyle: change height
						12, // textStyle: height
						false, // textStyle: change width
						0, // textStyle: width
						false, // textStyle: change text color
						Color.WHITE, // textStyle: text color
						false, // textStyle: change background color
						Color.BLACK, // textStyle: background color
						0, // textStyle: background type
						6, // textStyle: background gradient orientation
						Color.RED, // textStyle: background gradient color 2
						Color.BLUE, // textStyle: background gradient color 3
						false, // textStyle: change shadow
						1, // textStyle: shadowRadius
						0, // textStyle: shadowDx
						0, // textStyle: shadowDy
						Color.BLACK); // textStyle: shadowColor

				this.sendSmsButton = new WidgetStyle(
						"cwbs_button_sendsms", // sendSmsButton style name (also for preferences)
						0, // sendSmsButton numImages
						false, // sendSmsButton: change opacity
						100, // sendSmsButton: opacity
						false, // sendSmsButton: change background
						0, // sendSmsButton: change background padding
						0, // sendSmsButton: background padding
						0, // sendSmsButton: background padding top
						0, // sendSmsButton: background padding bottom
						false, // sendSmsButton: change background scaling
						0, // sendSmsButton: background scaling type
						0, // sendSmsButton: background width
						0, // sendSmsButton: background height
						0, // sendSmsButton: background gravity
						true, // sendSmsButton: change gravity
						Gravity.RIGHT|Gravity.BOTTOM, // sendSmsButton: gravity
						false, // sendSmsButton: change width
						24, // sendSmsButton: width
						false, // sendSmsButton: change height
						24, // sendSmsButton: height
						false, // sendSmsButton: button pressed color change
						0xFFFFFFFF, // sendSmsButton: pressed color filter
						false, // sendSmsButton: button pressed pixel change
						0, // sendSmsButton: pressed pixel color filter
						0, // sendSmsButton: pressed pixel color brightness change
						-1); // sendSmsButton: color value

				this.configButton = new WidgetStyle(
						"cwbs_button_config", // configButton style name (also for preferences)
						0, // configButton numImages
						false, // configButton: change opacity
						100, // configButton: opacity
						false, // configButton: change background
						0, // configButton: change background padding
						0, // configButton: background padding
						0, // configButton: background padding top
						0, // configButton: background padding bottom
						false, // configButton: change background scaling
						0, // configButton: background scaling type
						0, // configButton: background width
						0, // configButton: background height
						0, // configButton: background gravity
						true, // configButton: change gravity
						Gravity.LEFT|Gravity.BOTTOM, // configButton: gravity
						false, // configButton: change width
						24, // configButton: width
						false, // configButton: change height
						24, // configButton: height
						false, // configButton: button pressed color change
						0xFFFFFFFF, // configButton: pressed color filter
						false, // configButton: button pressed pixel change
						0, // configButton: pressed pixel color filter
						0, // configButton: pressed pixel color brightness change
						-1); // configButton: color value

				this.contactPictureButton = new WidgetStyle(
						"cwbs_button_contactpicture", // contactPicture style name (also for preferences)
						1, // contactPicture numImages
						false, // contactPicture: change opacity
						255, // contactPicture: opacity
						false,  // contactPicture: change background
						0, // contactPicture: change background padding
						0, // contactPicture: background padding
						0, // contactPicture: background padding top
						0, // contactPicture: background padding bottom
						true, // contactPicture: change background scaling
						0, // contactPicture: background scaling type
						14, // contactPicture: background width
						0, // contactPicture: background height
						0, // contactPicture: background gravity
						false, // contactPicture: change gravity
						Gravity.CENTER, // contactPicture: gravity
						false, // contactPicture: change width
						0, // contactPicture: width
						false, // contactPicture: change height
						0, // contactPicture: height
						false, // contactPicture: button pressed color change
						0xFFFFFFFF, // contactPicture: pressed color filter
						false, // contactPicture: button pressed pixel change
						0, // contactPicture: pressed pixel color filter
						0, // contactPicture: pressed pixel color brightness change
						-1); // contactPicture: color value
	
				this.backgroundButton = new WidgetStyle(
						"cwbs_button_widgetbackground", // backgroundButton style name (also for preferences)
						2, // backgroundButton numImages
						false, // backgroundButton: change opacity
						255, // backgroundButton: opacity
						false, // backgroundButton: change background
						0, // backgroundButton: change background padding
						0, // backgroundButton: background padding
						0, // backgroundButton: background padding top
						0, // backgroundButton: background padding bottom
						false, // backgroundButton: change background scaling
						0, // backgroundButton: background scaling type
						0, // backgroundButton: background width
						0, // backgroundButton: background height
						0, // backgroundButton: background gravity
						false, // backgroundButton: change gravity
						Gravity.CENTER, // backgroundButton: gravity
						false, // backgroundButton: change width
						0, // backgroundButton: width
						false, // backgroundButton: change height
						0, // backgroundButton: height
						false, // backgroundButton: button pressed color change
						0xFFFFFFFF, // backgroundButton: pressed color filter
						false, // backgroundButton: button pressed pixel change
						0, // backgroundButton: pressed pixel color filter
						0, // backgroundButton: pressed pixel color brightness change
						-1); // backgroundButton: color value
				break;
			case 3:
				this.photoType = 1;
				this.showDisplayName = true;
				this.showSendSmsButton = true;
				this.showConfigButton = true;
				
				this.textStyle = new ViewStyle(
						"font_widget_contact_displayname", // textStyle font
						false, // textStyle: change default
						12, // textStyle: normal_font_size
						0, // textStyle: normal_font_typeface
						false, // textStyle: word wrap
						false, // textStyle: all caps
						0, // textStyle: max lines
						false, // textStyle: change margins
						0, // textStyle: margin left
						0, // textStyle: margin top
						0, // textStyle: margin right
						0, // textStyle: margin bottom
						false, // textStyle: change padding
						0, // textStyle: padding left
						0, // textStyle: padding top
						0, // textStyle: padding right
						0, // textStyle: padding bottom
						false, // textStyle: change widget alignment
						Gravity.BOTTOM, // textStyle: widget alignment
						false, // textStyle: change height
						12, // textStyle: height
						false, // textStyle: change width
						0, // textStyle: width
						false, // textStyle: change text color
						Color.WHITE, // textStyle: text color
						false, // textStyle: change background color
						Color.BLACK, // textStyle: background color
						0, // textStyle: background type
						6, // textStyle: background gradient orientation
						Color.RED, // textStyle: background gradient color 2
						Color.BLUE, // textStyle: background gradient color 3
						false, // textStyle: change shadow
						1, // textStyle: shadowRadius
						0, // textStyle: shadowDx
						0, // textStyle: shadowDy
						Color.BLACK); // textStyle: shadowColor

				this.sendSmsButton = new WidgetStyle(
						"cwbs_button_sendsms", // sendSmsButton style name (also for preferences)
						0, // sendSmsButton numImages
						false, // sendSmsButton: change opacity
						100, // sendSmsButton: opacity
						false, // sendSmsButton: change background
						0, // sendSmsButton: change background padding
						0, // sendSmsButton: background padding
						0, // sendSmsButton: background padding top
						0, // sendSmsButton: background padding bottom
						false, // sendSmsButton: change background scaling
						0, // sendSmsButton: background scaling type
						0, // sendSmsButton: background width
						0, // sendSmsButton: background height
						0, // sendSmsButton: background gravity
						false, // sendSmsButton: change gravity
						Gravity.RIGHT|Gravity.TOP, // sendSmsButton: gravity
						false, // sendSmsButton: change width
						24, // sendSmsButton: width
						false, // sendSmsButton: change height
						24, // sendSmsButton: height
						false, // sendSmsButton: button pressed color change
						0xFFFFFFFF, // sendSmsButton: pressed color filter
						false, // sendSmsButton: button pressed pixel change
						0, // sendSmsButton: pressed pixel color filter
						0, // sendSmsButton: pressed pixel color brightness change
						-1); // sendSmsButton: color value

				this.configButton = new WidgetStyle(
						"cwbs_button_config", // configButton style name (also for preferences)
						0, // configButton numImages
						false, // configButton: change opacity
						100, // configButton: opacity
						false, // configButton: change background
						0, // configButton: change background padding
						0, // configButton: background padding
						0, // configButton: background padding top
						0, // configButton: background padding bottom
						false, // configButton: change background scaling
						0, // configButton: background scaling type
						0, // configButton: background width
						0, // configButton: background height
						0, // configButton: background gravity
						false, // configButton: change gravity
						Gravity.LEFT|Gravity.TOP, // configButton: gravity
						false, // configButton: change width
						24, // configButton: width
						false, // configButton: change height
						24, // configButton: height
						false, // configButton: button pressed color change
						0xFFFFFFFF, // configButton: pressed color filter
						false, // configButton: button pressed pixel change
						0, // configButton: pressed pixel color filter
						0, // configButton: pressed pixel color brightness change
						-1); // configButton: color value

				this.contactPictureButton = new WidgetStyle(
						"cwbs_button_contactpicture", // contactPicture style name (also for preferences)
						1, // contactPicture numImages
						false, // contactPicture: change opacity
						255, // contactPicture: opacity
						false,  // contactPicture: change background
						0, // contactPicture: change background padding
						0, // contactPicture: background padding
						0, // contactPicture: background padding top
						0, // contactPicture: background padding bottom
						true, // contactPicture: change background scaling
						4, // contactPicture: background scaling type
						4, // contactPicture: background width
						4, // contactPicture: background height
						4, // contactPicture: background gravity
						false, // contactPicture: change gravity
						Gravity.CENTER, // contactPicture: gravity
						false, // contactPicture: change width
						0, // contactPicture: width
						false, // contactPicture: change height
						0, // contactPicture: height
						false, // contactPicture: button pressed color change
						0xFFFFFFFF, // contactPicture: pressed color filter
						true, // contactPicture: button pressed pixel change
						0xA0000000, // contactPicture: pressed pixel color filter
						0, // contactPicture: pressed pixel color brightness change
						-1); // contactPicture: color value
	
				this.backgroundButton = new WidgetStyle(
						"cwbs_button_widgetbackground", // backgroundButton style name (also for preferences)
						2, // backgroundButton numImages
						false, // backgroundButton: change opacity
						255, // backgroundButton: opacity
						false, // backgroundButton: change background
						0, // backgroundButton: change background padding
						0, // backgroundButton: background padding
						0, // backgroundButton: background padding top
						0, // backgroundButton: background padding bottom
						true, // backgroundButton: change background scaling
						1, // backgroundButton: background scaling type
						1, // backgroundButton: background width
						1, // backgroundButton: background height
						1, // backgroundButton: background gravity
						false, // backgroundButton: change gravity
						Gravity.CENTER, // backgroundButton: gravity
						false, // backgroundButton: change width
						0, // backgroundButton: width
						false, // backgroundButton: change height
						0, // backgroundButton: height
						false, // backgroundButton: button pressed color change
						0xFFFFFFFF, // backgroundButton: pressed color filter
						true, // backgroundButton: button pressed pixel change
						0x50FFFFFF, // backgroundButton: pressed pixel color filter
						0, // backgroundButton: pressed pixel color brightness change
						-1); // backgroundButton: color value
				break;
			case 2:
				this.photoType = 1;
				this.showDisplayName = true;
				this.showSendSmsButton = true;
				this.showConfigButton = true;
				
				this.textStyle = new ViewStyle(
						"font_widget_contact_displayname", // textStyle font
						false, // textStyle: change default
						12, // textStyle: normal_font_size
						0, // textStyle: normal_font_typeface
						false, // textStyle: word wrap
						false, // textStyle: all caps
						0, // textStyle: max lines
						false, // textStyle: change margins
						0, // textStyle: margin left
						0, // textStyle: margin top
						0, // textStyle: margin right
						0, // textStyle: margin bottom
						false, // textStyle: change padding
						0, // textStyle: padding left
						0, // textStyle: padding top
						0, // textStyle: padding right
						0, // textStyle: padding bottom
						false, // textStyle: change widget alignment
						Gravity.BOTTOM, // textStyle: widget alignment
						false, // textStyle: change height
						12, // textStyle: height
						false, // textStyle: change width
						0, // textStyle: width
						false, // textStyle: change text color
						Color.WHITE, // textStyle: text color
						false, // textStyle: change background color
						Color.BLACK, // textStyle: background color
						0, // textStyle: background type
						6, // textStyle: background gradient orientation
						Color.RED, // textStyle: background gradient color 2
						Color.BLUE, // textStyle: background gradient color 3
						false, // textStyle: change shadow
						1, // textStyle: shadowRadius
						0, // textStyle: shadowDx
						0, // textStyle: shadowDy
						Color.BLACK); // textStyle: shadowColor

				this.sendSmsButton = new WidgetStyle(
						"cwbs_button_sendsms", // sendSmsButton style name (also for preferences)
						0, // sendSmsButton numImages
						false, // sendSmsButton: change opacity
						100, // sendSmsButton: opacity
						false, // sendSmsButton: change background
						0, // sendSmsButton: change background padding
						0, // sendSmsButton: background padding
						0, // sendSmsButton: background padding top
						0, // sendSmsButton: background padding bottom
						false, // sendSmsButton: change background scaling
						0, // sendSmsButton: background scaling type
						0, // sendSmsButton: background width
						0, // sendSmsButton: background height
						0, // sendSmsButton: background gravity
						false, // sendSmsButton: change gravity
						Gravity.RIGHT|Gravity.TOP, // sendSmsButton: gravity
						false, // sendSmsButton: change width
						24, // sendSmsButton: width
						false, // sendSmsButton: change height
						24, // sendSmsButton: height
						false, // sendSmsButton: button pressed color change
						0xFFFFFFFF, // sendSmsButton: pressed color filter
						false, // sendSmsButton: button pressed pixel change
						0, // sendSmsButton: pressed pixel color filter
						0, // sendSmsButton: pressed pixel color brightness change
						-1); // sendSmsButton: color value

				this.configButton = new WidgetStyle(
						"cwbs_button_config", // configButton style name (also for preferences)
						0, // configButton numImages
						false, // configButton: change opacity
						100, // configButton: opacity
						false, // configButton: change background
						0, // configButton: change background padding
						0, // configButton: background padding
						0, // configButton: background padding top
						0, // configButton: background padding bottom
						false, // configButton: change background scaling
						0, // configButton: background scaling type
						0, // configButton: background width
						0, // configButton: background height
						0, // configButton: background gravity
						false, // configButton: change gravity
						Gravity.LEFT|Gravity.TOP, // configButton: gravity
						false, // configButton: change width
						24, // configButton: width
						false, // configButton: change height
						24, // configButton: height
						false, // configButton: button pressed color change
						0xFFFFFFFF, // configButton: pressed color filter
						false, // configButton: button pressed pixel change
						0, // configButton: pressed pixel color filter
						0, // configButton: pressed pixel color brightness change
						-1); // configButton: color value

				this.contactPictureButton = new WidgetStyle(
						"cwbs_button_contactpicture", // contactPicture style name (also for preferences)
						1, // contactPicture numImages
						false, // contactPicture: change opacity
						255, // contactPicture: opacity
						false,  // contactPicture: change background
						0, // contactPicture: change background padding
						0, // contactPicture: background padding
						0, // contactPicture: background padding top
						0, // contactPicture: background padding bottom
						false, // contactPicture: change background scaling
						0, // contactPicture: background scaling type
						0, // contactPicture: background width
						0, // contactPicture: background height
						0, // contactPicture: background gravity
						false, // contactPicture: change gravity
						Gravity.CENTER, // contactPicture: gravity
						false, // contactPicture: change width
						0, // contactPicture: width
						false, // contactPicture: change height
						0, // contactPicture: height
						false, // contactPicture: button pressed color change
						0xFFFFFFFF, // contactPicture: pressed color filter
						false, // contactPicture: button pressed pixel change
						0, // contactPicture: pressed pixel color filter
						0, // contactPicture: pressed pixel color brightness change
						-1); // contactPicture: color value
	
				this.backgroundButton = new WidgetStyle(
						"cwbs_button_widgetbackground", // backgroundButton style name (also for preferences)
						2, // backgroundButton numImages
						false, // backgroundButton: change opacity
						255, // backgroundButton: opacity
						false, // backgroundButton: change background
						0, // backgroundButton: change background padding
						0, // backgroundButton: background padding
						0, // backgroundButton: background padding top
						0, // backgroundButton: background padding bottom
						true, // backgroundButton: change background scaling
						5, // backgroundButton: background scaling type
						5, // backgroundButton: background width
						5, // backgroundButton: background height
						5, // backgroundButton: background gravity
						false, // backgroundButton: change gravity
						Gravity.CENTER, // backgroundButton: gravity
						false, // backgroundButton: change width
						0, // backgroundButton: width
						false, // backgroundButton: change height
						0, // backgroundButton: height
						false, // backgroundButton: button pressed color change
						0xFFFFFFFF, // backgroundButton: pressed color filter
						true, // backgroundButton: button pressed pixel change
						0x80000000, // backgroundButton: pressed pixel color filter
						0, // backgroundButton: pressed pixel color brightness change
						-1); // backgroundButton: color value
				break;
			case 1:
				this.photoType = 2;
				this.showDisplayName = true;
				this.showSendSmsButton = true;
				this.showConfigButton = true;
				
				this.textStyle = new ViewStyle(
						"font_widget_contact_displayname", // textStyle font
						false, // textStyle: change default
						12, // textStyle: normal_font_size
						0, // textStyle: normal_font_typeface
						false, // textStyle: word wrap
						false, // textStyle: all caps
						0, // textStyle: max lines
						false, // textStyle: change margins
						0, // textStyle: margin left
						0, // textStyle: margin top
						0, // textStyle: margin right
						0, // textStyle: margin bottom
						false, // textStyle: change padding
						0, // textStyle: padding left
						0, // textStyle: padding top
						0, // textStyle: padding right
						0, // textStyle: padding bottom
						false, // textStyle: change widget alignment
						Gravity.BOTTOM, // textStyle: widget alignment
						false, // textStyle: change height
						12, // textStyle: height
						false, // textStyle: change width
						0, // textStyle: width
						false, // textStyle: change text color
						Color.WHITE, // textStyle: text color
						false, // textStyle: change background color
						Color.BLACK, // textStyle: background color
						0, // textStyle: background type
						6, // textStyle: background gradient orientation
						Color.RED, // textStyle: background gradient color 2
						Color.BLUE, // textStyle: background gradient color 3
						false, // textStyle: change shadow
						1, // textStyle: shadowRadius
						0, // textStyle: shadowDx
						0, // textStyle: shadowDy
						Color.BLACK); // textStyle: shadowColor

				this.sendSmsButton = new WidgetStyle(
						"cwbs_button_sendsms", // sendSmsButton style name (also for preferences)
						0, // sendSmsButton numImages
						false, // sendSmsButton: change opacity
						100, // sendSmsButton: opacity
						false, // sendSmsButton: change background
						0, // sendSmsButton: change background padding
						0, // sendSmsButton: background padding
						0, // sendSmsButton: background padding top
						0, // sendSmsButton: background padding bottom
						false, // sendSmsButton: change background scaling
						0, // sendSmsButton: background scaling type
						0, // sendSmsButton: background width
						0, // sendSmsButton: background height
						0, // sendSmsButton: background gravity
						false, // sendSmsButton: change gravity
						Gravity.RIGHT|Gravity.TOP, // sendSmsButton: gravity
						false, // sendSmsButton: change width
						24, // sendSmsButton: width
						false, // sendSmsButton: change height
						24, // sendSmsButton: height
						false, // sendSmsButton: button pressed color change
						0xFFFFFFFF, // sendSmsButton: pressed color filter
						false, // sendSmsButton: button pressed pixel change
						0, // sendSmsButton: pressed pixel color filter
						0, // sendSmsButton: pressed pixel color brightness change
						-1); // sendSmsButton: color value

				this.configButton = new WidgetStyle(
						"cwbs_button_config", // configButton style name (also for preferences)
						0, // configButton numImages
						false, // configButton: change opacity
						100, // configButton: opacity
						false, // configButton: change background
						0, // configButton: change background padding
						0, // configButton: background padding
						0, // configButton: background padding top
						0, // configButton: background padding bottom
						false, // configButton: change background scaling
						0, // configButton: background scaling type
						0, // configButton: background width
						0, // configButton: background height
						0, // configButton: background gravity
						false, // configButton: change gravity
						Gravity.LEFT|Gravity.TOP, // configButton: gravity
						false, // configButton: change width
						24, // configButton: width
						false, // configButton: change height
						24, // configButton: height
						false, // configButton: button pressed color change
						0xFFFFFFFF, // configButton: pressed color filter
						false, // configButton: button pressed pixel change
						0, // configButton: pressed pixel color filter
						0, // configButton: pressed pixel color brightness change
						-1); // configButton: color value

				this.contactPictureButton = new WidgetStyle(
						"cwbs_button_contactpicture", // contactPicture style name (also for preferences)
						1, // contactPicture numImages
						false, // contactPicture: change opacity
						255, // contactPicture: opacity
						false,  // contactPicture: change background
						0, // contactPicture: change background padding
						0, // contactPicture: background padding
						0, // contactPicture: background padding top
						0, // contactPicture: background padding bottom
						false, // contactPicture: change background scaling
						0, // contactPicture: background scaling type
						0, // contactPicture: background width
						0, // contactPicture: background height
						0, // contactPicture: background gravity
						false, // contactPicture: change gravity
						Gravity.CENTER, // contactPicture: gravity
						false, // contactPicture: change width
						0, // contactPicture: width
						false, // contactPicture: change height
						0, // contactPicture: height
						false, // contactPicture: button pressed color change
						0xFFFFFFFF, // contactPicture: pressed color filter
						false, // contactPicture: button pressed pixel change
						0, // contactPicture: pressed pixel color filter
						0, // contactPicture: pressed pixel color brightness change
						-1); // contactPicture: color value
	
				this.backgroundButton = new WidgetStyle(
						"cwbs_button_widgetbackground", // backgroundButton style name (also for preferences)
						2, // backgroundButton numImages
						false, // backgroundButton: change opacity
						255, // backgroundButton: opacity
						false, // backgroundButton: change background
						0, // backgroundButton: change background padding
						0, // backgroundButton: background padding
						0, // backgroundButton: background padding top
						0, // backgroundButton: background padding bottom
						false, // backgroundButton: change background scaling
						0, // backgroundButton: background scaling type
						0, // backgroundButton: background width
						0, // backgroundButton: background height
						0, // backgroundButton: background gravity
						false, // backgroundButton: change gravity
						Gravity.CENTER, // backgroundButton: gravity
						false, // backgroundButton: change width
						0, // backgroundButton: width
						false, // backgroundButton: change height
						0, // backgroundButton: height
						false, // backgroundButton: button pressed color change
						0xFFFFFFFF, // backgroundButton: pressed color filter
						false, // backgroundButton: button pressed pixel change
						0, // backgroundButton: pressed pixel color filter
						0, // backgroundButton: pressed pixel color brightness change
						-1); // backgroundButton: color value
				break;
		}

		// actually read configuration from preferences: style settings first, then the widget's own settings

		prefsStyle = NullSafePreferences.open(context, "contact_appwidget_style"+String.valueOf(this.widgetStyle), Context.MODE_PRIVATE);
		readPrefs(prefsStyle, false, false);

		if (readWidgetSettings) {
			readPrefs(prefsWidget, true, style0override);
		}

		return this;
	}
	
	public void writePrefs(NullSafePreferences prefs, boolean writeWidgetSettings, boolean style0override) {
		NullSafeEditor settings;

		settings = prefs.edit();

		if (writeWidgetSettings) {
			settings.putLong("contact_appwidget_contactID", this.contactId);
			settings.putString("contact_appwidget_displayName", this.displayName);
			settings.putString("contact_appwidget_phoneNumber", this.phoneNumber);
			settings.putString("contact_appwidget_contactPicture", this.contactPicture);
			settings.putString("contact_appwidget_contactImageUri", (this.contactImageUri != null ? this.contactImageUri.toString() : ""));
			settings.putInt("contact_appwidget_widgetStyle", this.widgetStyle);
		}

		if (!writeWidgetSettings || this.widgetStyle == 0 || style0override) {
			settings.putString("contact_appwidget_photoType", String.valueOf(this.photoType));

			settings.putBoolean("contact_appwidget_ShowDisplayName", this.showDisplayName);
			settings.putBoolean("contact_appwidget_ShowSendSMSButton", this.showSendSmsButton);
			settings.putBoolean("contact_appwidget_ShowConfigButton", this.showConfigButton);

			this.textStyle.save(prefs);
			this.sendSmsButton.save(prefs);
			this.configButton.save(prefs);
			this.contactPictureButton.save(prefs);
			this.backgroundButton.save(prefs);
		}

		settings.commit();
	}

	public void save(Context context) {
		SharedPreferences widgetDefaults;
		SharedPreferences.Editor settings;
		NullSafePreferences widgetPrefs, prefsStyle;

		try {
			widgetDefaults = (context != null ? PreferenceManager.getDefaultSharedPreferences(context): null);
		} catch (Exception e) {
			widgetDefaults = null;
		}

		settings = (widgetDefaults != null ? widgetDefaults.edit() : null);
		if (settings != null) {
			settings.putInt("contact_appwidget_widgetStyle_default", this.widgetStyle);
		}

		if (settings != null) {
			settings.commit();
		}

		prefsStyle = NullSafePreferences.open(context, "contact_appwidget_style"+String.valueOf(this.widgetStyle), Context.MODE_PRIVATE);
		writePrefs(prefsStyle, false, false);

		widgetPrefs = NullSafePreferences.open(context, "contact_appwidget_"+String.valueOf(this.appWidgetId), Context.MODE_PRIVATE);

		writePrefs(widgetPrefs, true, true);
	}

	public void resetToDefaults() {
		this.photoType = 2;
		this.showDisplayName = true;
		this.showSendSmsButton = true;
		this.showConfigButton = true;
		
		if (this.appWidgetId >= -4 && this.appWidgetId <= -1) {
			this.textStyle = new ViewStyle(
					"font_widget_contact_displayname", // textStyle font
					false, // textStyle: change default
					12, // textStyle: normal_font_size
					0, // textStyle: normal_font_typeface
					false, // textStyle: word wrap
					false, // textStyle: all caps
					0, // textStyle: max lines
					false, // textStyle: change margins
					0, // textStyle: margin left
					0, // textStyle: margin top
					0, // textStyle: margin right
					0, // textStyle: margin bottom
					true, // textStyle: change padding
					5, // textStyle: padding left
					0, // textStyle: padding top
					5, // textStyle: padding right
					0, // textStyle: padding bottom
					false, // textStyle: change widget alignment
					Gravity.BOTTOM, // textStyle: widget alignment
					false, // textStyle: change height
					12, // textStyle: height
					false, // textStyle: change width
					0, // textStyle: width
					false, // textStyle: change text color
					Color.WHITE, // textStyle: text color
					true, // textStyle: change background color
					0x70000000, // textStyle: background color
					0, // textStyle: background type
					6, // textStyle: background gradient orientation
					Color.RED, // textStyle: background gradient color 2
					Color.BLUE, // textStyle: background gradient color 3
					false, // textStyle: change shadow
					1, // textStyle: shadowRadius
					0, // textStyle: shadowDx
					0, // textStyle: shadowDy
					Color.BLACK); // textStyle: shadowColor

			this.sendSmsButton = new WidgetStyle(
					"cwbs_button_sendsms", // sendSmsButton style name (also for preferences)
					0, // sendSmsButton numImages
					false, // sendSmsButton: change opacity
					100, // sendSmsButton: opacity
					false, // sendSmsButton: change background
					0, // sendSmsButton: change background padding
					0, // sendSmsButton: background padding
					0, // sendSmsButton: background padding top
					0, // sendSmsButton: background padding bottom
					false, // sendSmsButton: change background scaling
					0, // sendSmsButton: background scaling type
					0, // sendSmsButton: background width
					0, // sendSmsButton: background height
					0, // sendSmsButton: background gravity
					false, // sendSmsButton: change gravity
					Gravity.RIGHT|Gravity.TOP, // sendSmsButton: gravity
					false, // sendSmsButton: change width
					24, // sendSmsButton: width
					false, // sendSmsButton: change height
					24, // sendSmsButton: height
					false, // sendSmsButton: button pressed color change
					0xFF9E9E9E, // sendSmsButton: pressed color filter
					false, // sendSmsButton: button pressed pixel change
					0, // sendSmsButton: pressed pixel color filter
					0, // sendSmsButton: pressed pixel color brightness change
					-1); // sendSmsButton: color value

			this.configButton = new WidgetStyle(
					"cwbs_button_config", // configButton style name (also for preferences)
					0, // configButton numImages
					false, // configButton: change opacity
					100, // configButton: opacity
					false, // configButton: change background
					0, // configButton: change background padding
					0, // configButton: background padding
					0, // configButton: background padding top
					0, // configButton: background padding bottom
					false, // configButton: change background scaling
					0, // configButton: background scaling type
					0, // configButton: background width
					0, // configButton: background height
					0, // configButton: background gravity
					false, // configButton: change gravity
					Gravity.LEFT|Gravity.TOP, // configButton: gravity
					false, // configButton: change width
					24, // configButton: width
					false, // configButton: change height
					24, // configButton: height
					false, // configButton: button pressed color change
					0xFF9E9E9E, // configButton: pressed color filter
					false, // configButton: button pressed pixel change
					0, // configButton: pressed pixel color filter
					0, // configButton: pressed pixel color brightness change
					-1); // configButton: color value

			this.contactPictureButton = new WidgetStyle(
					"cwbs_button_contactpicture", // contactPicture style name (also for preferences)
					1, // contactPicture numImages
					false, // contactPicture: change opacity
					255, // contactPicture: opacity
					false,  // contactPicture: change background
					0, // contactPicture: change background padding
					0, // contactPicture: background padding
					0, // contactPicture: background padding top
					0, // contactPicture: background padding bottom
					false, // contactPicture: change background scaling
					0, // contactPicture: background scaling type
					0, // contactPicture: background width
					0, // contactPicture: background height
					0, // contactPicture: background gravity
					false, // contactPicture: change gravity
					Gravity.CENTER, // contactPicture: gravity
					false, // contactPicture: change width
					0, // contactPicture: width
					false, // contactPicture: change height
					0, // contactPicture: height
					false, // contactPicture: button pressed color change
					0xFFFFFFFF, // contactPicture: pressed color filter
					false, // contactPicture: button pressed pixel change
					0, // contactPicture: pressed pixel color filter
					0, // contactPicture: pressed pixel color brightness change
					-1); // contactPicture: color value

			this.backgroundButton = new WidgetStyle(
					"cwbs_button_widgetbackground", // backgroundButton style name (also for preferences)
					2, // backgroundButton numImages
					false, // backgroundButton: change opacity
					255, // backgroundButton: opacity
					false, // backgroundButton: change background
					0, // backgroundButton: change background padding
					0, // backgroundButton: background padding
					0, // backgroundButton: background padding top
					0, // backgroundButton: background padding bottom
					false, // backgroundButton: change background scaling
					0, // backgroundButton: background scaling type
					0, // backgroundButton: background width
					0, // backgroundButton: background height
					0, // backgroundButton: background gravity
					false, // backgroundButton: change gravity
					Gravity.CENTER, // backgroundButton: gravity
					false, // backgroundButton: change width
					0, // backgroundButton: width
					false, // backgroundButton: change height
					0, // backgroundButton: height
					false, // backgroundButton: button pressed color change
					0xFFFFFFFF, // backgroundButton: pressed color filter
					false, // backgroundButton: button pressed pixel change
					0, // backgroundButton: pressed pixel color filter
					0, // backgroundButton: pressed pixel color brightness change
					-1); // backgroundButton: color value
		} else {
			this.textStyle = new ViewStyle(
					"font_widget_contact_displayname", // textStyle font
					false, // textStyle: change default
					12, // textStyle: normal_font_size
					0, // textStyle: normal_font_typeface
					false, // textStyle: word wrap
					false, // textStyle: all caps
					0, // textStyle: max lines
					false, // textStyle: change margins
					0, // textStyle: margin left
					0, // textStyle: margin top
					0, // textStyle: margin right
					0, // textStyle: margin bottom
					false, // textStyle: change padding
					0, // textStyle: padding left
					0, // textStyle: padding top
					0, // textStyle: padding right
					0, // textStyle: padding bottom
					false, // textStyle: change widget alignment
					Gravity.BOTTOM, // textStyle: widget alignment
					false, // textStyle: change height
					12, // textStyle: height
					false, // textStyle: change width
					0, // textStyle: width
					false, // textStyle: change text color
					Color.WHITE, // textStyle: text color
					false, // textStyle: change background color
					Color.BLACK, // textStyle: background color
					0, // textStyle: background type
					6, // textStyle: background gradient orientation
					Color.RED, // textStyle: background gradient color 2
					Color.BLUE, // textStyle: background gradient color 3
					false, // textStyle: change shadow
					1, // textStyle: shadowRadius
					0, // textStyle: shadowDx
					0, // textStyle: shadowDy
					Color.BLACK); // textStyle: shadowColor

			this.sendSmsButton = new WidgetStyle(
					"cwbs_button_sendsms", // sendSmsButton style name (also for preferences)
					0, // sendSmsButton numImages
					false, // sendSmsButton: change opacity
					100, // sendSmsButton: opacity
					false, // sendSmsButton: change background
					0, // sendSmsButton: change background padding
					0, // sendSmsButton: background padding
					0, // sendSmsButton: background padding top
					0, // sendSmsButton: background padding bottom
					false, // sendSmsButton: change background scaling
					0, // sendSmsButton: background scaling type
					0, // sendSmsButton: background width
					0, // sendSmsButton: background height
					0, // sendSmsButton: background gravity
					false, // sendSmsButton: change gravity
					Gravity.RIGHT|Gravity.TOP, // sendSmsButton: gravity
					false, // sendSmsButton: change width
					24, // sendSmsButton: width
					false, // sendSmsButton: change height
					24, // sendSmsButton: height
					false, // sendSmsButton: button pressed color change
					0xFFFFFFFF, // sendSmsButton: pressed color filter
					false, // sendSmsButton: button pressed pixel change
					0, // sendSmsButton: pressed pixel color filter
					0, // sendSmsButton: pressed pixel color brightness change
					-1); // sendSmsButton: color value

			this.configButton = new WidgetStyle(
					"cwbs_button_config", // configButton style name (also for preferences)
					0, // configButton numImages
					false, // configButton: change opacity
					100, // configButton: opacity
					false, // configButton: change background
					0, // configButton: change background padding
					0, // configButton: background padding
					0, // configButton: background padding top
					0, // configButton: background padding bottom
					false, // configButton: change background scaling
					0, // configButton: background scaling type
					0, // configButton: background width
					0, // configButton: background height
					0, // configButton: background gravity
					false, // configButton: change gravity
					Gravity.LEFT|Gravity.TOP, // configButton: gravity
					false, // configButton: change width
					24, // configButton: width
					false, // configButton: change height
					24, // configButton: height
					false, // configButton: button pressed color change
					0xFFFFFFFF, // configButton: pressed color filter
					false, // configButton: button pressed pixel change
					0, // configButton: pressed pixel color filter
					0, // configButton: pressed pixel color brightness change
					-1); // configButton: color value

			this.contactPictureButton = new WidgetStyle(
					"cwbs_button_contactpicture", // contactPicture style name (also for preferences)
					1, // contactPicture numImages
					false, // contactPicture: change opacity
					255, // contactPicture: opacity
					false,  // contactPicture: change background
					0, // contactPicture: change background padding
					0, // contactPicture: background padding
					0, // contactPicture: background padding top
					0, // contactPicture: background padding bottom
					false, // contactPicture: change background scaling
					0, // contactPicture: background scaling type
					0, // contactPicture: background width
					0, // contactPicture: background height
					0, // contactPicture: background gravity
					false, // contactPicture: change gravity
					Gravity.CENTER, // contactPicture: gravity
					false, // contactPicture: change width
					0, // contactPicture: width
					false, // contactPicture: change height
					0, // contactPicture: height
					false, // contactPicture: button pressed color change
					0xFFFFFFFF, // contactPicture: pressed color filter
					false, // contactPicture: button pressed pixel change
					0, // contactPicture: pressed pixel color filter
					0, // contactPicture: pressed pixel color brightness change
					-1); // contactPicture: color value

			this.backgroundButton = new WidgetStyle(
					"cwbs_button_widgetbackground", // backgroundButton style name (also for preferences)
					2, // backgroundButton numImages
					false, // backgroundButton: change opacity
					255, // backgroundButton: opacity
					false, // backgroundButton: change background
					0, // backgroundButton: change background padding
					0, // backgroundButton: background padding
					0, // backgroundButton: background padding top
					0, // backgroundButton: background padding bottom
					false, // backgroundButton: change background scaling
					0, // backgroundButton: background scaling type
					0, // backgroundButton: background width
					0, // backgroundButton: background height
					0, // backgroundButton: background gravity
					false, // backgroundButton: change gravity
					Gravity.CENTER, // backgroundButton: gravity
					false, // backgroundButton: change width
					0, // backgroundButton: width
					false, // backgroundButton: change height
					0, // backgroundButton: height
					false, // backgroundButton: button pressed color change
					0xFFFFFFFF, // backgroundButton: pressed color filter
					false, // backgroundButton: button pressed pixel change
					0, // backgroundButton: pressed pixel color filter
					0, // backgroundButton: pressed pixel color brightness change
					-1); // backgroundButton: color value
		}

		this.widgetStyle = 0;
	}
}
