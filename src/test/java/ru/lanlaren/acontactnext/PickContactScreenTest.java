package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.ContactsStubProvider;

/** Job 7: the widget's contact picker returns the contact and the number tapped. */
@RunWith(RobolectricTestRunner.class)
public class PickContactScreenTest {
    @Test
    public void pickedNumberGoesBackToTheWidget() {
        DBService db = ScreensTestSupport.bindDbService();
        ContactsStubProvider.addContact("Anna Petrova", "+7 912 345-67-01");
        db.callDatabase.syncRawContactsData(false);
        ScreensTestSupport.startMain();
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class,
                new Intent().putExtra("MODE", 1)).setup().get();
        ScreensTestSupport.settle();
        View root = picker.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(picker.gridView.getCount() > 0);
        View row = picker.gridView.getChildAt(0);
        picker.gridView.performItemClick(row, 0, picker.gridView.getItemIdAtPosition(0));
        ScreensTestSupport.settle();
        SelectContactActivity.ContactViewHolder holder = (SelectContactActivity.ContactViewHolder) row.getTag();
        ViewGroup numbers = holder.expandedContent;
        numbers.getChildAt(0).findViewById(ru.lanlaren.acontactnextdonateedition.R.id.mlec_expanded_item_layout_row).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Anna Petrova", result.getStringExtra("CONTACT_NAME"));
        assertTrue(result.getStringExtra("PHONE_NUMBER").replaceAll("[^0-9+]", "").endsWith("9123456701"));
    }
}
