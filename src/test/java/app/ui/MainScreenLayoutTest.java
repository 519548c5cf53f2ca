package app.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.lanlaren.acontactnext.MainGridView;
import ru.lanlaren.acontactnext.RoundedQuickContactBadge;
import ru.lanlaren.acontactnext.myApplication;
import app.settings.ThemeManager;
import ru.lanlaren.acontactnextdonateedition.R;

/** Jobs 1 and 3: the main screen, its dial pad and a list row inflate with the views the code binds. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenLayoutTest {

    @Test
    public void mainScreenDialPadAndRowHoldTheirViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        myApplication.defaultTheme = new ThemeManager(activity);
        View main = LayoutInflater.from(activity).inflate(R.layout.main, null);
        assertTrue(main.findViewById(R.id.lvMainListView) instanceof MainGridView);
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
                R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.buttonstar, R.id.buttonpound};
        for (int key : keys) assertNotNull(main.findViewById(key));
        for (int id : ContactListFragment.primaryButtonIds) assertTrue(main.findViewById(id) instanceof TextView);
        assertTrue(main.findViewById(R.id.dialButton) instanceof ImageButton);
        assertTrue(main.findViewById(R.id.deleteButton) instanceof ImageButton);
        assertTrue(main.findViewById(R.id.tvDialedNumber) instanceof TextView);

        View row = LayoutInflater.from(activity).inflate(R.layout.mainlistview_item, null);
        assertTrue(row.findViewById(R.id.roundedQuickContactBadgePhoto) instanceof RoundedQuickContactBadge);
        assertTrue(row.findViewById(R.id.tvDisplayName) instanceof TextView);
        assertTrue(row.findViewById(R.id.tvNote) instanceof ExpandableTextView);
        assertTrue(row.findViewById(R.id.tvSectionName) instanceof TextView);
        assertTrue(row.findViewById(R.id.ivCallogType) != null && row.findViewById(R.id.tvCallogTime) instanceof TextView);
    }
}
