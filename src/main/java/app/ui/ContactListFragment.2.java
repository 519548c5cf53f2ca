package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.TextView;

import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.PhotoSource;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactListFragment extends ZoomablePopupLayout {
    public static String accountType;
    public static int defaultCode = 42;
    public DBService dbService;
    public TextView titleLabel;
    public boolean dbConnected = false;
    public MainActivity activity = null;
    public int currentTab = 2;
    public String contactName = "";
    public String filterText = "";
    public int dividerHeight = 0;
    public boolean keyboardVisible = true;

    public static final class Placeholder {}

    public Drawable getButtonDrawable(int id, int layoutDirection, int theme, int iconId, boolean isOtherRightIcon, Object info) {
        // info may carry a ContactInfoHolder or a Placeholder
        ContactInfoHolder ci = null;
        Placeholder ph = null;
        if (info != null) {
            if (info instanceof ContactInfoHolder) {
                ci = (ContactInfoHolder) info;
            } else if (info instanceof Placeholder) {
                ph = (Placeholder) info;
            }
        }
        switch (id) {
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39: {
                // Numeric button with a contact picture
                if (activity != null && activity.labels != null
                        && activity.contactIds != null && activity.expandedFlags != null) {
                    final int position = id - 32;
                    if (activity.contactIds[position] >= 0) {
                        PhotoSource ph2 = dbService.contactPhotoLoader;
                        Bitmap bmp = ph2.cache.get(activity.contactIds[position]);
                        if (bmp != null) {
                            return new BitmapDrawable(bmp);
                        } else {
                            // Use default picture
                            return activity.defaultIcon;
                        }
                    } else if (activity.expandedFlags[position]) {
                        return activity.defaultIcon;
                    } else {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.dialButton, theme);
                    }
                } else {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.dialButton, theme);
                }
            }
            case 40:
                if (!MainActivity.autoSpacingEnabled) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.plusButton, theme);
                } else if (isSearchActive()) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.plusButton, theme);
                } else {
                    boolean isTextField = titleLabel.getInputType() == InputType.TYPE_CLASS_TEXT;
                    if (isTextField) {
                        int pos = Math.min(Math.max(titleLabel.getSelectionStart(), 0),
                                Math.max(titleLabel.getSelectionEnd(), 0));
                        if (pos == 0) {
                            return myApplication.defaultTheme.drawableFor(
                                    myApplication.defaultTheme.plusButton, theme);
                        } else {
                            return myApplication.defaultTheme.drawableFor(
                                    myApplication.defaultTheme.spaceButton, theme);
                        }
                    } else {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.spaceButton, theme);
                    }
                }
            case 43:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.sendButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 44:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.groupButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 45:
                if (ci == null && ph == null) {
                    if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.copyButton, theme);
                    } else {
                        return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.copyButton, theme);
                } else if (ph != null) {
                    throw null;
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 46:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.favoritesButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 47:
                if (ci == null && ph == null) {
                    if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.callStyle(), theme);
                    } else {
                        return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                    if (MainActivity.dialingMode == 1) {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.callStyle(), theme);
                    } else {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.copyButton, theme);
                    }
                } else if (ph != null) {
                    throw null;
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 48:
                if (MainActivity.dialingMode == 1) {

                    if (ci == null && ph == null) {
                        if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                            return myApplication.defaultTheme.drawableFor(
                                    myApplication.defaultTheme.endCallStyle(), theme);
                        } else {
                            return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                                    theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                        }
                    } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.endCallStyle(), theme);
                    } else if (ph != null) {
                        throw null;
                    } else {
                        return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 49:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.callLogButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 50:
                if (MainActivity.dialingMode == 1
                        && !isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.smsButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 51:
                if (!isSearchActive()) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.voicemailButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 53:
                if (!isSearchActive()) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.addContactButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 54:
                if (ci == null && ph == null) {
                    if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.mergeButton, theme);
                    } else {
                        return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.mergeButton, theme);
                } else if (ph != null) {
                    throw null;
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 55:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.hiddenContactsButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }

            case 1000:
                if (ci != null && ci.selected && ci.dataId >= 0) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.muteButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1001:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.muteButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1002:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.speakerButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1003:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.holdButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1004:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.recordButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1005:
                if (ci != null && ci.selected && ci.dataId >= 0) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.transferButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
        }
        return null;
    }

    public int getButtonLabelRes(int id, int layoutDirection, int theme, int iconId, boolean isOtherRightIcon, Object info) {
        // info may carry a ContactInfoHolder or a Placeholder
        ContactInfoHolder ci = null;
        Placeholder ph = null;
        if (info != null) {
            if (info instanceof ContactInfoHolder) {
                ci = (ContactInfoHolder) info;
            } else if (info instanceof Placeholder) {
                ph = (Placeholder) info;
            }
        }
        switch (id) {
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                return myApplication.defaultTheme.dialButton.labelRes;
            case 40:
                if (!MainActivity.autoSpacingEnabled ) {
                    return R.string.buttonplus;
                } else if (isSearchActive()) {
                    return R.string.buttonplus;
                } else {
                    boolean isTextField = titleLabel.getInputType() == InputType.TYPE_CLASS_TEXT;
                    if (isTextField) {
                        int pos = Math.min(Math.max(titleLabel.getSelectionStart(), 0),
                                Math.max(titleLabel.getSelectionEnd(), 0));
                        if (pos == 0) {
                            // At the start of the field the key enters '+'
                            return R.string.buttonplus;
                        } else {
                            return R.string.buttonspace;
                        }
                    } else {
                        return R.string.buttonspace;
                    }
                }
            case 43:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.sendButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 44:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.groupButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 45:
                if (ci == null && ph == null) {
                    if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                        return myApplication.defaultTheme.copyButton.labelRes;
                    } else {
                        return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                    return myApplication.defaultTheme.copyButton.labelRes;
                } else if (ph != null) {
                    throw null;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 46:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.favoritesButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 47:
                if (ci == null && ph == null) {
                    if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                        return myApplication.defaultTheme.shareButton.labelRes;
                    } else {
                        return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                    if (MainActivity.dialingMode == 1) {
                        return myApplication.defaultTheme.shareButton.labelRes;
                    } else {
                        return myApplication.defaultTheme.copyButton.labelRes;
                    }
                } else if (ph != null) {
                    throw null;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 48:

                if (MainActivity.dialingMode == 1) {
                    if (ci == null && ph == null) {
                        if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                            return myApplication.defaultTheme.deleteButton.labelRes;
                        } else {
                            return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                                    theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                        }
                    } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                        return myApplication.defaultTheme.deleteButton.labelRes;
                    } else if (ph != null) {
                        throw null;
                    } else {
                        return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 49:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.callLogButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 50:
                if (MainActivity.dialingMode == 1
                        && !isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.smsButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 51:
                if (!isSearchActive()) {
                    return myApplication.defaultTheme.voicemailButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 53:
                if (!isSearchActive()) {
                    return R.string.action_add_to_contacts;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 54:
                if (ci == null && ph == null) {
                    if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                        return myApplication.defaultTheme.mergeButton.labelRes;
                    } else {
                        return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                    return myApplication.defaultTheme.mergeButton.labelRes;
                } else if (ph != null) {
                    throw null;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 55:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.hiddenContactsButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }

            case 1000:
                if (ci != null && ci.selected && ci.dataId >= 0) {
                    return myApplication.defaultTheme.muteButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1001:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.muteButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1002:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.speakerButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1003:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.holdButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1004:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.recordButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1005:
                if (ci != null && ci.selected && ci.dataId >= 0) {
                    return myApplication.defaultTheme.transferButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }

        }
        return R.string.contact_details_unknown;
    }

    // Returns -2 when no mode is selected or the selected background has its flag set
    public final int clampByTheme(int value) {
        int mode = dividerHeight;
        if (mode != 0) {
            boolean isNinePatch = false;
            switch (mode) {
                case 2:
                    isNinePatch = myApplication.defaultTheme.themeBackgroundB.isNinePatch;
                    break;
                case 3:
                    isNinePatch = myApplication.defaultTheme.themeBackgroundE.isNinePatch;
                    break;
                case 4:
                    isNinePatch = myApplication.defaultTheme.themeBackgroundD.isNinePatch;
                    break;
                case 5:
                    isNinePatch = myApplication.defaultTheme.themeBackgroundC.isNinePatch;
                    break;
            }
            if (!isNinePatch) {
                return value;
            }
        }

        return -2;
    }

}
