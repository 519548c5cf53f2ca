/*
 * Static helpers, mostly pure string functions, for cleaning, classifying and comparing phone
 * numbers and dial strings, plus a few that look up phone accounts through TelecomManager, copy
 * text to the clipboard, handle URIs and score a ZXing QR matrix. The character tests isSeparator,
 * isPhoneNumberChar and isPhoneDialChar underpin most of the other methods: filters such as
 * stripSeparators and keepDialable build a new string one character at a time. isStarCode,
 * isFeatureCode and isInvalidPauseOrder decide which branch formatNumberForDial and
 * insertWaitSeparators take. No method keeps state between calls.
 */
package app.callfilter.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.lanlaren.acontactnextdonateedition.R;
import telecom.PhoneAccountLookup;

/**
 * Static helpers for phone numbers, URIs and phone accounts.
 *
 */
public class PhoneNumberUtils2 {

    /**
     * Sums a penalty over all rows (or columns) of the matrix: every run of five or more equal
     * cells adds 3 plus the run length beyond five.
     */
    public static int computeRunPenalty(com.google.zxing.qrcode.encoder.ByteMatrix matrix, boolean isHorizontal) {
        // The outer loop walks rows when horizontal and columns otherwise, and the inner limit is
        // the other dimension, so non-square matrices are read correctly.
        int outerLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int innerLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] cells = matrix.getArray();
        int penalty = 0;
        for (int i = 0; i < outerLimit; i++) {
            // previous starts at -1 and runLength at 0, so the first cell of a line starts a run
            // of 1 either way.
            byte previous = -1;
            int runLength = 0;
            for (int j = 0; j < innerLimit; j++) {
                byte cell;
                if (isHorizontal) {
                    cell = cells[i][j];
                } else {
                    cell = cells[j][i];
                }
                if (cell == previous) {
                    runLength++;
                } else {
                    if (runLength >= 5) {
                        // A run ending here is scored as 3 plus its excess over five: runs of 5, 6
                        // and 7 add 3, 4 and 5.
                        penalty += runLength - 5 + 3;
                    }
                    runLength = 1;
                    previous = cell;
                }
            }
            // A run that reaches the end of the line is never closed by a differing cell, so it is
            // scored here before the next line starts.
            if (runLength >= 5) {
                penalty += runLength - 5 + 3;
            }
        }
        return penalty;
    }

    public static String getPhoneAccountLabel(Context context, PhoneAccountHandle handle) {
        // This check comes before the telecom service is fetched, so single-account devices never
        // query it.
        if (PhoneAccountLookup.getAccounts(context).size() <= 1) {
            // No label when there is at most one account
            return null;
        }

        TelecomManager telecomManager = (TelecomManager)
                context.getSystemService(Context.TELECOM_SERVICE);
        PhoneAccount phoneAccount = WebRequestHelper.getPhoneAccount(telecomManager, handle);
        // A missing account and a missing label both give null, the same result as the
        // single-account case.
        if (phoneAccount != null && phoneAccount.getLabel() != null) {
            return phoneAccount.getLabel().toString();
        }
        return null;
    }

    public static List<PhoneAccountHandle> getSimSubscriptionHandles(Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context
                .TELECOM_SERVICE);
        List<PhoneAccountHandle> handles = new ArrayList<PhoneAccountHandle>();
        for (PhoneAccountHandle handle : PhoneAccountLookup.getAccounts(context)) {
            PhoneAccount account = WebRequestHelper.getPhoneAccount(telecomManager, handle);
            // Only accounts backed by a SIM subscription are kept, in the order PhoneAccountLookup
            // returns them.
            if (account.hasCapabilities(PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION)) {
                handles.add(handle);
            }
        }
        return handles;
    }

    /**
     * True only when the last path segment is exactly "encoded"; null URIs and URIs without path
     * segments give false.
     */
    public static boolean isEncodedUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String path = uri.getLastPathSegment();
        if (path == null) {
            return false;
        }
        return path.equals("encoded");
    }

    /**
     * True for characters that only format a number: space, parentheses, dot, dash and slash.
     */
    public static boolean isSeparator(char ch) {
        if (ch == ' ') return true;
        if (ch == '(') return true;
        if (ch == '.') return true;
        if (ch == ')') return true;
        if (ch == '-') return true;
        if (ch == '/') return true;
        return false;
    }

    /**
     * True if the string is non-empty and made only of phone number characters.
     */
    public static boolean isDialable(String address) {
        // address must not be null, since length() is called unchecked; "+1 (555) 010-9999"
        // passes, while "555-ABC" fails at 'A'.
        if (address.length() == 0) {
            return false;
        }
        for (int i = 0, count = address.length(); i < count; i++) {
            char c = address.charAt(i);
            if (!isPhoneNumberChar(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if the string is letters and spaces followed by phone number characters, or phone
     * number characters followed by letters and spaces.
     */
    public static boolean isNameOrNumber(String address) {
        if (address == null) {
            return false;
        }
        if (address.length() == 0) {
            return false;
        }

        int length = address.length();

        char ch = address.charAt(0);

        // Letter-first branch: scanning starts after the first letter and skips letters and spaces
        // until the first other character.
        if (Character.isLetter(ch)) {
            int index = 0;
            boolean letter = true;
            do {
                index++;
                // A string of only letters and spaces has no number part and returns false; "John"
                // ends here.
                if (index == length) {
                    return false;
                }
                ch = address.charAt(index);
                if (Character.isLetter(ch) || ch == ' ') {
                    letter = true;
                } else {
                    letter = false;
                }
            } while (letter);

            // Everything after the name must be phone number characters: "John 555-0100" passes,
            // while "John 555x" fails at 'x'.
            while (index < length) {
                if (!isPhoneNumberChar(address.charAt(index))) {
                    return false;
                }
                index++;
            }
            return true;
        } else {
            if (!isPhoneNumberChar(ch)) {
                return false;
            }
            int index = 0;
            boolean phone = true;

            // Number-first branch: a string made entirely of phone number characters returns true
            // as soon as the end is reached.
            while (phone) {
                index++;
                if (index == length) {
                    return true;
                }
                phone = isPhoneNumberChar(address.charAt(index));
            }

            // After the number only letters and spaces may follow, so "555 John" passes while "555
            // John2" fails at '2'.
            while (index < length) {
                ch = address.charAt(index);
                if (!Character.isLetter(ch) && ch != ' ') {
                    return false;
                }
                index++;
            }
            return true;
        }
    }


    /** True if the digit string is a feature code*/
    public static boolean isFeatureCode(String code) {

        // smallest conceivable feature code is like "*1" so length 2
        if (code == null) return false;
        int length = code.length();

        if (length < 2) {
            return false;
        }

        // After the leading '*' only digits and separators may follow, so "*72" and "*67 555" pass
        // while "*#06" fails at '#'.
        if (code.charAt(0) != '*') {
            return false;
        }

        // Codes ending in '#' are not feature codes
        if (code.charAt(length-1) == '#') {
            return false;
        }

        for (int idx = 1; idx < length; idx++) {
            char ch = code.charAt(idx);

            if ((ch >= '0' && ch <= '9') || isSeparator(ch)) {
                continue;
            } else {
                return false;
            }
        }

        return true;

    }

    /**
     * compare phone numbers a and b, return true if they're identical
     */

    public static boolean isSameNumber(String a, boolean aIsPrefix,
                                        String b, boolean bIsPrefix) {
        if (a==null||b==null)
            return false;
        // A side flagged as prefix must be dialable, otherwise the pair never matches even when
        // the strings are equal.
        if (aIsPrefix&&!isDialable(a))
            return false;
        if (bIsPrefix&&!isDialable(b))
            return false;
        if (a.equals(b))
            return true;
        else {
            // Separators are ignored in the fallback, so "555-0100" equals "555 0100"; other
            // differences such as a leading '+' still make them differ.
            return stripSeparators(a).equals(stripSeparators(b));
        }
    }


    /**
     * Only the first and last characters are tested, so the middle may hold anything and "*abc#"
     * also counts.
     */
    public static boolean isStarCode(String code) {
        // At least three characters, starting with '*' or '#' and ending with '#'
        if (code == null) return false;
        int length = code.length();

        if (length < 3) {
            return false;
        }

        char ch = code.charAt(0);
        if (!(ch=='*' || ch=='#'))
            return false;

        if(code.charAt(length-1) != '#')
            return false;

        return true;


    }

    /**
     * Return true if no byte in [start, stop) equals 1.
     */
    public static boolean isSegmentClear(byte[] mask, int start, int stop) {
        // The range is clamped to the array bounds, so a negative start or a stop past the end is
        // accepted; an empty or inverted range returns true.
        start = Math.max(start, 0);
        stop = Math.min(stop, mask.length);
        for (int i = start; i < stop; i++){
            if (mask[i]==1) return false;
        }
        return true;
    }

    /**
     * Return true if no row in [start, stop) has a 1 in the given column.
     */
    public static boolean isColumnClear(byte[][] result, int column, int start, int stop) {
        // Only the row range is clamped; the column index is used as given.
        start = Math.max(start, 0);
        stop = Math.min(stop, result.length);
        for (int i = start; i < stop; i++){
            if (result[i][column]==1) return false;
        }
        return true;
    }

    /** Filter out uri if it is not for a contact. */
    public static Uri filterContactsUri(Uri sourceUri) {
        if (sourceUri == null) {
            return null;
        }
        // Only URIs whose authority is the contacts provider's pass; every other URI, including
        // one without an authority, becomes null.
        return !ContactsContract.AUTHORITY.equals(sourceUri.getAuthority()) ? null : sourceUri;
    }

    /** Parse a string back to a uri */
    public static Uri parseUri(String uriString) {
        if (uriString == null) {
            return null;
        }
        return Uri.parse(uriString);
    }

    /**
     * Joins the ids with commas and no spaces in the set's iteration order, so {3, 7} can give
     * "3,7"; an empty set gives an empty string.
     */
    public static String joinIds(HashSet<Long> ids) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean putSeparator = false;
        for (Long id : ids) {
            if (putSeparator) {
                stringBuilder.append(',');
            } else {
                putSeparator = true;
            }

            stringBuilder.append(id.longValue());
        }
        return stringBuilder.toString();
    }

    /**
     * Lower-cases letters and digits, keeps '*', '#' and '+', and turns every other
     * character into a space.
     */
    public static String normalizeForSearch(String string) {
        // Null becomes an empty string, never null; "Ann-Marie (+1)" becomes "ann marie  +1 ".
        if (string == null) return "";

        int length = string.length();
        StringBuffer stringBuffer = new StringBuffer(length);

        for (int index  = 0; index < length; index++) {
            char ch = string.charAt(index);
            if (Character.isLetterOrDigit(ch)) {
                stringBuffer.append(Character.toLowerCase(ch));
            } else if (ch == '*') {
                stringBuffer.append('*');
            } else if (ch == '#') {
                stringBuffer.append('#');
            } else if (ch == '+') {
                stringBuffer.append('+');
            } else {
                stringBuffer.append(' ');
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Keeps only dial characters and drops a leading "*N#" prefix where N is 0 to 3.
     */
    public static String stripPrefixCode(String string) {
        if (string == null) return "";

        int length = string.length();
        StringBuffer stringBuffer = new StringBuffer(length);
        for (int index = 0; index < length; index++) {
            char ch = string.charAt(index);
            // Only dial characters survive, so separators and letters other than 'N' are dropped
            // before the prefix test.
            if (isPhoneDialChar(ch)) stringBuffer.append(ch);

        }

        // Drop a *N# prefix where N is 0 to 3
        if(stringBuffer.length() > 3
                && stringBuffer.charAt(0) == '*'
                && stringBuffer.charAt(2) == '#') {
            // Reached only for buffers longer than three characters, so a bare "*2#" is returned
            // whole, "*2#5550100" becomes "5550100", and "*5#555" is kept because 5 is out of
            // range.
            char ch1 = stringBuffer.charAt(1);
            if(ch1 >= '0' && ch1 <= '3') {
                return stringBuffer.substring(3);
            }
        }

        return stringBuffer.toString();
    }

    /** convert an Uri to a string, or null if uri is null */
    public static String uriToString(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    /**
     * Strips separators from the address. Outside star and feature codes, and when
     * {@link #isInvalidPauseOrder} is false, also puts a '/' before each '*', '#' and 'N'.
     */
    public static String formatNumberForDial(String address) {
        if (address == null) return "";
        // Numbers without '*', '#' or 'N' only lose separators; "(555) 010-9999" gives
        // "5550109999".
        if (!containsSpecialChar(address)) return stripSeparators(address);
        // Star and feature codes only lose their separators
        if (isStarCode(address) || isFeatureCode(address)) return stripSeparators(address);
        // Numbers whose pause order is judged invalid also skip the '/' insertion and only lose
        // separators.
        if (isInvalidPauseOrder(address)) return stripSeparators(address);
        int length = address.length();
        StringBuffer stringBuffer = new StringBuffer(length);

        for (int index = 0; index < length; index++) {
            char ch = address.charAt(index);
            if (isSeparator(ch)) continue;

            if (ch == '*' || ch == '#' || ch == 'N'){
                stringBuffer.append('/');
            }

            stringBuffer.append(ch);

        }
        return stringBuffer.toString();
    }

    public static String insertWaitSeparators(String address) {
        if (address == null) return "";
        // Without an 'N' the input comes back untouched, separators included, unlike
        // formatNumberForDial.
        if (address.indexOf('N') < 0) {
            return address;
        }
        // Star and feature codes are returned unchanged
        if (isStarCode(address) || isFeatureCode(address)) return address;
        int length = address.length();
        StringBuffer stringBuffer = new StringBuffer(length);

        for (int index = 0; index < length; index++) {
            char ch = address.charAt(index);
            // Each 'N' is preceded by '/', so "555N12" becomes "555/N12"; all other characters,
            // separators included, are copied unchanged.
            if (ch == 'N'){
                stringBuffer.append('/');
            }
            stringBuffer.append(ch);
        }
        return stringBuffer.toString();
    }

    /**
     * Cuts the string before the first letter after its first character, also dropping a
     * space right before that letter.
     */
    public static String truncateAtLetter(String query) {
        if (query == null) return "";
        int length = query.length();
        if (length < 2) return query;
        // prev and ch track the two characters at the scan point; starting at index 1 means a
        // letter in first position never causes a cut.
        char prev = ' ', ch = query.charAt(0);
        int index = 1;
        while (index < length) {
            prev = ch;
            ch = query.charAt(index);
            // For "555 John" the scan stops at 'J' with index 4 and prev a space, so the result is
            // "555".
            if (Character.isLetter(ch)) break;
            index++;
        }
        // no letters
        if (index == length) return query;
        // Drop the previous char if it was a space
        return query.substring(0, (prev ==' ')? index-1 : index);
    }

    /**
     * Strips separators and '+' and keeps at most the last {@code digits} characters.
     */
    public static String lastDigits(String query, int digits) {
        if (query == null) return "";

        int length = query.length();
        StringBuffer stringBuffer = new StringBuffer(length);
        for (int index = 0; index < length; index++) {
            char ch = query.charAt(index);
            if (isSeparator(ch)) continue;
            if (ch == '+') continue;
            stringBuffer.append(ch);
        }
        // start is the number of leading characters to drop; when digits is at least the cleaned
        // length it is zero or negative and everything is kept. "+1 555-0100" with digits 7 cleans
        // to "15550100", so start is 1 and the result is "5550100".
        int start = stringBuffer.length() - digits;
        if (start > 0) {
            return stringBuffer.substring(start);
        }

        return stringBuffer.toString();
    }
    /**
     * Strips separators and replaces '+' with '0'.
     */
    public static String replacePlusWithZero(String query) {
        if (query == null) return "";

        int length = query.length();
        StringBuffer stringBuffer = new StringBuffer(length);
        for (int index = 0; index < length; index++) {
            char ch = query.charAt(index);
            if (isSeparator(ch)) continue;
            // '+' becomes '0' instead of being dropped, so "+44 20" gives "04420".
            if (ch == '+') ch = '0';
            stringBuffer.append(ch);
        }

        return stringBuffer.toString();
    }

    /**
     * Remove any dashes, dots, slashes, spaces, and parentheses from the number.
     */
    public static String stripSeparators(String query) {
        if (query == null) return "";
        int length = query.length();
        // Empty input returns early; the result is never null.
        if (length == 0) return "";

        StringBuffer stringBuffer = new StringBuffer(length);
        for (int index = 0; index < length; index++) {
            char ch = query.charAt(index);
            if (isSeparator(ch)) continue;
            stringBuffer.append(ch);
        }
        return stringBuffer.toString();
    }

    public static String removeChar(String number, char character) {
        // Every occurrence of the character is removed; null input gives an empty string.
        if(number == null) return "";

        int length = number.length();
        StringBuffer stringBuffer = new StringBuffer(length);

        for(int index = 0; index < length; index++) {
            char ch = number.charAt(index);
            if(ch == character) continue;
            stringBuffer.append(ch);
        }

        return stringBuffer.toString();
    }

    public static String replaceChar(String number, char find, char replace) {
        if(number == null) return "";

        int length = number.length();
        // The buffer starts as a copy of the input and each position is overwritten in place, so
        // the length never changes.
        StringBuffer stringBuffer = new StringBuffer(number);

        for(int index = 0; index < length; index++) {
            char ch = number.charAt(index);
            if(ch == find) {
                stringBuffer.setCharAt(index, replace);
            } else {
                stringBuffer.setCharAt(index, ch);
            }
        }

        return stringBuffer.toString();
    }

    public static boolean isPhoneDialChar(char ch) {
        // Unlike isPhoneNumberChar, this set has no separators but does include U+2423; both
        // accept digits, '+', '*', '#', ',', ';' and 'N'.
        if(((ch >= '0') && (ch <= '9')) || (ch == '+') || (ch == '*') || (ch == '#') ||
          (ch == '\u2423') || (ch == ',') || (ch == ';') || (ch == 'N'))
            return true;
        else
            return false;
    }

    public static boolean isPhoneNumberChar(char ch) {
        // Covers every character isSeparator accepts plus the dial characters other than U+2423,
        // so separators count as part of a number here.
        if(((ch >= '0') && (ch <= '9')) || (ch == '+') || (ch == '*') || (ch == '#') ||
          (ch == ' ') || (ch == ',') || (ch == ';') || (ch == 'N') || (ch == '(') ||
          (ch == ')') || (ch == '/') || (ch == '.') || (ch == '-'))
            return true;
        else
            return false;
    }

    public static boolean uriEquals(Uri uriA, Uri uriB) {
        // Two null URIs compare equal; one null and one non-null do not.
        if (uriA == null && uriB == null) {
            return true;
        } else if (uriA == null || uriB == null) {
            return false;
        }
        return uriA.equals(uriB);
    }
    /**
     * True if the number is null, or if it contains a '*' or '#' and the first of them comes
     * before the first ',' or ';' (or there is no ',' or ';').
     */
    public static boolean isInvalidPauseOrder(String number) {
        if (number == null) return true;
        int gotStar = -1, gotHash = -1, gotCom = -1, gotSemi = -1;
        int length = number.length();

        for (int i = 0; i < length; i++) {
            char ch = number.charAt(i);
            if (ch == '*' && gotStar == -1) { gotStar = i; }
            if (ch == '#' && gotHash == -1) { gotHash = i; }
            if (ch == ',' && gotCom == -1)  { gotCom = i;  }
            if (ch == ';' && gotSemi == -1) { gotSemi = i; }
        }

        // Without any '*' or '#' the order is never invalid.
        if (gotStar < 0 && gotHash < 0) return false;
        // A '*' or '#' with no ',' or ';' anywhere counts as invalid.
        if (gotCom < 0 && gotSemi < 0) return true;

        // firstWaitIndex is the earlier of the first '*' and first '#', whichever exist, and
        // firstNonNumIndex does the same for ',' and ';'. For "555*1,2" these are 3 and 5, so
        // true; for "555,*1" they are 4 and 3, so false.
        int firstWaitIndex = gotStar < 0 ? gotHash :
                             gotHash < 0 ? gotStar :
                             gotStar > gotHash ? gotHash : gotStar;

        int firstNonNumIndex = gotCom < 0 ? gotSemi :
                               gotSemi < 0 ? gotCom :
                               gotCom > gotSemi ? gotSemi : gotCom;

        if (firstWaitIndex < firstNonNumIndex) return true;
        return false;
    }

    /**
     * True if the address is null or contains '*', '#' or 'N'.
     */
    public static boolean containsSpecialChar (String address) {
        // Null is treated as containing a special character.
        if (address == null) return true;
        char ch;
        int length = address.length();
        for (int i = 0 ; i < length ; i++) {
            ch = address.charAt(i);
            if (ch == '*') return true;
            if (ch == '#') return true;
            if (ch == 'N') return true;
        }
        return false;
    }

    /**
     * Copies non-empty text to the clipboard, optionally showing a confirmation toast.
     */
    public static void copyToClipboard(Context context, CharSequence label, CharSequence text,
                                       boolean showToast) {
        // Null or empty text returns without touching the clipboard or showing a toast.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // A null label is replaced by an empty string before the plain-text clip is built.
        ClipData clipData = ClipData.newPlainText(label == null ? "" : label, text);
        clipboardManager.setPrimaryClip(clipData);
        if (showToast) {
            Toast.makeText(context, context.getString(R.string.toast_text_copied), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static String toIdentifier(String string) {
        if (string == null) return "";
        int length = string.length();
        // The buffer starts as a copy and is overwritten in place: letters and digits stay,
        // anything else becomes '_'. "9 lives" gives "9_lives", which the digit check below turns
        // into "_9_lives".
        StringBuffer stringBuffer = new StringBuffer(string);
        for (int index  = 0; index < length; index++) {
            char ch = string.charAt(index);
            if (Character.isLetter(ch) || Character.isDigit(ch)) {
                stringBuffer.setCharAt(index, ch);
            } else {
                stringBuffer.setCharAt(index, '_');
            }
        }

        // No identifier can begin with a digit, so mark it with an '_'.
        if (stringBuffer.length() > 0 && Character.isDigit(stringBuffer.charAt(0))) {
            stringBuffer.insert(0, '_');
        }

        return stringBuffer.toString();
    }

    public static int computeHash(String str) {
        if (str == null) return 0;

        // Starts from a fixed value and folds in each character with multiplier 31, letting int
        // arithmetic wrap on overflow; null gives 0.
        int hash = 1906842597;
        int length = str.length();
        int prime = 31;
        for (int index = 0; index < length; index++) {
            hash = hash * prime + str.charAt(index);
        }
        return hash;
    }

    // Generate a PhoneAccountHandle from cName and id.
    public static PhoneAccountHandle buildPhoneAccountHandle(
            String cName, String id) {
        if (TextUtils.isEmpty(cName) || TextUtils.isEmpty(id)) {
            return null;
        }
        // A string that unflattenFromString cannot parse gives null instead of a handle.
        ComponentName componentName = ComponentName.unflattenFromString(cName);
        if (componentName == null) {
            return null;
        }
        return new PhoneAccountHandle(componentName, id);
    }

    /**
     * Keeps only dial characters.
     */
    public static String keepDialable(String query) {
        // Unlike stripPrefixCode, no "*N#" prefix is dropped; null gives an empty string.
        if (query == null) return "";

        int length = query.length();
        StringBuffer stringBuffer = new StringBuffer(length);
        for (int index = 0; index < length; index++) {
            char ch = query.charAt(index);
            if (isPhoneDialChar(ch)) {
                stringBuffer.append(ch);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Keeps phone number characters, dropping leading spaces and '(' and any ')' that is not
     * the last character.
     */
    public static String stripFormatting(String string) {
        if (string == null) return "";

        int length = string.length();
        int endLength = length - 1;

        // space stays true until the first character is kept, so only leading spaces and '(' are
        // dropped; later ones survive.
        boolean space = true;
        char ch;

        // 12 is only the starting capacity; the buffer grows for longer numbers.
        StringBuffer stringBuffer = new StringBuffer(12);
        for (int index = 0; index < length; index++) {
            ch = string.charAt(index);
            // " (555) 010-9999" gives "555 010-9999": the leading space and '(' are dropped, and
            // ')' is dropped because it is not the last character.
            if (isPhoneNumberChar(ch) &&
             !(ch == ' ' && space) &&
             !(ch == '(' && space) &&
             !(ch == ')' && index != endLength)) {
                stringBuffer.append(ch);
                space = false;
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Returns the encoded third path segment of the URI, or null for null or encoded URIs and
     * URIs with fewer segments.
     */
    public static String getThirdPathSegment(Uri dataUri) {
        if (dataUri == null || isEncodedUri(dataUri)) return null;

        List<String> paths = dataUri.getPathSegments();
        // Fewer than three segments gives null; otherwise the segment at index 2 is encoded again
        // with Uri.encode.
        if (paths.size() < 3) return null;

        return Uri.encode(paths.get(2));
    }

    /**
     * Strips separators and replaces '+' with '0'; returns an empty string if the address
     * contains a letter or '\u2423'.
     */
    public static String getNumberOrEmpty(String address) {
        // address must not be null; "+1 555" gives "01555", while "555 ext" gives an empty string
        // at 'e'.
        int length = address.length();
        char ch;
        StringBuffer stringBuffer = new StringBuffer(length);

        for (int index = 0; index < length; index++) {
            ch = address.charAt(index);

            if (ch == 0x2423) {
                return "";
            } else if (isSeparator(ch)) {
                continue;
            } else if (ch == '+' ) {
                // The letter test runs after the '+' swap, so '+' never triggers it.
                ch = '0';
            }
            if (Character.isLetter(ch)) {
                return "";
            }
            stringBuffer.append(ch);
        }

        return stringBuffer.toString();
    }

    public static boolean isAllDigits(String str) {
        // Null and empty strings fail, and only ASCII '0' to '9' count, so digits from other
        // scripts fail too.
        if (str == null) return false;
        if (str.length() == 0) return false;
        int length = str.length();
        for (int index = 0; index < length; index++) {
            char ch = str.charAt(index);
            if (ch < '0' || ch > '9') return false;
        }
        return true;
    }

    public static boolean isEmptySequence(CharSequence cs) {
        // Null counts the same as an empty sequence.
        return (cs == null) || (cs.length() == 0);
    }
}
