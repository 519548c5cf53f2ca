package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.lanlaren.acontactnextdonateedition.R;

/** The build's job: aapt's R, the manifest and the resource table reach the app at run time. */
@RunWith(RobolectricTestRunner.class)
public class BuildResourcesTest {
    @Test
    public void manifestAndResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("ru.lanlaren.acontactnextdonateedition", context.getPackageName());
        assertEquals("Ok", context.getString(R.string.Ok));
        assertNotNull(context.getDrawable(R.drawable.ic_call_white_24dp));
    }
}
