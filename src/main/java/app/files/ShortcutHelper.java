/*
 * Keeps the app's launcher shortcuts in step with its settings: one toggles the text-to-speech
 * speaker for incoming calls, and three select a call-blocking mode, with the current choice shown
 * by a bullet and a selected icon. Both update methods read the default shared preferences and
 * treat an unreadable preference store as all defaults. Both do nothing below API 25, where
 * ShortcutManager is unavailable. The speaker shortcut is rebuilt only when it is missing or its
 * cached icon state is stale, while the blocking shortcuts are removed and published again on
 * every call. goHome and bulletPrefix are small helpers.
 */
package app.files;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.Arrays;
import java.util.List;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnextdonateedition.R;

public class ShortcutHelper {
	/**
	 * Publishes, refreshes or removes the single speaker shortcut with id idTtsDisabledSpeaker; it
	 * caches the speaker setting it last drew in a separate preference, so the launcher is updated
	 * only when that setting has changed or the shortcut is absent.
	 */
	public static void updateTtsShortcut(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;

		ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
		SharedPreferences sharedPref = null;
		try {
			sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		} catch (Exception e) {
		}
		// Defaults to true when preferences cannot be read, but is forced false whenever AppPermissions.ownInCallUiUnavailable is
		// set, which leads to the shortcut being removed below.
		boolean enableOwnInCallUi = (sharedPref != null ? sharedPref.getBoolean("incallui_enable_own_incallui", true) : true) && !com.nabinbhandari.android.permissions.AppPermissions.ownInCallUiUnavailable;
		boolean enableTts = sharedPref != null ? sharedPref.getBoolean("incallui_incoming_call_tts_enabled", true) : true;
		boolean incomingCallSpeakerOff = sharedPref != null ? sharedPref.getBoolean("incallui_incoming_call_tts_disabled_speaker", false) : false;
		boolean incomingCallSpeakerOffShortcutValue = sharedPref != null ? sharedPref.getBoolean("incallui_incoming_call_tts_disabled_speaker_shortcut_value", false) : false;
		// The loop looks only for the id this method publishes; any other dynamic shortcuts are
		// ignored.
		boolean shortcutExists = false;
		if (shortcutManager.getDynamicShortcuts().size() > 0) {
			for (ShortcutInfo shortcut : shortcutManager.getDynamicShortcuts()) {
				if ("idTtsDisabledSpeaker".equals(shortcut.getId())) {
					shortcutExists = true;
					break;
				}
			}
		}

		// These two ids differ from the one kept here and are removed on every call, whether or
		// not they exist.
		shortcutManager.removeDynamicShortcuts(Arrays.asList("idTtsDisableSpeaker", "idTtsEnableSpeaker"));

		if (!enableOwnInCallUi || !enableTts) {
			if (shortcutExists) {
				shortcutManager.removeDynamicShortcuts(Arrays.asList("idTtsDisabledSpeaker"));
			}
		} else if(!shortcutExists || incomingCallSpeakerOffShortcutValue != incomingCallSpeakerOff) {
			if (incomingCallSpeakerOffShortcutValue != incomingCallSpeakerOff) { // сохраняем текущее значение
				if (sharedPref != null) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("incallui_incoming_call_tts_disabled_speaker_shortcut_value", incomingCallSpeakerOff);
					// commit writes synchronously, so the cached value is stored before the
					// shortcut is published.
					editor.commit();
				}
			}

			ShortcutInfo enableTtsSpeakerShortcut = new ShortcutInfo.Builder(context, "idTtsDisabledSpeaker")
					.setShortLabel(context.getString(R.string.incallui_incoming_call_tts_enabled_title))
					.setLongLabel(context.getString(R.string.incallui_incoming_call_tts_enabled_summary))
					.setIcon(android.graphics.drawable.Icon.createWithResource(context, incomingCallSpeakerOff ? R.drawable.ic_tts_speaker_off : R.drawable.ic_tts_speaker_on))
					.setIntent(new Intent(context, MainActivity.class).setAction("ru.lanlaren.acontactnextdonateedition.switch_tts_speaker"))
					.build();
			// addDynamicShortcuts is used when this shortcut is not yet published; otherwise the
			// shortcut goes through updateShortcuts.
			if (!shortcutExists) {
				shortcutManager.addDynamicShortcuts(Arrays.asList(enableTtsSpeakerShortcut));
			} else {
				shortcutManager.updateShortcuts(Arrays.asList(enableTtsSpeakerShortcut));
			}
		}
	}

	/**
	 * Clears the three blocking-mode shortcuts. Unless AppPermissions.canEndCalls(context) is true or the own in-call
	 * UI is off, it then publishes them again through ShortcutManagerCompat.pushDynamicShortcut, so their labels and icons reflect
	 * the current mode.
	 */
	public static void refreshBlockShortcuts(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;

		List<String> currentShortcutIds = Arrays.asList("id1", "id2", "id3");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
			shortcutManager.removeDynamicShortcuts(currentShortcutIds);
		}
		ShortcutManagerCompat.removeDynamicShortcuts(context, currentShortcutIds);
		// Returning here leaves the three shortcuts removed by the calls above.
		if (com.nabinbhandari.android.permissions.AppPermissions.canEndCalls(context)) {
			return;
		}

		SharedPreferences sharedPref = null;
		try {
			sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		} catch (Exception e) {
		}
		boolean enableOwnInCallUi =  sharedPref != null ? sharedPref.getBoolean("incallui_enable_own_incallui", true) : true;
		if (enableOwnInCallUi && !com.nabinbhandari.android.permissions.AppPermissions.ownInCallUiUnavailable) {
			boolean onlyContacts = sharedPref != null ? sharedPref.getBoolean("oci_block_everything_except_contacts", false) : false;
			// The flags are exclusive: except-contacts wins over rating, and none is true only
			// when both are off. Example: both preferences true gives onlyContacts true, onlySpam
			// false, none false.
			boolean onlySpam = !onlyContacts && (sharedPref != null ? sharedPref.getBoolean("oci_block_by_rating", false) : false);
			boolean none = !onlyContacts && !onlySpam;

			// one intent is shared by all three shortcuts, only its action changes
			Intent shortcutIntent = new Intent(context, MainActivity.class);
			shortcutIntent.setAction("ru.lanlaren.acontactnextdonateedition.not_block");
			// The selected mode's title and summary get a bullet; the others get no prefix.
			// build() checks the label and the intent before the data is passed on, and its
			// exception aborts the remaining shortcuts.
			ShortcutInfoCompat notBlockShortcutData = new ShortcutInfoCompat.Builder(context, "id1")
					.setShortLabel(bulletPrefix(none) + context.getString(R.string.shortcut_not_block_title))
					.setLongLabel(bulletPrefix(none) + context.getString(R.string.shortcut_not_block_summary))
					.setIcon(IconCompat.createWithResource(context, none ? R.drawable.shortcut_icon_do_not_block_selected : R.drawable.shortcut_icon_do_not_block))
					.setIntents(new Intent[]{shortcutIntent})
					.build();
			ShortcutManagerCompat.pushDynamicShortcut(context, notBlockShortcutData);

			// id2 and id3 follow the same pattern with their own action, strings and icons.
			shortcutIntent.setAction("ru.lanlaren.acontactnextdonateedition.block_spam");
			ShortcutInfoCompat blockSpamShortcutData = new ShortcutInfoCompat.Builder(context, "id2")
					.setShortLabel(bulletPrefix(onlySpam) + context.getString(R.string.shortcut_block_spam_title))
					.setLongLabel(bulletPrefix(onlySpam) + context.getString(R.string.shortcut_block_spam_summary))
					.setIcon(IconCompat.createWithResource(context, onlySpam ? R.drawable.shortcut_icon_block_negative_selected : R.drawable.shortcut_icon_block_negative))
					.setIntents(new Intent[]{shortcutIntent})
					.build();
			ShortcutManagerCompat.pushDynamicShortcut(context, blockSpamShortcutData);

			shortcutIntent.setAction("ru.lanlaren.acontactnextdonateedition.only_contacts");
			ShortcutInfoCompat onlyContactsShortcutData = new ShortcutInfoCompat.Builder(context, "id3")
					.setShortLabel(bulletPrefix(onlyContacts) + context.getString(R.string.shortcut_only_contacts_title))
					.setLongLabel(bulletPrefix(onlyContacts) + context.getString(R.string.shortcut_only_contacts_summary))
					.setIcon(IconCompat.createWithResource(context, onlyContacts ? R.drawable.shortcut_icon_block_except_contacts_selected : R.drawable.shortcut_icon_block_except_contacts))
					.setIntents(new Intent[]{shortcutIntent})
					.build();
			ShortcutManagerCompat.pushDynamicShortcut(context, onlyContactsShortcutData);
		}
	}

	/**
	 * Opens the home screen in a new task; any failure to start it is silently ignored.
	 */
	public static void goHome(Context context){
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(startMain);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns a bullet and a space for true, or an empty string for false, so callers can prepend
	 * it unconditionally.
	 */
	public static String bulletPrefix(boolean value) {
		return value ? "\u2022 " : "";
	}
}
