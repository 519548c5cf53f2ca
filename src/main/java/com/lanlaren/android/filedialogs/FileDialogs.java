/*
 * Entry point that cleans up the requested extensions, stores the callback and starts
 * FileDialogsActivity with them as intent extras. It starts nothing below API level 28, when no
 * usable extension remains, or when a create dialog (type 1) has more than one extension. In those
 * cases the callback is not invoked.
 */
package com.lanlaren.android.filedialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.picker.PickerCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

import unnamed.FileNames;

public class FileDialogs {
    public static void launch(Context context, int dialogType, String[] extensions, String fileName, FileDialogOptions options, PickerCallback callback) {
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        FileDialogsActivity.callback = callback;
        // LinkedHashSet drops exact duplicates while keeping the caller's order.
        LinkedHashSet<String> extensionSet = new LinkedHashSet<>();
        Collections.addAll(extensionSet, extensions);
        ArrayList<String> list = new ArrayList<>();
        for (String extension : extensionSet) {
            if (TextUtils.isEmpty(extension)) {
                continue;
            }
            // Adds a leading dot where missing, so "txt" and ".txt" both give ".txt". Entries that
            // end up as just "." or end in a dot are dropped.
            if (extension.charAt(0) != '.') {
                extension = FileNames.concat(".", extension);
            }
            if ((extension.length() < 2) || (extension.charAt(extension.length() - 1) == '.')) {
                continue;
            }
            if (!list.contains(extension)) {
                list.add(extension);
            }
        }
        if (list.size() == 0) {
            return;
        }
        // Create mode must name exactly one extension, which the activity checks again.
        if ((dialogType == 1) && (list.size() != 1)) {
            return;
        }
        Intent intent = new Intent(context, FileDialogsActivity.class);
        intent.putExtra("ext_list", list);
        intent.putExtra("dialog_type", dialogType);
        intent.putExtra("filename", fileName);
        intent.putExtra("options", (Serializable) null);
        context.startActivity(intent);
    }

    public static class FileDialogOptions implements Serializable {
    }
}
