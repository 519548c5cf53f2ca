package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.settings.ContactUtils;

/** Job 6: a number added in the blocked-numbers screen (opened from the settings) is listed, kept in the file, its calls are taken, and it is removed again. */
@RunWith(RobolectricTestRunner.class)
public class BlockedNumbersScreenTest {

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static Intent ringing(String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
                TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    @Test
    public void blockListAndUnblock() {
        ScreensTestSupport.bindDbService();
        // main menu -> settings -> blocked numbers -> its add button: the number typed in the dialog is blocked
        MainActivity main = ScreensTestSupport.startMain();
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(4));
        Preferences settings = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ScreensTestSupport.settle();
        android.preference.Preference item = settings.findPreference("blocked_numbers_dialog");
        item.getOnPreferenceClickListener().onPreferenceClick(item);
        ActivityBlockedNumbers screen = Robolectric.buildActivity(ActivityBlockedNumbers.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        settle();
        screen.findViewById(ru.lanlaren.acontactnextdonateedition.R.id.groups_action_add).performClick();
        AlertDialog add = latest();
        ScreensTestSupport.find(add.getWindow().getDecorView(), EditText.class).setText("+7 912 345-67-09");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(screen.blockedNumberSet.contains("+79123456709"));
        assertTrue(screen.blockedNumbers.isBlocked("+79123456709"));
        assertTrue(new File(ContactUtils.getStorageFilePath(screen, "ru.lanlaren.acontactnext_blockednumbers.xml")).exists());
        assertEquals(1, screen.blockedNumbers.list.size());

        // a call from it is taken by the call receiver (ended, not notified), another one is left alone
        myApplication.needsPermissionPrompt = false; // as when the app starts with the phone permissions granted
        CallReceiver receiver = new CallReceiver();
        receiver.onReceive(screen, new Intent("ru.lanlaren.acontactnext.CALL_RECEIVER_UPDATE_BLOCKED_NUMBERS"));
        receiver.onReceive(screen, ringing("+7 912 345-67-09"));
        assertTrue(CallReceiver.callAnswered);
        receiver.onReceive(screen, ringing("+7 912 345-67-10"));
        assertFalse(CallReceiver.callAnswered);

        // an empty number adds nothing
        screen.showAddDialog("", "");
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, screen.blockedNumbers.list.size());

        screen.showUnblockDialog("+7 912 345-67-09");
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(screen.blockedNumberSet.contains("+79123456709"));
        assertEquals(0, screen.blockedNumbers.list.size());
    }
}
