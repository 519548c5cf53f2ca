package ru.lanlaren.acontactnext.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.model.ButtonConfig;
import app.ui.ContactListFragment;
import app.model.SwipeSettings;
import app.settings.ThemeManager;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

/** Job 4: a tap, a long tap and a left swipe on a row run the actions its settings assign. */
@RunWith(RobolectricTestRunner.class)
public class RowGesturesTest {

    private static float y; // the middle of the row, on screen

    private static void touch(SwipeOverlayController c, long down, int action, long at, float x) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        c.gestureTracker.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tapLongTapAndSwipeRunTheirActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        myApplication.defaultTheme = new ThemeManager(activity);
        FrameLayout parent = new FrameLayout(activity);
        View row = new View(activity);
        row.setId(R.id.mainListViewRowItem);
        ContactListFragment.clickableViewIds = new HashSet<>(Collections.singletonList(R.id.mainListViewRowItem));
        parent.addView(row, new FrameLayout.LayoutParams(600, 100));
        activity.setContentView(parent);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        y = at[1] + 50f;

        SwipeOverlayController c = new SwipeOverlayController(parent, 0);
        c.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        final List<int[]> actions = new ArrayList<>();
        c.buttonListener = (view, layout, type, action, naAction) -> actions.add(new int[]{type, action, naAction});
        c.gestureConfig = new ButtonConfig("row", "row", false, new int[]{5, 5, 5}, new int[]{6, 6, 6},
                new int[]{17, 17, 17}, false, new int[3], false, 0, 0, 0, 0);
        c.swipeConfig = new SwipeSettings("row", 0, new int[]{7, 7, 7}, new int[]{17, 17, 17},
                new int[]{17, 17, 17}, new int[]{17, 17, 17});

        long t = SystemClock.uptimeMillis();
        touch(c, t, MotionEvent.ACTION_DOWN, t, 300f);
        touch(c, t, MotionEvent.ACTION_UP, t + 40, 300f);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new int[]{0, 5, 9}, actions.get(0));

        t = SystemClock.uptimeMillis();
        touch(c, t, MotionEvent.ACTION_DOWN, t, 300f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(c, t, MotionEvent.ACTION_UP, t + 1000, 300f);
        assertArrayEquals(new int[]{1, 6, 9}, actions.get(1));

        t = SystemClock.uptimeMillis();
        touch(c, t, MotionEvent.ACTION_DOWN, t, 250f);
        for (int i = 1; i <= 8; i++) touch(c, t, MotionEvent.ACTION_MOVE, t + i * 10, 250f - i * 25);
        touch(c, t, MotionEvent.ACTION_UP, t + 90, 50f);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(3, actions.size());
        assertArrayEquals(new int[]{2, 7, 9}, actions.get(2));
        assertEquals(0f, row.getTranslationX(), 0f);
    }
}
