/*
 * Watches a recordings folder and, each time a file there is closed after writing, parses its name
 * as prefix, separator, phone or contact name, six-digit date, six-digit time and extension. From
 * these parts it builds a new name of digits and dashes and copies the file under that name into
 * the voice directory given by ContactUtils. A name without a leading '+' is taken as a contact
 * name and resolved to a number through the contacts provider. After a copy that does not throw,
 * the voice record list is reloaded; the source file is left in place.
 */
package app.settings;

import android.database.Cursor;
import android.net.Uri;
import android.os.FileObserver;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import app.callfilter.web.PhoneNumberUtils2;
import app.files.FileUtils;
import ru.lanlaren.acontactnext.DBService;

public class CallRecordingObserver extends FileObserver {
    public final DBService service;
    public final String folderPath;
    /**
     * The length of this prefix marks where parsing of the file name stops, and the character
     * right after it is skipped as a separator.
     */
    public final String prefix;
    
    public CallRecordingObserver(DBService service, String path, String folderPath, String prefix) {
        super(path);
        this.service = service;
        this.folderPath = folderPath;
        this.prefix = prefix;    
    }

    /**
     * Names that do not fit the pattern, and contact names that match no phone row, are ignored
     * without any log.
     */
    public void onEvent(int event, String path) {
        if (event == FileObserver.CLOSE_WRITE) {
            File f = new File(folderPath, path);
            
            if (f.exists()) {
                String filename = f.getName();
                if (!TextUtils.isEmpty(filename)) {
                    // When the loop runs, it scans backwards from the last character down to just
                    // past the prefix: pos2 takes the last '.', pos3 the last '_', pos4 the '_'
                    // before that, and pos ends equal to the prefix length.
                    int pos = filename.length() - 1;
                    int pos2 = -1;
                    int pos3 = -1;
                    int pos4 = -1;
                    String phone = null;
                    String date = null;
                    String time = null;
                    
                    int prefixLen = prefix.length();
                    while (pos > prefixLen) {
                        if (filename.charAt(pos) == '.' && pos2 == -1) {
                            pos2 = pos;
                        }
                        // This test comes before the pos3 test, so the underscore that first sets
                        // pos3 cannot also set pos4.
                        if (filename.charAt(pos) == '_' && pos3 > 0 && pos4 == -1) {
                            pos4 = pos;
                        }
                        if (filename.charAt(pos) == '_' && pos3 == -1) {
                            pos3 = pos;
                        }
                            

                        pos--;
                    }
                    
                    // Requires a non-empty prefix and a non-empty field between each pair of
                    // markers. Example with prefix "rec" and "rec_+1234567_230115_134501.amr":
                    // pos=3, pos4=12, pos3=19, pos2=26, giving phone "+1234567", date "230115" and
                    // time "134501".
                    if (pos > 0 && pos2 > 0 && pos3 > 0 && pos4 > 0 && pos2 > (pos3 + 1) && pos3 > (pos4 + 1) && pos4 > (pos + 1)) {
                        phone = filename.substring(pos + 1, pos4);
                        date = filename.substring(pos4 + 1, pos3);
                        time = filename.substring(pos3 + 1, pos2);
                        
                        if (date.length() == 6 && time.length() == 6 && phone.length() != 0) {
                            StringBuilder sb = new StringBuilder();
                            // With a leading '+' the field is a number and only the '+' is dropped
                            // in the else branch, so the example becomes "1234567".
                            if (!phone.startsWith("+"))    {
                                // the file name holds a contact name: look up its phone number
                                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                                String[] projection = {"display_name", "display_name_alt", "data1"};
                                // Reads every phone row with no selection and keeps the first row
                                // whose display name or alternative display name equals the field,
                                // ignoring case.
                                Cursor cursor = service.getContentResolver().query(uri, projection, null, null, null);
                                String number = null;
                                if (cursor != null) {
                                    try {
                                    int nameIndex = cursor.getColumnIndex("display_name");
                                    int nameAltIndex = cursor.getColumnIndex("display_name_alt");
                                    int numberIndex = cursor.getColumnIndex("data1");
                                    if (cursor.moveToFirst()) {
                                        do {
                                            String displayName = cursor.getString(nameIndex);
                                            String displayNameAlt = cursor.getString(nameAltIndex);
                                            String data = cursor.getString(numberIndex);
                                            if (phone.equalsIgnoreCase(displayName) || phone.equalsIgnoreCase(displayNameAlt)) {
                                                number = PhoneNumberUtils2.stripSeparators(data);
                                                break;
                                            }
                                        } while (cursor.moveToNext());
                                    }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                                // If no row matched, number is still null and the event is
                                // dropped; a '+' at the start of the found number is removed so
                                // both branches yield a bare number.
                                phone = number;
                                if (TextUtils.isEmpty(phone)) {
                                    return;
                                }
                                if (phone.startsWith("+")) {
                                    phone = phone.substring(1);
                                }
                            } else {
                                phone = phone.substring(1);
                            }
                            sb.append(phone);
                            // The year is taken as 20yy, so the example becomes
                            // "1234567-2023-01-15-13-45-01.amr", with the extension copied from
                            // the last '.' onward.
                            sb.append("-20");
                            sb.append(date.substring(0, 2));//year
                            sb.append('-');
                            sb.append(date.substring(2, 4));//month
                            sb.append('-');
                            sb.append(date.substring(4, 6));//day
                            sb.append('-');
                            sb.append(time.substring(0, 2));//hour
                            sb.append('-');
                            sb.append(time.substring(2, 4));//minute
                            sb.append('-');
                            sb.append(time.substring(4, 6));//second
                            sb.append(filename.substring(pos2));

                            filename = sb.toString();
                            
                            File oldFile = f;
                            File newFile = new File(ContactUtils.getVoiceDir(), filename);
                            try {
                                FileUtils.copyFile(oldFile, newFile);

                                // The reload runs only after a copy that did not throw; any
                                // failure is logged and the event ends.
                                ContactUtils.loadVoiceRecords();
                            } catch(Exception exc) {
                                Log.e("AGC_DBService", exc.toString());
                            }
                        }
                    }
                }
            }
        }
    }
}
