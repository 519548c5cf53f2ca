/*
 * Accepts a ZIP opened through a content URI as a custom theme. It copies the stream to a fixed
 * file in the app data directory and looks for a root entry named theme.xml. If the entry is
 * present it starts MainActivity with an install action. Otherwise it deletes the copy, shows an
 * HTML error toast and opens MainActivity normally; both outcomes finish this activity.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import toast.ToastMaker;
import app.settings.ContactUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.lanlaren.acontactnextdonateedition.R;

public class ThemeInstallActivity extends Activity {
  public String themeFilePath;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    boolean zipReaded = false;
    String errorText = "";

    super.onCreate(savedInstanceState);
    // The same path is overwritten by every install attempt.
    themeFilePath = ContactUtils.getDataDir() + "/downloaded.acn.theme.zip";
    // Stays as the message for intents that do not match; it is replaced by the format error only
    // after a matching intent yields no theme.xml.
    errorText = getString(R.string.not_supported_action);
    Intent intent = getIntent();
    String action = intent.getAction();
    if (action != null) {
      Uri data = intent.getData();
      if (data != null) {
        String scheme = data.getScheme();
        data.getSchemeSpecificPart();
        String type = intent.getType();
        // All three must hold: a VIEW action, the MIME type application/zip and the content
        // scheme; file URIs or other types fall through to the error.
        if (Intent.ACTION_VIEW.equals(action) && "application/zip".equals(type) && "content".equals(scheme)) {
          try {
            InputStream input = getContentResolver().openInputStream(data);
            byte[] buffer = new byte[1024];
            FileOutputStream fOutputStream = new FileOutputStream(themeFilePath);
            int read;

            // Copies in 1 KB chunks until read returns -1.
            while (true) {
              read = input.read(buffer);
              if (read == -1) {
                break;
              }
              fOutputStream.write(buffer, 0, read);
            }
            fOutputStream.close();

            FileInputStream fInputStream = new FileInputStream(themeFilePath);
            ZipInputStream zInputStream = new ZipInputStream(new BufferedInputStream(fInputStream));
            ZipEntry ze;

            while ((ze = zInputStream.getNextEntry()) != null) {
              if (!ze.isDirectory()) {
                // The whole entry name is compared, so a theme.xml inside a folder does not count.
                if (ze.getName().equals("theme.xml")) {
                  zipReaded = true;
                  break;
                }
                zInputStream.closeEntry();
              }
            }
            zInputStream.close();
          }
          catch (IOException e) {
            zipReaded = false;
          }
          // A partial copy or a ZIP without the entry is removed so no stale file remains at the
          // fixed path.
          if (!zipReaded) {
            File fl = new File(themeFilePath);
            if (fl.exists()) fl.delete();
          }
          if (zipReaded) {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.setAction("ru.lanlaren.acontactnextdonateedition.install");
            startActivity(mainActivityIntent);
            finish();
          }
          else {
            errorText = getString(R.string.not_supported_file_format);
          }
        }
      }
    }
    if (!zipReaded) {
      // Builds a red heading, the feature summary and the bold reason, rendered through
      // Html.fromHtml into the toast.
      String errorThemeHTML = "<h1><font color='#E00000'>" + getString(R.string.operation_failed) + "</font></h1>" +
                              getString(R.string.load_custom_theme_from_file_summary) +
                              "<br><br><b>" + errorText + "</b><br><br>" +
                              getString(R.string.operation_failed);
      ToastMaker.makeText(this, Html.fromHtml(errorThemeHTML), Toast.LENGTH_LONG).toast.show();
      startActivity(new Intent(this, MainActivity.class));
      finish();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Clearing the bundle after super means nothing saved here is restored if the activity is
    // recreated.
    outState.clear();
  }
}
