package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.IdHolder;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Jobs 4 and 5: a dial rule made in the rule editor rewrites a matching number and leaves
 * another alone; the call that the SIM screen places carries the rewritten number; a formatting
 * rule shows a matching number its way.
 */
@RunWith(RobolectricTestRunner.class)
public class DialRulesScreensTest {


    @Test
    public void ruleMadeInTheEditorRewritesTheCalledNumber() {
        DBService db = ScreensTestSupport.bindDbService();
        ScreensTestSupport.startMain();
        ActivityDialRule editor = Robolectric.buildActivity(ActivityDialRule.class, new Intent()).setup().get();
        ScreensTestSupport.settle();
        ((EditText) editor.findViewById(R.id.editTextName)).setText("8 to +7");
        ((EditText) editor.findViewById(R.id.editTextMask)).setText("8*");
        ((EditText) editor.findViewById(R.id.editTextRule)).setText("+7N");
        editor.findViewById(R.id.ib_OptionsMenu).performClick();
        ScreensTestSupport.settle();
        db.callDatabase.loadDialRules();

        assertEquals("+79123456701", db.callDatabase.applyDialRules("89123456701", -1L, new IdHolder(0)));
        assertEquals("+79123456702", db.callDatabase.applyDialRules("+79123456702", -1L, new IdHolder(0)));

        Intent call = new Intent("ru.lanlaren.acontactnextdonateedition.call_contact")
                .putExtra("phoneNumber", "8 912 345-67-03").putExtra("contactID", -1L);
        Robolectric.buildActivity(SelectSIMCardActivity.class, call).setup();
        ScreensTestSupport.settle();
        TelecomManager telecom = (TelecomManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELECOM_SERVICE);
        assertEquals("+79123456703", shadowOf(telecom).getLastOutgoingCall().address.getSchemeSpecificPart());
        Robolectric.buildActivity(SelectSIMCardActivity.class, new Intent("ru.lanlaren.acontactnextdonateedition.message_contact")
                .putExtra("phoneNumber", "+7 912 345-67-04")).setup();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("+79123456704", sms.getData().getSchemeSpecificPart());

        // a formatting rule made in its editor shows a matching number its way and leaves another alone
        ActivityFormattingRule format = Robolectric.buildActivity(ActivityFormattingRule.class, new Intent()).setup().get();
        ScreensTestSupport.settle();
        ((EditText) format.findViewById(R.id.editTextMask)).setText("+7###-###-##-##");
        format.findViewById(R.id.checkedTextViewTranslate).performClick();
        ((EditText) format.findViewById(R.id.editTextRule)).setText("8 (###) ###-##-##");
        format.findViewById(R.id.ib_OptionsMenu).performClick();
        db.callDatabase.loadFormattingRules();
        assertEquals("8 (912) 345-67-01", db.callDatabase.formatNumber("+79123456701"));
        assertEquals("+12025550100", db.callDatabase.formatNumber("+12025550100"));
    }
}
