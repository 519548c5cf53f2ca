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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.cis.CisDescription;
import ru.lanlaren.acontactnext.cis.CIService;
import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.acontactnext.webservices.activities.WSServicesListActivity;
import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.acontactnextdonateedition.R;
import servers.LookupServer;
import servers.ReviewsServer;

/** Job: a user-defined web service is added, edited and deleted with its response parser; a look-up through it shows the parsed fields. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesEditTest {
    Application app;
    LookupServer lookup;
    ReviewsServer reviews;
    WSServicesListActivity list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        lookup = new LookupServer();
        lookup.callers.put("+74951234567", new JSONObject().put("company", "Pizza Roma"));
        reviews = new ReviewsServer();
        System.setProperty("callerid.disabled.url", reviews.url() + "/v2/process/disabled");
        list = Robolectric.buildActivity(WSServicesListActivity.class,
                new Intent(app, WSServicesListActivity.class).putExtra("ws_shared_prefs_name", "cis")).setup().get();
    }

    @After
    public void tearDown() {
        lookup.stop();
        reviews.stop();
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

    CisDescription lookUp(String number) {
        CisDescription.startCisService(app, "test", true, app.getPackageName(), number, number, null, true, false, null);
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(CIService.class, request).create().get().onHandleIntent(request);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return new CisDescription(sent.get(sent.size() - 1).getExtras());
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

        CisDescription found = lookUp("+74951234567");
        assertTrue(found.toString(), found.toString().contains("Pizza Roma"));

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
