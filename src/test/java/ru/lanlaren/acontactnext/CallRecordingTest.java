package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Looper;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.settings.CallRecordingObserver;
import app.settings.ContactUtils;

/** Call recording by the accessibility service, commanded as the in-call screen commands it (the AMR recorder from the
 *  screen's record button: InCallScreenTest). */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AGCAccessibilityService service = Robolectric.buildService(AGCAccessibilityService.class).create().get();

    private void command(String command, int recorder) {
        Intent intent = new Intent("ru.lanlaren.acontactnextdonateedition.AS_SERVICE_RECEIVER_EVENT");
        intent.putExtra("command", command);
        intent.putExtra("number", "+15550100");
        intent.putExtra("dictaphone_recorder", recorder);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Boolean> statusReports() {
        List<Boolean> states = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("ru.lanlaren.acontactnext.VOICE_RECORDER_STATUS_CHANGED".equals(i.getAction()))
                states.add(i.getBooleanExtra("is_record_started", false));
        return states;
    }

    @Test
    public void mp3RecorderWritesAnMp3FileUntilStopped() throws Exception {
        command("startrecording", 2);
        File mp3 = null;
        for (int i = 0; i < 100 && (mp3 == null || mp3.length() == 0); i++) {
            Thread.sleep(20);
            File[] files = new File(ContactUtils.getVoiceDir()).listFiles((d, n) -> n.startsWith("+15550100-") && n.endsWith(".mp3"));
            mp3 = files == null || files.length == 0 ? null : files[0];
        }
        assertTrue(service.recording);
        assertTrue(mp3.length() > 0);
        command("stoprecording", 2);
        for (int i = 0; i < 100 && statusReports().size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(true, false), statusReports());
        assertFalse(service.recording);

        // an MP3 decoder reads the recording back: 22.05 kHz mono (the recorder's defaults), some sound data
        File wav = new File(mp3.getParent(), "decoded.wav");
        assertEquals(0, new de.sciss.jump3r.Main().run(new String[] {"--decode", mp3.getPath(), wav.getPath()}));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, header.getShort(22));
        assertEquals(22050, header.getInt(24));
        assertTrue(header.getInt(40) > 0);
    }

    @Test
    public void systemRecordingNamedByContactIsCopiedPastAPhoneWithoutName() throws Exception {
        DBService db = ScreensTestSupport.bindDbService();
        // a phone row whose contact has no display name comes first
        long raw = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues phone = new ContentValues();
        phone.put("raw_contact_id", raw);
        phone.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put("data1", "+15550111");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
        host.ContactsStubProvider.addContact("Anna", "+15550122");
        File folder = new File(app.getCacheDir(), "recorder");
        folder.mkdirs();
        Files.write(new File(folder, "Call_Anna_230101_120000.amr").toPath(), new byte[] {1, 2, 3});

        new CallRecordingObserver(db, folder.getPath(), folder.getPath(), "Call")
                .onEvent(FileObserver.CLOSE_WRITE, "Call_Anna_230101_120000.amr");

        assertTrue(new File(ContactUtils.getVoiceDir(), "15550122-2023-01-01-12-00-00.amr").exists());
    }
}
