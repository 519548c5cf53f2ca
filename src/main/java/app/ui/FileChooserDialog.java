package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's own file chooser for shared storage: "FileOpen" picks a file ending in one of the
 * extensions (or, in folder mode, a folder); "FileSave" picks a folder and a file name, to which
 * the extension is added. The chosen path goes to the FileSelectListener.
 */
public class FileChooserDialog {

    public interface FileSelectListener {
        void onFileSelected(String path);
    }

    /** Told when the dialog closes without a choice, so the caller can put its checkbox back. */
    public interface CheckboxSyncListener {
        void onSync();
    }

    /** The folder the last dialog ended in; the next one starts there. */
    public static String lastPath;

    public String extension = "";
    public String jpgExtension;
    public String jpegExtension;
    public String gifExtension;
    public String webpExtension;
    public String mp4Extension;
    public String defaultName = "";
    public boolean folderMode;
    public boolean multiSelect;

    private final Context context;
    private final boolean save;
    private final FileSelectListener listener;
    private final CheckboxSyncListener syncListener;
    private File currentDir;
    private AlertDialog dialog;
    private EditText nameEdit;

    public FileChooserDialog(Context context, String mode, FileSelectListener listener, Object theme) {
        this(context, mode, listener, null, theme, 0, 0);
    }

    public FileChooserDialog(Context context, String mode, FileSelectListener listener, CheckboxSyncListener syncListener,
                             Object theme, int style, int flags) {
        this.context = context;
        this.save = "FileSave".equals(mode);
        this.listener = listener;
        this.syncListener = syncListener;
    }

    private static File startDir(Context context) {
        if (lastPath != null && new File(lastPath).isDirectory()) {
            return new File(lastPath);
        }
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private List<String> extensions() {
        List<String> list = new ArrayList<>();
        for (String e : Arrays.asList(extension, jpgExtension, jpegExtension, gifExtension, webpExtension, mp4Extension)) {
            if (e != null && e.length() > 0) {
                list.add(e.toLowerCase(Locale.US));
            }
        }
        return list;
    }

    boolean matches(File file) {
        if (file.isDirectory()) {
            return true;
        }
        if (folderMode) {
            return false;
        }
        List<String> exts = extensions();
        if (exts.isEmpty()) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.US);
        for (String e : exts) {
            if (name.endsWith(e)) {
                return true;
            }
        }
        return false;
    }

    /** The entries of the current folder: ".." first, then folders and matching files by name. */
    List<File> entries() {
        List<File> list = new ArrayList<>();
        File[] files = currentDir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            });
            for (File f : files) {
                if (matches(f)) {
                    list.add(f);
                }
            }
        }
        if (currentDir.getParentFile() != null) {
            list.add(0, currentDir.getParentFile());
        }
        return list;
    }

    public void show(boolean cancelable) {
        currentDir = startDir(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final ListView listView = new ListView(context);
        if (save) {
            nameEdit = new EditText(context);
            nameEdit.setSingleLine(true);
            nameEdit.setText(defaultName);
            layout.addView(nameEdit);
        }
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(currentDir.getAbsolutePath())
                .setView(layout)
                .setCancelable(cancelable)
                .setNegativeButton(android.R.string.cancel, (d, w) -> cancelled());
        if (save || folderMode) {
            builder.setPositiveButton(android.R.string.ok, (d, w) -> chooseCurrent());
        }
        builder.setOnCancelListener(d -> cancelled());
        dialog = builder.create();
        refresh(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = (File) parent.getItemAtPosition(position);
                if (f.isDirectory()) {
                    currentDir = f;
                    refresh(listView);
                } else if (save) {
                    nameEdit.setText(stripExtension(f.getName()));
                } else {
                    selected(f.getAbsolutePath());
                    if (!multiSelect) {
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    private void refresh(ListView listView) {
        final List<File> entries = entries();
        final File parent = currentDir.getParentFile();
        listView.setAdapter(new ArrayAdapter<File>(context, android.R.layout.simple_list_item_1, entries) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup group) {
                TextView tv = (TextView) super.getView(position, convertView, group);
                File f = getItem(position);
                tv.setText(f.equals(parent) && position == 0 ? ".." : f.isDirectory() ? f.getName() + "/" : f.getName());
                return tv;
            }
        });
        if (dialog != null) {
            dialog.setTitle(currentDir.getAbsolutePath());
        }
    }

    private String stripExtension(String name) {
        String ext = extension == null ? "" : extension;
        return ext.length() > 0 && name.toLowerCase(Locale.US).endsWith(ext.toLowerCase(Locale.US))
                ? name.substring(0, name.length() - ext.length()) : name;
    }

    private void chooseCurrent() {
        if (save) {
            String name = nameEdit.getText().toString().trim();
            if (name.length() == 0) {
                cancelled();
                return;
            }
            if (extension != null && extension.length() > 0 && !name.toLowerCase(Locale.US).endsWith(extension.toLowerCase(Locale.US))) {
                name = name + extension;
            }
            selected(new File(currentDir, name).getAbsolutePath());
        } else {
            selected(currentDir.getAbsolutePath());
        }
    }

    private void selected(String path) {
        lastPath = currentDir.getAbsolutePath();
        if (listener != null) {
            listener.onFileSelected(path);
        }
    }

    private void cancelled() {
        if (syncListener != null) {
            syncListener.onSync();
        }
    }
}
