/*
 * Applies a hex color typed into a dialog field to a color picker preference. The first two digits
 * become the alpha byte and the remaining digits the RGB part. The picker and its text label are
 * then updated, and any parse failure shows an error toast instead.
 */
package app.preference.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import toast.ToastMaker;

import ru.lanlaren.acontactnext.preferencecontrols.ColorPickerPreference;
import ru.lanlaren.acontactnextdonateedition.R;

public class ColorHexApplyListener implements DialogInterface.OnClickListener {
    public final ColorPickerPreference preference;
    public final EditText input;

    public ColorHexApplyListener(ColorPickerPreference preset, EditText edittext) {
        this.preference = preset;
        this.input = edittext;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String hex = this.input.getText().toString();
            // Example: "80FF0000" gives 0x80 << 24 plus 0xFF0000, the int 0x80FF0000; text shorter
            // than three characters or with non-hex digits throws and lands in the catch.
            this.preference.selectedColor = Integer.parseInt(hex.substring(2), 16) + (Integer.parseInt(hex.substring(0, 2), 16) << 24);
            this.preference.picker.setColor(this.preference.selectedColor);
            // Prints '#' and eight uppercase hex digits, e.g. #80FF0000.
            this.preference.colorText.setText(String.format("#%08X", (this.preference.selectedColor & 0xFFFFFFFF)));

        } catch (Exception e) {
            ToastMaker.makeText(this.preference.context, this.preference.context.getResources().getString(R.string.logcollector_error), Toast.LENGTH_SHORT).toast.show();
        }
    }
}
