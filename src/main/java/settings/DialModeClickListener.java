package settings;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import ru.lanlaren.acontactnext.Preferences;

/**
 * Confirms the dial mode change: with three modes the phones list gets two call buttons and the
 * compact view two number buttons, otherwise one.
 */
public class DialModeClickListener implements DialogInterface.OnClickListener {
    public final Preferences preferences;
    public final boolean threeModes;
    public final String oldModeNumber;
    public final ListPreference modeNumberList;
    public final boolean oldChecked;
    public final CheckBoxPreference callButton2;

    public DialModeClickListener(Preferences preferences, boolean threeModes, String oldModeNumber,
                                 ListPreference modeNumberList, boolean oldChecked, CheckBoxPreference callButton2) {
        this.preferences = preferences;
        this.threeModes = threeModes;
        this.oldModeNumber = oldModeNumber;
        this.modeNumberList = modeNumberList;
        this.oldChecked = oldChecked;
        this.callButton2 = callButton2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (oldChecked != threeModes) {
            callButton2.setChecked(threeModes);
        }
        String modeNumber = threeModes ? "1" : "2";
        if (!modeNumber.equals(oldModeNumber)) {
            modeNumberList.setValue(modeNumber);
        }
        dialog.dismiss();
    }
}
