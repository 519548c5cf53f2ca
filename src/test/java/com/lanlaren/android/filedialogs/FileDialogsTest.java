package com.lanlaren.android.filedialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.picker.PickerCallback;

/** The file dialog on Android 10+: a picked file of the asked type goes to the callback; another type is refused and the picker reopens. */
@RunWith(RobolectricTestRunner.class)
public class FileDialogsTest {
    private Uri picked;
    private boolean cancelled;

    private FileDialogsActivity open(Activity caller) {
        FileDialogs.launch(caller, 0, new String[]{"acn.settings.zip"}, "", null, new PickerCallback(2) {
            @Override
            public void onUriPicked(Uri uri) {
                picked = uri;
            }

            @Override
            public void onCancelled() {
                cancelled = true;
            }
        });
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(".acn.settings.zip", ((java.util.ArrayList<?>) started.getSerializableExtra("ext_list")).get(0));
        FileDialogsActivity dialog = Robolectric.buildActivity(FileDialogsActivity.class, started).setup().get();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(dialog).getNextStartedActivity().getAction());
        return dialog;
    }

    @Test
    public void pickedFileOfTheAskedTypeReachesTheCallback() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FileDialogsActivity dialog = open(caller);
        Uri wrong = Uri.fromFile(new File(caller.getFilesDir(), "notes.txt"));
        dialog.onActivityResult(7739, Activity.RESULT_OK, new Intent().setData(wrong));
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(picked);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(dialog).getNextStartedActivity().getAction());

        Uri backup = Uri.fromFile(new File(caller.getFilesDir(), "AGContacts-1.acn.settings.zip"));
        dialog.onActivityResult(7739, Activity.RESULT_OK, new Intent().setData(backup));
        assertEquals(backup, picked);

        open(caller).onActivityResult(7739, Activity.RESULT_CANCELED, null);
        assertEquals(true, cancelled);
    }
}
