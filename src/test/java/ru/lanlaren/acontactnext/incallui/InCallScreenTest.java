package ru.lanlaren.acontactnext.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;
import android.widget.TextView;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.ContactsStubProvider;
import ru.lanlaren.acontactnext.AGCAccessibilityService;
import ru.lanlaren.acontactnextdonateedition.R;

/** The own in-call screen, driven as Telecom drives it: through the in-call service's binder. */
@RunWith(RobolectricTestRunner.class)
public class InCallScreenTest {
    private InCallServiceImpl service;
    private IInCallService telecom;
    /** Commands the screen sent to Telecom. */
    private final List<String> commands = new ArrayList<>();
    /** The text a rejectCall sent to the caller. */
    private String rejectText;
    private final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
    private boolean added;
    private org.robolectric.android.controller.ActivityController<InCallActivity> screen;

    @Before
    public void bindAsTelecom() throws Exception {
        ContactsStubProvider.install();
        ContactsStubProvider.addContact("Ann Smith", "+15550100");
        service = Robolectric.buildService(InCallServiceImpl.class).create().get();
        telecom = IInCallService.Stub.asInterface(service.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        telecom.setInCallAdapter((IInCallAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInCallAdapter.class}, (p, m, a) -> {
                    if (!m.getName().equals("asBinder")) commands.add(m.getName());
                    if (m.getName().equals("rejectCall")) rejectText = (String) a[2];
                    return null;
                }));
        idle();
    }

    @After
    public void unbindAsTelecom() {
        if (screen != null) screen.pause().stop().destroy(); // the next test's notification finds no screen showing
        service.onUnbind(new Intent(InCallService.SERVICE_INTERFACE));
    }

    /** The in-call screen the notification's intent opens. */
    private InCallActivity open(android.app.PendingIntent intent) {
        screen = Robolectric.buildActivity(InCallActivity.class, shadowOf(intent).getSavedIntent()).setup();
        return screen.get();
    }

