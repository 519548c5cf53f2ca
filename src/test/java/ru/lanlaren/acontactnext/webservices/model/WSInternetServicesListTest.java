package ru.lanlaren.acontactnext.webservices.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job (user-defined web services), the part that builds now: a service and its response parser are
 * added, edited and deleted the way WSServicesListActivity and WSAddEditServiceActivity do it, and
 * the list read back from the preferences follows.
 */
@RunWith(RobolectricTestRunner.class)
public class WSInternetServicesListTest {
    @Test
    public void serviceWithParserIsAddedEditedAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        WSInternetServicesList list = new WSInternetServicesList(app, "cis");
        int id = list.getNewID();
        WSInternetServicesListItem service = new WSInternetServicesListItem(app, "cis", null, id).LoadPreferences();
        service.setName("Directory");
        service.setUrl("http://127.0.0.1/lookup/%s");
        service.SavePreferences();
        WSObjectResponseParserListItem parser = service.getResponseParserList().addNewItem();
        parser.setDataItemId(WSResponceParserMethods.DATA_ITEM_COMPANY);
        parser.setDataType(WSResponceParserMethods.DATA_TYPE_JSON);
        parser.setRegex("{\"company\":\"$string\"}");
        parser.SavePreferences();
        list.addNewItem(id);

        WSInternetServicesList read = new WSInternetServicesList(app, "cis");
        assertEquals(1, read.getServicesListItems().size());
        WSInternetServicesListItem stored = read.getServicesListItems().get(0);
        assertEquals("Directory", stored.getName());
        assertEquals("http://127.0.0.1/lookup/%s", stored.getUrl());
        WSObjectResponseParserListItem storedParser = stored.getResponseParserList().getResponseParserListItems().get(0);
        assertEquals(WSResponceParserMethods.DATA_ITEM_COMPANY, storedParser.getDataItemId());
        assertEquals("{\"company\":\"$string\"}", storedParser.getRegex());

        stored.setName("City directory");
        stored.SavePreferences();
        read.updateItem(id);
        assertEquals("City directory", new WSInternetServicesList(app, "cis").getServicesListItems().get(0).getName());

        stored.DeleteItem();
        read.deleteItem(id);
        assertEquals(0, new WSInternetServicesList(app, "cis").getServicesListItems().size());
        assertEquals(0, read.getNewID());
    }
}
