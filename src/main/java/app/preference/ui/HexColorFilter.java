/*
 * Accepts an edit only when every inserted character is a hexadecimal digit in either case. Any
 * other character makes it drop the whole inserted text by returning an empty string, while
 * returning null keeps the text as typed.
 */
package app.preference.ui;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

import ru.lanlaren.acontactnext.preferencecontrols.ColorPickerPreference;

public class HexColorFilter implements InputFilter
{
	public HexColorFilter(ColorPickerPreference Color)
    {

    }

    public CharSequence filter(CharSequence source, int start, int end,

                               Spanned dest, int dstart, int dend)

    {
        String chek="ABCDEFabcdef1234567890";

        for (int i = start; i < end; i++)

        {

            if (!Pattern.compile("["+chek+"]*").matcher(String.valueOf                           (source.charAt(i))).matches())

            {

                return "";

            }

        }

        return null;

    }

}
