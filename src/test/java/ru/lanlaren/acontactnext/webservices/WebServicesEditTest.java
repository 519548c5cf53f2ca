package ru.lanlaren.acontactnext.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.lanlaren.acontactnext.cis.CISMainActivity;
import ru.lanlaren.acontactnext.cis.CIService;
import ru.lanlaren.acontactnext.cis.CallerIdTestSupport;
import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.acontactnext.webservices.activities.WSServicesListActivity;
import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.acontactnextdonateedition.R;
import servers.LookupServer;
import servers.ReviewsServer;

/** Job 6 from the caller-id screen's services button: a user-defined web service is added, edited and deleted with its response parser; a look-up through it shows the parsed fields. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesEditTest {
    Application app;
    LookupServer lookup;
    ReviewsServer reviews;
    CISMainActivity screen;
    WSServicesListActivity list;

    @Before
    public void setUp() throws Exception {
        app = CallerIdTestSupport.fresh();
        lookup = new LookupServer();
        lookup.callers.put("+74951234567", new JSONObject().put("company", "Pizza Roma"));
        reviews = new ReviewsServer();
        System.setProperty("callerid.disabled.url", reviews.url() + "/v2/process/disabled");
        // the caller-id screen (settings' caller-id item, service allowed) opens the services list
        app.getSharedPreferences("cis", 0).edit().putBoolean("service_allowed", true).commit();
        screen = CallerIdTestSupport.openFromSettings("cis_settings", CISMainActivity.class);
        screen.editServicesButton.performClick();
        list = Robolectric.buildActivity(WSServicesListActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
    }

    @After
    public void tearDown() {
        lookup.stop();
        reviews.stop();
        System.clearProperty("callerid.disabled.url");
    }

    static void pick(AutoCompleteTextView dropDown, int methodId) {
        for (int i = 0; i < dropDown.getAdapter().getCount(); i++)
            if (((ru.lanlaren.acontactnext.webservices.model.WSSpanDataItem) dropDown.getAdapter().getItem(i)).getMethodId() == methodId)
                dropDown.getOnItemClickListener().onItemClick(null, null, i, i);
    }

    // Runs the editor the list screen opened and hands its result back to the list
    WSAddEditServiceActivity editor(ShadowActivity.IntentForResult opened) {
        return Robolectric.buildActivity(WSAddEditServiceActivity.class, opened.intent).setup().get();
    }

    void close(WSAddEditServiceActivity editor, ShadowActivity.IntentForResult opened) {
        assertTrue(editor.isFinishing());
        shadowOf(list).receiveResult(opened.intent, shadowOf(editor).getResultCode(), null);
    }

    // Looks the number up on the caller-id screen and returns what it shows
    String lookUp(String number) {
        screen.phoneNumberEdit.setText(number);
        shadowOf(app).clearStartedServices();
        screen.requestButton.performClick();
        CallerIdTestSupport.answer(CIService.class, "ru.lanlaren.cisservice");
        return screen.resultText.getText().toString();
    }

    @Test
    public void serviceIsAddedEditedUsedAndDeleted() {
        list.findViewById(R.id.wsAddService).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        WSAddEditServiceActivity add = editor(opened);
        add.nameInput.getEditText().setText("Directory");
        add.urlInput.getEditText().setText(lookup.base() + "/lookup/%s");
        add.addServiceButton.performClick();
        WSResponseParserView parser = (WSResponseParserView) add.responseParsersContainer.getChildAt(0);
        parser.nameLayout.getEditText().setText("company");
        pick((AutoCompleteTextView) parser.dataItemIdLayout.getEditText(), 2);
        pick((AutoCompleteTextView) parser.dataTypeLayout.getEditText(), 3);
        parser.regexLayout.getEditText().setText("{\"company\":\"$string\"}");
        parser.enableParserCheckBox.setChecked(true);
        shadowOf(add).clickMenuItem(R.id.menu_save);
        close(add, opened);
        assertEquals(1, list.listView.getCount());
        assertEquals("Directory", list.listView.getItemAtPosition(0));

        String found = lookUp("+74951234567");
        assertTrue(found, found.contains("Pizza Roma"));

        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, 0, 0);
        opened = shadowOf(list).getNextStartedActivityForResult();
        WSAddEditServiceActivity edit = editor(opened);
        assertEquals(1, edit.responseParsersContainer.getChildCount());
        edit.nameInput.getEditText().setText("City directory");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        close(edit, opened);
        assertEquals("City directory", list.listView.getItemAtPosition(0));

        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, 0, 0);
        opened = shadowOf(list).getNextStartedActivityForResult();
        WSAddEditServiceActivity delete = editor(opened);
        shadowOf(delete).clickMenuItem(R.id.menu_delete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        close(delete, opened);
        assertEquals(0, list.listView.getCount());
    }
}
