/*
 * Watches a folder and, when a file there is closed after writing, copies it under its own name
 * into the voice directory, deletes the source and reloads the voice records.
 */
package app.settings;

import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import app.files.FileUtils;
import ru.lanlaren.acontactnext.DBService;

public class FileMoveObserver extends FileObserver {
    public final String folderPath;

    public FileMoveObserver(DBService service, String path, String folderPath) {
        super(path);
        this.folderPath = folderPath;
    }

    public void onEvent(int event, String path) {
        if (event == FileObserver.CLOSE_WRITE) {
            File f = new File(folderPath, path);
            
            if (f.exists()) {
                String filename = f.getName();
                if (!TextUtils.isEmpty(filename)) {
                    File oldFile = f;
                    File newFile = new File(ContactUtils.getVoiceDir(), filename);

                    try {
                        FileUtils.copyFile(oldFile, newFile);
                        // The source is deleted only when the copy returned without throwing.
                        oldFile.delete();

                        // wait while voice records are still being loaded
                        int wait = 0;
                        while (ContactUtils.voiceLoading) {
                            // Polls every 500 ms; after 11 sleeps, about 5.5 s, it returns without
                            // reloading, so the moved file is listed only after some later load.
                            if (wait > 10) {
                                return;
                            }
                            wait++;
                            Thread.sleep(500);
                        }

                        ContactUtils.loadVoiceRecords();
                    } catch(Exception exc) {
                        // An interrupted sleep also ends up here and is only logged.
                        Log.e("AGC_DBService", exc.toString());
                    }
                }
            }
        }
    }
}
