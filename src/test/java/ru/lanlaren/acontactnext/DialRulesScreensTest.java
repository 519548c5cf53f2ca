package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.model.IdHolder;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Jobs 4 and 5: dial rules added, edited, reordered (priority) and deleted through the settings'
 * rules list rewrite a matching number and leave another alone; the call the SIM screen places from a
 * missed call's notification carries the rewritten number; a formatting rule made there shows a matching number its way.
 */
@RunWith(RobolectricTestRunner.class)
public class DialRulesScreensTest {

    /** The screen the settings item opens (main menu -> settings -> the item). */
    private static Activity openFromSettings(String key, Class<? extends Activity> screen) {
        MainActivity main = ScreensTestSupport.startMain();
        main.onOptionsItemSelected(new RoboMenuItem(4));
        Preferences settings = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ScreensTestSupport.settle();
        Preference item = settings.findPreference(key);
        item.getOnPreferenceClickListener().onPreferenceClick(item);
        Activity list = Robolectric.buildActivity(screen, shadowOf(settings).getNextStartedActivity()).setup().get();
        ScreensTestSupport.settle();
        return list;
    }

    /** Opens the rule editor the list starts, lets it act, and hands its result back to the list. */
    private static Activity edit(Activity list, View control, Class<? extends Activity> editorClass, String mask, String rule, int priority, int button) {
        if (control != null) control.performClick();
        else list.findViewById(R.id.groups_action_add).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(editorClass, intent).setup().get();
        ScreensTestSupport.settle();
        if (mask != null) {
            ((EditText) editor.findViewById(R.id.editTextName)).setText(mask);
            ((EditText) editor.findViewById(R.id.editTextMask)).setText(mask);
            ((EditText) editor.findViewById(R.id.editTextRule)).setText(rule);
        }
        if (priority >= 0) ((SeekBar) editor.findViewById(R.id.seekBarPriority)).setProgress(priority);
        editor.findViewById(button).performClick();
        if (button == R.id.groups_action_add) ScreensTestSupport.confirmLatestDialog(); // delete asks first
        ScreensTestSupport.settle();
        shadowOf(list).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ScreensTestSupport.settle();
        return editor;
    }

    /** A row of the list laid out, to be tapped. */
    private static View row(ActivityDialRulesList list, int position) {
        View root = list.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        final View row = list.listView.getChildAt(position);
        return new View(list) {
            @Override public boolean performClick() {
                return list.listView.performItemClick(row, position, list.listView.getItemIdAtPosition(position));
            }
        };
    }

    @Test
    public void rulesFromTheListRewriteTheCalledNumber() {
        DBService db = ScreensTestSupport.bindDbService();
        ActivityDialRulesList list = (ActivityDialRulesList) openFromSettings("dialing_rules_dialog", ActivityDialRulesList.class);
        edit(list, null, ActivityDialRule.class, "8*", "+7N", 500, R.id.ib_OptionsMenu);
        edit(list, null, ActivityDialRule.class, "8*", "07N", 400, R.id.ib_OptionsMenu);
        assertEquals(2, list.listView.getCount());
        assertEquals("+79123456701", db.callDatabase.applyDialRules("89123456701", -1L, new IdHolder(0)));
        assertEquals("+79123456702", db.callDatabase.applyDialRules("+79123456702", -1L, new IdHolder(0)));

        edit(list, row(list, 1), ActivityDialRule.class, null, null, 600, R.id.ib_OptionsMenu); // the second rule moves up
        assertEquals("079123456703", db.callDatabase.applyDialRules("89123456703", -1L, new IdHolder(0)));
        edit(list, row(list, 0), ActivityDialRule.class, "8*", "007N", -1, R.id.ib_OptionsMenu); // and is changed
        assertEquals("0079123456704", db.callDatabase.applyDialRules("89123456704", -1L, new IdHolder(0)));
        edit(list, row(list, 0), ActivityDialRule.class, null, null, -1, R.id.groups_action_add); // then deleted
        assertEquals(1, list.listView.getCount());
        assertEquals("+79123456705", db.callDatabase.applyDialRules("89123456705", -1L, new IdHolder(0)));

        // a missed call's notification: its call-back action opens the SIM screen, which calls the rewritten number;
        // its message action sends the number as given, only its prefix code stripped (it runs no dial rules)
        host.ContactsStubProvider.addCall("8 912 345-67-06", android.provider.CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0);
        db.callDatabase.syncCallLogItems(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.telecom.action.SHOW_MISSED_CALLS_NOTIFICATION")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("android.telecom.extra.NOTIFICATION_COUNT", 1));
        ScreensTestSupport.settle();
        Notification missed = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(102);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.callback), String.valueOf(missed.actions[0].title));
        Robolectric.buildActivity(SelectSIMCardActivity.class, shadowOf(missed.actions[0].actionIntent).getSavedIntent()).setup();
        ScreensTestSupport.settle();
        TelecomManager telecom = (TelecomManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELECOM_SERVICE);
        assertEquals("+79123456706", shadowOf(telecom).getLastOutgoingCall().address.getSchemeSpecificPart());
        assertEquals(0, db.missedCallCount); // and clears the missed calls
        Robolectric.buildActivity(SelectSIMCardActivity.class, shadowOf(missed.actions[1].actionIntent).getSavedIntent()).setup();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("89123456706", sms.getData().getSchemeSpecificPart());
    }

    @Test
    public void formattingRuleFromTheListFormatsAMatchingNumber() {
        DBService db = ScreensTestSupport.bindDbService();
        Activity list = openFromSettings("format_number_rules_dialog", ActivityFormattingRulesList.class);
        list.findViewById(R.id.groups_action_add).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        ActivityFormattingRule format = Robolectric.buildActivity(ActivityFormattingRule.class, intent).setup().get();
        ScreensTestSupport.settle();
        ((EditText) format.findViewById(R.id.editTextMask)).setText("+7###-###-##-##");
        format.findViewById(R.id.checkedTextViewTranslate).performClick();
        ((EditText) format.findViewById(R.id.editTextRule)).setText("8 (###) ###-##-##");
        format.findViewById(R.id.ib_OptionsMenu).performClick();
        shadowOf(list).receiveResult(intent, shadowOf(format).getResultCode(), shadowOf(format).getResultIntent());
        ScreensTestSupport.settle();
        assertEquals("8 (912) 345-67-01", db.callDatabase.formatNumber("+79123456701"));
        assertEquals("+12025550100", db.callDatabase.formatNumber("+12025550100"));
    }
}
