package com.android.contacts.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Job 7: the permission request screen stands in front of a screen that lacks contacts/call-log access. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    private final String[] all = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CALENDAR};

    private RequestPermissionsActivity requestFrom(Intent previous) {
        Activity caller = Robolectric.buildActivity(Activity.class, previous).setup().get();
        assertTrue(RequestPermissionsActivity.requestContactsAndCallLog(caller));
        assertTrue(caller.isFinishing());
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<RequestPermissionsActivity> c = Robolectric.buildActivity(RequestPermissionsActivity.class, started);
        RequestPermissionsActivity screen = c.setup().get();
        // the screen first asks the system for the permissions
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        return screen;
    }

    @Test
    public void grantedRequiredPermissionsRestartThePreviousScreen() {
        // the contact editor, opened without the contacts permission, stands the request screen in front
        Intent previous = new Intent(Intent.ACTION_EDIT, android.net.Uri.parse("content://com.android.contacts/contacts/1"));
        Robolectric.buildActivity(ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity.class, previous).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), started.getComponent().getClassName());
        RequestPermissionsActivity screen = requestFrom(previous);
        // the calendar is optional: refusing it alone does not block
        screen.onRequestPermissionsResult(1, all, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Intent restarted = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, restarted.getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedRequiredPermissionFinishesWithAMessage() {
        RequestPermissionsActivity screen = requestFrom(new Intent(Intent.ACTION_EDIT));
        screen.onRequestPermissionsResult(1, all, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void withPermissionsNothingIsAsked() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(all);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(RequestPermissionsActivity.requestContactsAndCallLog(caller));
        assertNull(shadowOf(caller).getNextStartedActivity());
    }
}