    private void telecomSays(String number, int state) throws Exception {
        ParcelableCall call = new ParcelableCall.ParcelableCallBuilder().setId("tc1").setState(state)
                .setHandle(Uri.fromParts("tel", number, null))
                .setCapabilities(android.telecom.Call.Details.CAPABILITY_HOLD
                        | android.telecom.Call.Details.CAPABILITY_SUPPORT_HOLD | android.telecom.Call.Details.CAPABILITY_MUTE)
                .setChildCallIds(Collections.emptyList()).setConferenceableCallIds(Collections.emptyList())
                .setCannedSmsResponses(List.of("Can't talk now", "I'll call you back"))
                .setExtras(new Bundle()).setIntentExtras(new Bundle()).createParcelableCall();
        if (added) telecom.updateCall(call); else telecom.addCall(call);
        added = true;
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Notification.Action action(Notification n, String end) {
        for (Notification.Action a : n.actions)
            if (shadowOf(a.actionIntent).getSavedIntent().getAction().endsWith(end)) return a;
        return null;
    }

    private static android.view.View target(android.view.ViewGroup control, String label) {
        for (int i = 0; i < control.getChildCount(); i++)
            if (label.contentEquals(String.valueOf(control.getChildAt(i).getContentDescription()))) return control.getChildAt(i);
        return null;
    }

    @Test
    public void incomingCallShowsCallerAndFollowsAnswerHoldMuteSpeakerEnd() throws Exception {
        telecomSays("+15550100", android.telecom.Call.STATE_RINGING);
        Notification incoming = shadowOf(nm).getNotification(2);
        assertTrue(incoming.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Ann Smith"));
        assertNotNull(action(incoming, "ACTION_DECLINE_INCOMING_CALL"));

        // the notification opens the in-call screen
        InCallActivity screen = open(incoming.fullScreenIntent);
        idle();
        assertEquals("Ann Smith", ((TextView) screen.findViewById(R.id.incall_caller_name)).getText().toString());
        // The answer control offers answer, text and reject; its answer target answers the call.
        android.view.ViewGroup answerControl = screen.findViewById(R.id.glow_pad_view);
        assertNotNull(target(answerControl, screen.getString(R.string.notification_action_dismiss)));
        assertNotNull(target(answerControl, screen.getString(R.string.message)));
        target(answerControl, screen.getString(R.string.notification_action_answer)).performClick();
        idle();
        telecomSays("+15550100", android.telecom.Call.STATE_ACTIVE);
        assertNull(shadowOf(nm).getNotification(2));
        assertNotNull(action(shadowOf(nm).getNotification(1), "ACTION_HANG_UP_ONGOING_CALL"));

        // the record button has the accessibility service record the call (AMR recorder) until the call ends
        AGCAccessibilityService recorder = Robolectric.buildService(AGCAccessibilityService.class).create().get();
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putInt("dictaphone_recorder", 3).commit();
        screen.findViewById(R.id.voicerecordButton).performClick();
        idle();
        assertTrue(recorder.recording);
        assertTrue(shadowOf(recorder.mediaRecorder).getOutputPath().matches(".*/\\+15550100-.*\\.amr"));
        assertTrue(screen.findViewById(R.id.voicerecordButton).isSelected());

        screen.findViewById(R.id.holdButton).performClick();
        screen.findViewById(R.id.muteButton).performClick();
        screen.findViewById(R.id.audioButton).performClick();
        screen.findViewById(R.id.incall_end_call_button).performClick();
        assertEquals(List.of("answerCall", "holdCall", "mute", "setAudioRoute", "disconnectCall"), commands);

        telecomSays("+15550100", android.telecom.Call.STATE_DISCONNECTED);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertFalse(recorder.recording);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callerNotInContactsIsShownByNumberThenByCallerIdAndCanBeRejected() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("cis", 0).edit().putBoolean("service_allowed", true).commit();
        telecomSays("+15550199", android.telecom.Call.STATE_RINGING);
        Notification incoming = shadowOf(nm).getNotification(2);
        assertTrue(incoming.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("+15550199"));
        // the caller-id service is asked about the caller; its answer names the caller in the notification
        Intent ask;
        do ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the region service is asked too
        while (!ru.lanlaren.acontactnext.cis.CIService.class.getName().equals(ask.getComponent().getClassName()));
        assertEquals("+15550199", ask.getStringExtra("number"));
        // the in-call screen a tap on the notification opens shows the number, then what the caller-id and region services found
        InCallActivity screen = open(incoming.contentIntent);
        idle();
        TextView name = screen.findViewById(R.id.incall_caller_name), number = screen.findViewById(R.id.incall_caller_number);
        assertEquals("+15550199", name.getText().toString());
        app.sendBroadcast(new Intent("ru.lanlaren.cisservice").setPackage(app.getPackageName()).putExtra("protocol_version", "2")
                .putExtra("data_valid", true).putExtra("callid", ask.getStringExtra("callid")).putExtra("di_displayname", "Pizza Roma"));
        app.sendBroadcast(new Intent("ru.lanlaren.geoservice").setPackage(app.getPackageName()).putExtra("callid", ask.getStringExtra("callid"))
                .putExtra("data_valid", true).putExtra("region", "New Jersey"));
        idle();
        incoming = shadowOf(nm).getNotification(2);
        assertTrue(incoming.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Pizza Roma"));
        assertEquals("Pizza Roma", name.getText().toString());
        assertEquals("+15550199, New Jersey", number.getText().toString());
        action(incoming, "ACTION_DECLINE_INCOMING_CALL").actionIntent.send();
        idle();
        assertEquals(List.of("rejectCall"), commands);
    }

    @Test
    public void messageTargetRejectsWithTheChosenCannedResponse() throws Exception {
        telecomSays("+15550100", android.telecom.Call.STATE_RINGING);
        InCallActivity screen = open(shadowOf(nm).getNotification(2).contentIntent);
        idle();
        GlowPadWrapper answerControl = screen.findViewById(R.id.glow_pad_view);
        android.view.View message = target(answerControl, screen.getString(R.string.message));
        // cancelling the responses goes back to the answer control, which pings again
        message.performClick();
        AlertDialog responses = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(responses.isShowing());
        answerControl.stopPing();
        responses.cancel();
        idle();
        assertTrue(answerControl.isPinging());
        assertTrue(commands.isEmpty());

        message.performClick();
        responses = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, responses.getListView().getCount());
        shadowOf(responses).clickOnItem(1);
        idle();
        assertEquals(List.of("rejectCall"), commands);
        assertEquals("I'll call you back", rejectText);
    }
}
