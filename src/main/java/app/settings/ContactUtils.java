package app.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.files.FileUtils;
import app.files.NameUtils;
import app.model.ItemViewHolder;
import app.model.ViewStyle;
import app.model.WidgetStyle;
import app.ui.ClickableLinkMovement;
import compat.ApiCheck;
import app.settings.ErrorLogger;
import shapes.PathMatrixFactory;
import toast.ToastMaker;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnext.ui.CallbackClickSpan;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactUtils {
    /**
     * Height in pixels of the platform status bar. setupSystemBars reads it from the system
     * dimension, and applyWindowPadding uses it as the top decor padding when the status bar is
     * not transparent.
     */
    public static int statusBarHeight;
    /**
     * Holds the y value of the Point that updateScreenSize gets from getNavigationBarSize: the
     * usable height when the bar is at the side, or the bar's own height when it is at the bottom.
     * In the second case applyWindowPadding uses it as bottom padding.
     */
    public static int screenHeight;
    /**
     * Holds the x value of the same Point: the bar's width for a side bar, or the usable width for
     * a bottom bar. applyWindowPadding and setupSystemBars compare it with screenHeight to tell
     * the two cases apart.
     */
    public static int screenWidth;
    /**
     * Absolute path of the app data directory, set by initDataDir. An empty or null value makes
     * getDataDir, getTempDir and the other lazy getters run initDataDir first.
     */
    public static String dataDir;
    /**
     * Absolute path of the Photos&Videos subfolder, set by loadPhotosAndVideos. The photo and
     * video helpers build file paths from it directly, so initDataDir must have run before they
     * are used.
     */
    public static String photosDir;
    /**
     * Absolute path of the VoiceRecords subfolder, set by loadVoiceRecords and read through
     * getVoiceDir.
     */
    public static String voiceDir;
    /**
     * Cached path of the temp folder under the data directory, filled on first use by getTempDir.
     */
    public static String tempDir;
    public static final String TAG = "ContactUtils";
    /**
     * Platform line separator placed between log entries; writeLinesToFile ignores it and always
     * ends lines with a carriage return and line feed.
     */
    public static final String lineSeparator;
    public static int lastIndex = -1;
    public static int cachedIndex = -1;
    /**
     * The nine widget name text views, one for each mix of three horizontal alignments and three
     * outline styles. getTextViewIds copies the ones that are not selected, in this order, after
     * the selected one.
     */
    public static final int[] textViewIds;
    /**
     * Reflective handle to MotionEvent's declared nativeGetRawAxisValue method, found once in the
     * static block. It stays null, with a warning logged, when the platform class has no such
     * method.
     */
    public static final Method rawAxisValueMethod;
    /**
     * True when the last updateScreenSize found a system bar, that is, when getNavigationBarSize
     * returned both coordinates above zero. hasNavigationBar then answers true without further
     * checks.
     */
    public static boolean hasScreenSize = false;
    public static boolean optionEnabled = true;
    /**
     * Voice record file names grouped under the phone part that comes before the first hyphen;
     * loadVoiceRecords rebuilds it from the VoiceRecords folder.
     */
    public static HashMap<String, List<String>> voiceRecords = new HashMap<>();
    /**
     * Maps base name to extension for the picture and video files directly in the data directory;
     * filled by initDataDir and kept in line with the files by copyPictureFile and
     * deletePictureFile.
     */
    public static HashMap<String, String> pictureExtensions = new HashMap<>();
    /**
     * Maps base name to image extension for files in the Photos&Videos folder; rebuilt by
     * loadPhotosAndVideos.
     */
    public static HashMap<String, String> photoExtensions = new HashMap<>();
    /**
     * Base names of the .mp4 files in the Photos&Videos folder; the video helpers always append
     * .mp4 to these names.
     */
    public static HashSet<String> videoNames = new HashSet<>();
    /**
     * Set while loadVoiceRecords runs, so a nested call returns at once instead of rebuilding
     * voiceRecords a second time.
     */
    public static boolean voiceLoading = false;
    /**
     * Returned by decodeLinkUri in place of any link text that fails to parse or decode.
     */
    public static String brokenLinkText = "Short Enctypted Text (Broken link)";
    /**
     * Scheme, host and port parts that isInternalLink joins into the prefixes marking a link as
     * internal.
     */
    public static String setlinkScheme = "setlink";
    public static String httpScheme = "http";
    public static String linkHost = "localhost";
    public static String linkPort = "49049";
    /**
     * Filled by detectShortEncryptedApp; openLink needs the package and activity names stored here
     * to address the companion app explicitly.
     */
    public static boolean shortEncryptedInstalled = false;
    public static String shortEncryptedPackage = "";
    public static String shortEncryptedActivity = "";

    static {
        lineSeparator = System.getProperty("line.separator");
        textViewIds = new int[]{
                R.id.appwidget_displayname_center_noshadow, R.id.appwidget_displayname_left_noshadow,
                R.id.appwidget_displayname_right_noshadow, R.id.appwidget_displayname_center_shadow,
                R.id.appwidget_displayname_left_shadow, R.id.appwidget_displayname_right_shadow,
                R.id.appwidget_displayname_center_stroke, R.id.appwidget_displayname_left_stroke,
                R.id.appwidget_displayname_right_stroke,
        };
        // Scan all declared methods of MotionEvent by name and keep the first match, made
        // accessible so it can be invoked from outside the class. The final field is assigned only
        // once, after the loop.
        Method tempRawAxisValueMethod = null;
        Method[] methods = MotionEvent.class.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equals("nativeGetRawAxisValue")) {
                method.setAccessible(true); // Разрешаем доступ к методу
                tempRawAxisValueMethod = method;
                break;
            }
        }
        if (tempRawAxisValueMethod == null) {
            Log.w(TAG, "nativeGetRawAxisValue method not found.");
        }
        rawAxisValueMethod = tempRawAxisValueMethod;
    }

    /**
     * Returns the versionName of the app's own package, or an empty string when the package
     * manager lookup throws. A null versionName is passed through unchanged.
     */
    public static String getAppVersion() {
        String appVersionString = "";
        try {
            appVersionString = myApplication.appContext.getPackageManager().getPackageInfo(myApplication.appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return appVersionString;
    }

    /**
     * Builds the data/aContactNext folder in one of three places. With shared storage that is
     * mounted and permitted, it goes under the external root. With shared storage that is not
     * mounted or not permitted, it goes under the internal files directory. Otherwise it goes
     * under the root from getStorageRoot. initDataDir uses the same roots but places aContactNext
     * directly under them. The folder is created if missing and the path is returned either way.
     */
    public static String getAppDataDirPath() {
        File dataDir;
        if (ApiCheck.usesSharedStorage()) {
            String state = Environment.getExternalStorageState();
            dataDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/aContactNext");
            if (!Environment.MEDIA_MOUNTED.equals(state) || isStorageUnavailable()) {
                dataDir = new File(myApplication.appContext.getFilesDir() + "/data/aContactNext");
            }
        } else {
            dataDir = new File(getStorageRoot(myApplication.appContext) + "/data/aContactNext");
        }
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        return dataDir.getAbsolutePath();
    }

    /**
     * Loads a drawable resource, fits it into a box of width by height dp, multiplies its colors
     * by tint, and returns a bitmap of the full box size. The image is centered with transparent
     * margins, scaled so its longer side equals the shorter side of the box, and keeps its aspect
     * ratio.
     */
    public static Bitmap loadTintedBitmap(Context context, int id, int tint, int width, int height) {
        // Определяем целевой размер изображения
        float scale = myApplication.density;
        // decodeResource returns null for resources that are not bitmap files, such as vector
        // drawables. Those are rendered onto a canvas of their intrinsic size instead, so both
        // kinds continue as a plain bitmap.
        Bitmap unscaledBitmap = BitmapFactory.decodeResource(context.getResources(), id);
        if (unscaledBitmap == null) {
            Drawable drawable = myApplication.appContext.getDrawable(id);
            unscaledBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(unscaledBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        int origWidth = unscaledBitmap.getWidth();
        int origHeight = unscaledBitmap.getHeight();
        int maxWidth = (int) (width * scale + 0.5);
        int maxHeight = (int) (height * scale + 0.5);
        int imageWidth;
        int imageHeight;
        int maskOffsetX;
        int maskOffsetY;
        // Start from a square whose side is the shorter side of the box, so the icon never grows
        // past either box dimension.
        if (maxWidth >= maxHeight) {
            imageWidth = maxHeight;
            maskOffsetX = maxWidth - imageWidth;
            maskOffsetY = 0;
        } else {
            imageWidth = maxWidth;
            maskOffsetX = 0;
            maskOffsetY = maxHeight - maxWidth;
        }
        // Shrink the other side to keep the aspect ratio. Example at density 2 with a 48 by 24 dp
        // box: maxWidth is 96, maxHeight 48 and imageWidth 48. A 100 by 50 source then gives
        // imageHeight 24, while a 50 by 100 source gives height 48 and width 24.
        if (origWidth >= origHeight) {
            imageHeight = (int) ((float) imageWidth * origHeight / origWidth);
        } else {
            imageHeight = imageWidth;
            imageWidth = (int) ((float) imageHeight * origWidth / origHeight);
        }
        // The space left over on each axis; half of it goes on each side when drawing. For the 100
        // by 50 example the offsets are 48 and 24, so the image is drawn at 24, 12 inside the 96
        // by 48 bitmap.
        maskOffsetX = maxWidth - imageWidth;
        maskOffsetY = maxHeight - imageHeight;
        // Масштабируем исходное изображение
        float scaleWidth = ((float) imageWidth) / origWidth;
        float scaleHeight = ((float) imageHeight) / origHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtered scaling of the whole source by the computed factors. The density is set to the
        // display's density, matching the pixel sizes worked out from myApplication.density.
        Bitmap scaledBitmap = Bitmap.createBitmap(unscaledBitmap, 0, 0, origWidth, origHeight, matrix, true);
        scaledBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
        // The output bitmap covers the whole box and starts fully transparent, so the margins
        // around the centered image stay see-through.
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        // Задаем фильтр цвета
        float red = Color.red(tint) / 255f;
        float green = Color.green(tint) / 255f;
        float blue = Color.blue(tint) / 255f;
        // Diagonal color matrix: each color channel is multiplied by the tint's channel divided by
        // 255 and alpha is kept, so white pixels take on the tint and black stays black. For tint
        // 0xFFFF8000, red is kept, green is scaled by about 0.5 and blue drops to zero.
        float[] colorTransform = {
                red, 0, 0, 0, 0,
                0, green, 0, 0, 0,
                0, 0, blue, 0, 0,
                0, 0, 0, 1, 0
        };
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(new ColorMatrix(colorTransform));
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        // Рисуем уменьшенное изображение в центр bitmap с учетом смещения
        canvas.drawBitmap(scaledBitmap, maskOffsetX / 2, maskOffsetY / 2, paint);

        bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);

        return bitmap;
    }

    /**
     * Appends one entry to a file under getStorageRoot, creating parent folders and the file as
     * needed. Nothing happens when shared storage lacks permission. Any exception is swallowed, so
     * a failed write is silent.
     */
    public static void appendToLogFile(String fileName, String title, String content, boolean isError) {
        if (isStorageUnavailable()) {
            return;
        }
        // Empty content writes nothing at all, not even the device header of a new file.
        if (content.length() > 0) {
            StringBuilder stringBuffer = new StringBuilder();
            try {
                File file = new File(ContactUtils.getStorageRoot(myApplication.appContext) + "/" + fileName);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // A new file starts with the device and CPU report from getDeviceInfo, so each log
                // file opens with that report once.
                if (!file.exists()) {
                    file.createNewFile();
                    stringBuffer.append(ContactUtils.getDeviceInfo());
                }
                // Error entries get a compact prefix of a line break and a date-time stamp. Other
                // entries get the multi-line header with app version and time from getLogHeader.
                if (isError) {
                    stringBuffer.append(lineSeparator);
                    stringBuffer.append(DateFormat.getDateTimeInstance().format(new Date()));
                    stringBuffer.append(' ');
                } else {
                    stringBuffer.append(ContactUtils.getLogHeader());
                }
                if (title != null) {
                    stringBuffer.append(title);
                    stringBuffer.append(':');
                    stringBuffer.append(' ');
                }
                stringBuffer.append(content);
                FileWriter fileWriter = new FileWriter(file, true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(stringBuffer.toString());
                bufferedWriter.flush();
                bufferedWriter.close();
                fileWriter.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes each line followed by a carriage return and line feed to a file under getStorageRoot,
     * and returns the file's path. It returns the empty string when storage is unavailable, the
     * list is empty or writing fails.
     */
    public static String writeLinesToFile(String fileName, List<String> lines, boolean overwrite) {
        String filePath = "";
        if (isStorageUnavailable()) {
            return filePath;
        }
        if (lines.size() > 0) {
            StringBuilder stringBuffer = new StringBuilder();
            for (String arg : lines) {
                stringBuffer.append(arg);
                stringBuffer.append('\r');
                stringBuffer.append('\n');
            }
            try {
                File file = new File(ContactUtils.getStorageRoot(myApplication.appContext) + "/" + fileName);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // With overwrite, the old file is removed first, so the append below starts from
                // empty; without it, the lines are added after any existing content.
                if (overwrite && file.exists()) {
                    file.delete();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileWriter fileWriter = new FileWriter(file, true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(stringBuffer.toString());
                bufferedWriter.flush();
                bufferedWriter.close();
                fileWriter.close();
                filePath = file.toString();
            } catch (Exception e) {
            }
        }
        return filePath;
    }

    /**
     * Chooses and creates the aContactNext data folder, stores its path in dataDir, then indexes
     * its files and the Photos&Videos and VoiceRecords subfolders. The order matters:
     * loadPhotosAndVideos and loadVoiceRecords build their paths from dataDir, so it has to be
     * assigned before they run.
     */
    public static String initDataDir() {
        File dataDir;
        if (ApiCheck.usesSharedStorage()) {
            String state = Environment.getExternalStorageState();
            dataDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "aContactNext");
            if (!Environment.MEDIA_MOUNTED.equals(state) || isStorageUnavailable()) {
                dataDir = new File(myApplication.appContext.getFilesDir(), "aContactNext");
            }
        } else {
            dataDir = new File(getStorageRoot(myApplication.appContext), "aContactNext");
        }
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        ContactUtils.dataDir = dataDir.getAbsolutePath();
        // The map is replaced rather than cleared, so names of files removed since the last scan
        // disappear.
        pictureExtensions = new HashMap<>();
        if (dataDir.exists()) {
            final File[] list = dataDir.listFiles();
            if (list != null) {
                for (final File file : list) {
                    if (!file.isDirectory()) {
                        final String fileName = file.getName();
                        // The extension starts at the first dot and the name is everything before
                        // it. So a.9.png gives name a and extension .9.png, while my.photo.png
                        // gives extension .photo.png, which matches no listed type and is skipped.
                        // A leading dot gives position 0 and is skipped too.
                        int posSuffix = fileName.indexOf('.');
                        if (posSuffix > 0) {
                            String extension = fileName.substring(posSuffix);
                            // Only these six extensions are indexed; because .mp4 is among them,
                            // the map also covers video files kept in this folder.
                            if (".9.png".equals(extension) || ".png".equals(extension) || ".jpg".equals(extension) || ".gif".equals(extension) || ".webp".equals(extension) || ".mp4".equals(extension)) {
                                String name = fileName.substring(0, posSuffix);
                                pictureExtensions.put(name, extension);
                            }
                        }
                    }
                }
            }
        }
        loadPhotosAndVideos();
        loadVoiceRecords();
        return ContactUtils.dataDir;
    }

    /**
     * Creates the Photos&Videos subfolder of dataDir if needed, records its path, and rebuilds
     * photoExtensions and videoNames from the files directly inside it. Names are split at the
     * first dot as in initDataDir. Files ending in .png, .jpg, .gif or .webp go to
     * photoExtensions, .mp4 files go to videoNames, and anything else is skipped; unlike
     * initDataDir, .9.png is not accepted here.
     */
    public static void loadPhotosAndVideos() {
        File photosDir = new File(ContactUtils.dataDir + '/' + "Photos&Videos");
        if (!photosDir.exists()) {
            photosDir.mkdirs();
        }
        ContactUtils.photosDir = photosDir.getAbsolutePath();
        photoExtensions = new HashMap<>();
        videoNames = new HashSet<>();
        if (photosDir.exists()) {
            final File[] list = photosDir.listFiles();
            if (list != null) {
                for (final File file : list) {
                    if (!file.isDirectory()) {
                        final String fileName = file.getName();
                        int posSuffix = fileName.indexOf('.');
                        if (posSuffix > 0) {
                            String extension = fileName.substring(posSuffix);
                            boolean isVideo = false;
                            if (".png".equals(extension) || ".jpg".equals(extension) || ".gif".equals(extension) || ".webp".equals(extension)) {
                            } else if (".mp4".equals(extension)) {
                                isVideo = true;
                            } else {
                                continue;
                            }
                            String name = fileName.substring(0, posSuffix);
                            if (isVideo) {
                                videoNames.add(name);
                            } else {
                                photoExtensions.put(name, extension);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new bitmap of the source size in which only the pixels inside the shape chosen by
     * mask survive; the rest is transparent. The shape is first drawn in an opaque color over a
     * square centered on the shorter side. The source is then drawn with SRC_IN, which keeps
     * source pixels only where the shape left alpha.
     */
    public static Bitmap maskBitmap(Bitmap bitmap, int mask) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // Center the square on the longer axis. A 200 by 100 source gives start_x 50, start_y 0
        // and size 100; a square source keeps both starts at zero.
        int start_x = 0;
        int start_y = 0;
        int size = srcWidth;
        if (srcWidth > srcHeight) {                                // если ширина больше высоты
            start_x = (srcWidth - srcHeight) / 2;
            size = srcHeight;                                // ширина равна высоте
        } else if (srcWidth < srcHeight) {                        // если высота больше ширины
            start_y = (srcHeight - srcWidth) / 2;
        }
        float r_units2;
        // Mask codes: 0 is a square, 1 and 3 use fixed corner radii of four and eight dp, 2 is a
        // circle, 4 to 7 use radii proportional to the side, and 8 to 16 are shapes traced as
        // polylines. Any other code draws nothing, so SRC_IN leaves the result fully transparent.
        switch (mask) {
            case 0: // без маски
                canvas.drawRect(new RectF(start_x, start_y, start_x + size, start_y + size), paint);
                break;
            case 1: // скругленные углы
                r_units2 = myApplication.fourDp;
                canvas.drawRoundRect(new RectF(start_x, start_y, start_x + size, start_y + size), r_units2, r_units2, paint);
                break;
            case 2: // эллипс
                canvas.drawOval(new RectF(start_x, start_y, start_x + size, start_y + size), paint);
                break;
            case 3: // скругленные углы
                r_units2 = myApplication.eightDp;
                canvas.drawRoundRect(new RectF(start_x, start_y, start_x + size, start_y + size), r_units2, r_units2, paint);
                break;
            case 4:
                // Proportional radii for a side of 100: case 4 gives 10, case 5 gives 20, case 6
                // gives 30 and case 7 gives 40. In cases 4 and 5 the integer division truncates
                // before the value becomes a float.
                r_units2 = size / 10;
                canvas.drawRoundRect(new RectF(start_x, start_y, start_x + size, start_y + size), r_units2, r_units2, paint);
                break;
            case 5:
                r_units2 = size / 5;
                canvas.drawRoundRect(new RectF(start_x, start_y, start_x + size, start_y + size), r_units2, r_units2, paint);
                break;
            case 6:
                r_units2 = (int) (size / 3.33f);
                canvas.drawRoundRect(new RectF(start_x, start_y, start_x + size, start_y + size), r_units2, r_units2, paint);
                break;
            case 7:
                r_units2 = (int) (size / 2.5f);
                canvas.drawRoundRect(new RectF(start_x, start_y, start_x + size, start_y + size), r_units2, r_units2, paint);
                break;
            // Curve where the cubes of the absolute values of x and y sum to a2 cubed. It is
            // traced one pixel step at a time along the upper half from left to right, then back
            // along the lower half, around the origin.
            case 8: {
                int a2 = size / 2;
                double a3 = a2 * a2 * a2;
                Path mPath = new Path();
                mPath.moveTo(-a2, 0);
                for (int x = -a2; x <= a2; x++) {
                    double yv = Math.cbrt(a3 - Math.abs(x * x * x));
                    mPath.lineTo(x, (float) yv);
                }
                for (int x = a2; x >= -a2; x--) {
                    double yv = Math.cbrt(a3 - Math.abs(x * x * x));
                    mPath.lineTo(x, (float) -yv);
                }
                // The matrix comes from PathMatrixFactory for this path. The extra translation by
                // start_x plus a2 and start_y plus a2 moves the origin-centered shape onto the
                // middle of the square. Cases 14 to 16 and buildCurvePath repeat this step.
                Matrix matrox = PathMatrixFactory.createMatrix(mPath);
                matrox.postTranslate(start_x + a2, start_y + a2);
                mPath.transform(matrox);
                canvas.drawPath(mPath, paint);
                break;
            }
            // Cases 9 to 13 share buildCurvePath and differ only in e; as e grows from 0.5 to
            // 0.95, the shape widens toward the square's corners.
            case 9: {
                float e = 0.50f;
                int a2 = size / 2;
                canvas.drawPath(buildCurvePath(start_x, start_y, a2, e), paint);
                break;
            }
            case 10: {
                float e = 0.60f;
                int a2 = size / 2;
                canvas.drawPath(buildCurvePath(start_x, start_y, a2, e), paint);
                break;
            }
            case 11: {
                float e = 0.70f;
                int a2 = size / 2;
                canvas.drawPath(buildCurvePath(start_x, start_y, a2, e), paint);
                break;
            }
            case 12: {
                float e = 0.80f;
                int a2 = size / 2;
                canvas.drawPath(buildCurvePath(start_x, start_y, a2, e), paint);
                break;
            }
            case 13: {
                float e = 0.95f;
                int a2 = size / 2;
                canvas.drawPath(buildCurvePath(start_x, start_y, a2, e), paint);
                break;
            }
            // Diamond where the absolute values of x and y sum to a2: straight edges meeting at
            // the middle of each side of the square.
            case 14: { // ромб
                final int a2 = size / 2;
                double b = a2;
                Path mPath = new Path();
                mPath.moveTo(-a2, 0);
                for (int x = -a2; x <= a2; x++) {
                    double yv = b - Math.abs(x);
                    mPath.lineTo(x, (float) yv);
                }
                for (int x = a2; x >= -a2; x--) {
                    double yv = b - Math.abs(x);
                    mPath.lineTo(x, (float) -yv);
                }
                Matrix matrox = PathMatrixFactory.createMatrix(mPath);
                matrox.postTranslate(start_x + a2, start_y + a2);
                mPath.transform(matrox);
                canvas.drawPath(mPath, paint);
                break;
            }
            // Concave star where x and y raised to the power three quarters sum to a2 raised to
            // that power. The outer exponent 1.33 approximates the inverse power of four thirds,
            // so the tips roughly reach the middle of each side of the square.
            case 15: { // звезда
                final int a2 = size / 2;
                double a3 = Math.pow(a2, 3.0 / 4.0);
                Path mPath = new Path();
                mPath.moveTo(-a2, 0);
                for (int x = -a2; x <= a2; x++) {
                    double yv = Math.pow((a3 - Math.pow(Math.abs(x), 3.0 / 4.0)), 1.33);
                    mPath.lineTo(x, (float) yv);
                }
                for (int x = a2; x >= -a2; x--) {
                    double yv = Math.pow((a3 - Math.pow(Math.abs(x), 3.0 / 4.0)), 1.33);
                    mPath.lineTo(x, (float) -yv);
                }
                Matrix matrox = PathMatrixFactory.createMatrix(mPath);
                matrox.postTranslate(start_x + a2, start_y + a2);
                mPath.transform(matrox);
                canvas.drawPath(mPath, paint);
                break;
            }
            // Concave shape where the square roots of the absolute x and y sum to the square root
            // of a2. It pinches deeper toward the center than case 15: at a quarter of a2 it
            // reaches a2 over 4 instead of about 0.56 times a2.
            case 16: {
                int a2 = size / 2;
                double b = Math.sqrt(a2);
                Path mPath = new Path();
                mPath.moveTo(-a2, 0);
                for (int x = -a2; x <= a2; x++) {
                    double yt = (b - Math.sqrt(Math.abs(x)));
                    double yv = yt * yt;
                    mPath.lineTo(x, (float) yv);
                }
                for (int x = a2; x >= -a2; x--) {
                    double yt = (b - Math.sqrt(Math.abs(x)));
                    double yv = yt * yt;
                    mPath.lineTo(x, (float) -yv);
                }
                Matrix matrox = PathMatrixFactory.createMatrix(mPath);
                matrox.postTranslate(start_x + a2, start_y + a2);
                mPath.transform(matrox);
                canvas.drawPath(mPath, paint);
                break;
            }
        }
        // SRC_IN keeps each source pixel only where the shape already drew alpha, and the mode is
        // then reset to leave the paint in its normal state. The source is drawn at 0,0 without
        // scaling, which is why the shape is centered within the source's own bounds.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);                // рисуем изображение
        paint.setXfermode(null);
        return result;
    }

    /**
     * Compares the usable display size with the real full size to find the system bar. Example: a
     * real size of 1080 by 2400 and a usable size of 1080 by 2274 give 1080 by 126, the bottom
     * bar's height in y. A side bar gives its width in x and the usable height in y; no difference
     * gives 0,0.
     */
    public static Point getNavigationBarSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        d.getRealSize(realSize);
        if (size.x < realSize.x) {
            return new Point(realSize.x - size.x, size.y);
        } else if (size.y < realSize.y) {
            return new Point(size.x, realSize.y - size.y);
        } else {
            return new Point();
        }
    }

    /**
     * Builds the text block written at the top of each new log file: the device's build
     * properties, then the raw content of /proc/cpuinfo read from a child cat process in 1 KB
     * chunks. If starting or reading the process fails, the stack trace is printed and the report
     * keeps only what was read so far.
     */
    public static String getDeviceInfo() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(ContactUtils.lineSeparator).append("Phone Info:\n"
                        + String.format("BRAND:%s\nDEVICE:%s\nBOARD:%s\nDISPLAY:%s\nMODEL:%s\nPRODUCT:%s\nRELEASE:%s\n",
                        Build.BRAND, Build.DEVICE, Build.BOARD, Build.DISPLAY, Build.MODEL, Build.PRODUCT, Build.VERSION.RELEASE))
                .append(ContactUtils.lineSeparator);
        String cpu = "CPU Info:\n";
        try {
            String[] command = {"cat", "/proc/cpuinfo"};
            ProcessBuilder builder = new ProcessBuilder(command);
            Process process = builder.start();
            InputStream in = process.getInputStream();
            try {
                byte[] re = new byte[1024];
                int read;
                while ((read = in.read(re)) != -1) {
                    cpu = cpu + (new String(re, 0, read));
                }
            } finally {
                // The stream is closed and the process destroyed in finally, so the child process
                // does not outlive a failed read.
                in.close();
                process.destroy();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        buffer.append(cpu).append(ContactUtils.lineSeparator).append(ContactUtils.lineSeparator);
        return buffer.toString();
    }

    /**
     * Text counts as HTML when it holds a less-than sign followed directly by a lowercase letter
     * and, somewhere later, a greater-than sign. So a <b>x</b> matches, while 1 < 2 > 0 does not,
     * because a space follows the less-than sign.
     */
    private static final Pattern matcher = Pattern.compile("<[a-z][\\s\\S]*>");


    /**
     * Renders text into textView and lays out its LinearLayout parent from a ViewStyle. Each
     * change_ flag decides whether the style's values or fixed defaults apply. The defaults are
     * single-line white text at 12 sp on a transparent background, zero margins and paddings, and
     * bottom-center gravity. applyRemoteTextStyle repeats the same steps for a RemoteViews widget,
     * so a change here belongs in both.
     */
    public static void applyTextStyle(Context context, LinearLayout layout, TextView textView, String text, ViewStyle textStyle) {
        float scale = myApplication.density;
        Spannable spannableText;
        // HTML text is parsed into styled spans; plain text is wrapped as it is.
        if (matcher.matcher(text).find()) {
            spannableText = new SpannableString(Html.fromHtml(text));
        } else {
            spannableText = new SpannableString(text);
        }
        // Length of the raw text, used as the span end below. Spans are only set for plain text,
        // where the raw text and the spannable have the same length.
        int length = text.length();
        if (textStyle.change_font) {
            textView.setTextSize(textStyle.font_size);
            textView.setSingleLine(!textStyle.word_wrap);
            // Whole-text typeface spans go only on plain text, since parsed HTML carries its own
            // styling. Code 1 is bold (the literal 1 equals Typeface.BOLD), 2 is italic and 3 is
            // bold italic; any other value adds nothing.
            if (!matcher.matcher(text).find()) {
                if (textStyle.font_typeface > 0) {
                    switch (textStyle.font_typeface) {
                        case 1: {
                            spannableText.setSpan(new StyleSpan(1), 0, length, 0);
                            break;
                        }
                        case 2: {
                            spannableText.setSpan(new StyleSpan(Typeface.ITALIC), 0, length, 0);
                            break;
                        }
                        case 3: {
                            spannableText.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, length, 0);
                            break;
                        }
                    }
                }
            }
            // A maxlines of zero or below removes the line limit rather than hiding the text.
            if (textStyle.maxlines > 0) {
                textView.setMaxLines(textStyle.maxlines);
            } else {
                textView.setMaxLines(Integer.MAX_VALUE);
            }
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setSingleLine(true);
            textView.setTextSize(12);
        }
        textView.setText(spannableText);
        int margin_left;
        int margin_top;
        int margin_right;
        int margin_bottom;
        // Margins are applied as padding on the parent layout, converted from dp to pixels with
        // rounding: 5 dp at density 1.5 is 7.5, plus 0.5 gives 8.0, truncated to 8.
        if (textStyle.change_margins) {
            margin_left = (int) ((textStyle.margin_left) * scale + 0.5);
            margin_top = (int) ((textStyle.margin_top) * scale + 0.5);
            margin_right = (int) ((textStyle.margin_right) * scale + 0.5);
            margin_bottom = (int) ((textStyle.margin_bottom) * scale + 0.5);
        } else {
            margin_left = 0;
            margin_top = 0;
            margin_right = 0;
            margin_bottom = 0;
        }
        layout.setPadding(margin_left, margin_top, margin_right, margin_bottom);//все padding в dp
        int padding_left;
        int padding_top;
        int padding_right;
        int padding_bottom;
        if (textStyle.change_paddings) {
            padding_left = (int) ((textStyle.padding_left) * scale + 0.5);
            padding_top = (int) ((textStyle.padding_top) * scale + 0.5);
            padding_right = (int) ((textStyle.padding_right) * scale + 0.5);
            padding_bottom = (int) ((textStyle.padding_bottom) * scale + 0.5);
        } else {
            padding_left = 0;
            padding_top = 0;
            padding_right = 0;
            padding_bottom = 0;
        }
        textView.setPadding(padding_left, padding_top, padding_right, padding_bottom);//все padding в dp
        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (textStyle.change_gravity) {
            gravity = textStyle.gravity;
        }
        layout.setGravity(gravity);
        // The requested height is for the text area, so the vertical padding is added on top. For
        // example, 20 dp with 4 dp top and bottom padding at density 2 gives 40 plus 8 plus 8, a
        // 56 pixel view. Width adds the horizontal padding the same way.
        if (textStyle.change_height) {
            int addPadding = 0;
            if (textStyle.change_paddings) {
                addPadding = (int) ((textStyle.padding_top) * scale + 0.5) + (int) ((textStyle.padding_bottom) * scale + 0.5);
            }
            textView.setHeight((int) ((textStyle.height) * scale + 0.5) + addPadding);
        }
        if (textStyle.change_width) {
            int addPadding = 0;
            if (textStyle.change_paddings) {
                addPadding = (int) ((textStyle.padding_left) * scale + 0.5) + (int) ((textStyle.padding_right) * scale + 0.5);
            }
            textView.setWidth((int) ((textStyle.width) * scale + 0.5) + addPadding);
        }
        int fc;
        if (textStyle.change_forecolor) {
            fc = textStyle.forecolor;
        } else {
            fc = Color.WHITE;
        }
        textView.setTextColor(fc);

        int bgc;
        if (textStyle.change_backgroundcolor) {
            bgc = textStyle.backgroundcolor;
        } else {
            bgc = context.getResources().getColor(android.R.color.transparent);
        }
        textView.setBackgroundColor(bgc);
    }

    /**
     * RemoteViews twin of applyTextStyle, with the same defaults, conversions and precedence. Each
     * change is recorded as a named setter call that the widget host applies later. The
     * transparent default is the Color constant, because no Context is at hand.
     */
    public static void applyRemoteTextStyle(RemoteViews views, int textViewId, int layoutId, String text, ViewStyle textStyle) {
        float scale = myApplication.density;
        Spannable spannableText;
        if (matcher.matcher(text).find()) {
            spannableText = new SpannableString(Html.fromHtml(text));
        } else {
            spannableText = new SpannableString(text);
        }
        int length = text.length();
        if (textStyle.change_font) {
            // setTextSize with a float argument takes scaled pixels, the same unit that
            // TextView.setTextSize uses in applyTextStyle.
            views.setFloat(textViewId, "setTextSize", textStyle.font_size);
            views.setBoolean(textViewId, "setSingleLine", !textStyle.word_wrap);
            if (!matcher.matcher(text).find()) {
                if (textStyle.font_typeface > 0) {
                    switch (textStyle.font_typeface) {
                        case 1: {
                            spannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, length, 0);
                            break;
                        }
                        case 2: {
                            spannableText.setSpan(new StyleSpan(Typeface.ITALIC), 0, length, 0);
                            break;
                        }
                        case 3: {
                            spannableText.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, length, 0);
                            break;
                        }
                    }
                }
            }
            if (textStyle.maxlines > 0) {
                views.setInt(textViewId, "setMaxLines", textStyle.maxlines);
            } else {
                views.setInt(textViewId, "setMaxLines", Integer.MAX_VALUE);
            }
        } else {
            views.setInt(textViewId, "setMaxLines", Integer.MAX_VALUE);
            views.setBoolean(textViewId, "setSingleLine", true);
            views.setFloat(textViewId, "setTextSize", 12);
        }
        views.setTextViewText(textViewId, spannableText);
        int margin_left;
        int margin_top;
        int margin_right;
        int margin_bottom;
        if (textStyle.change_margins) {
            margin_left = (int) ((textStyle.margin_left) * scale + 0.5);
            margin_top = (int) ((textStyle.margin_top) * scale + 0.5);
            margin_right = (int) ((textStyle.margin_right) * scale + 0.5);
            margin_bottom = (int) ((textStyle.margin_bottom) * scale + 0.5);
        } else {
            margin_left = 0;
            margin_top = 0;
            margin_right = 0;
            margin_bottom = 0;
        }
        views.setViewPadding(layoutId, margin_left, margin_top, margin_right, margin_bottom);//все padding в dp
        int padding_left;
        int padding_top;
        int padding_right;
        int padding_bottom;
        if (textStyle.change_paddings) {
            padding_left = (int) ((textStyle.padding_left) * scale + 0.5);
            padding_top = (int) ((textStyle.padding_top) * scale + 0.5);
            padding_right = (int) ((textStyle.padding_right) * scale + 0.5);
            padding_bottom = (int) ((textStyle.padding_bottom) * scale + 0.5);
            views.setViewPadding(textViewId, padding_left, padding_top, padding_right, padding_bottom);//все padding в dp
        } else {
            padding_left = 0;
            padding_top = 0;
            padding_right = 0;
            padding_bottom = 0;
            views.setViewPadding(textViewId, padding_left, padding_top, padding_right, padding_bottom);
        }

        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (textStyle.change_gravity) {
            gravity = textStyle.gravity;
        }
        views.setInt(layoutId, "setGravity", gravity);
        if (textStyle.change_height) {
            int addPadding = 0;
            if (textStyle.change_paddings) {
                addPadding = (int) ((textStyle.padding_top) * scale + 0.5) + (int) ((textStyle.padding_bottom) * scale + 0.5);
            }
            views.setInt(textViewId, "setHeight", (int) ((textStyle.height) * scale + 0.5) + addPadding);
        }
        if (textStyle.change_width) {
            int addPadding = 0;
            if (textStyle.change_paddings) {
                addPadding = (int) ((textStyle.padding_left) * scale + 0.5) + (int) ((textStyle.padding_right) * scale + 0.5);
            }
            views.setInt(textViewId, "setWidth", (int) ((textStyle.width) * scale + 0.5) + addPadding);
        }
        int fc;
        if (textStyle.change_forecolor) {
            fc = textStyle.forecolor;
        } else {
            fc = Color.WHITE;
        }
        views.setTextColor(textViewId, fc);

        int bgc;
        if (textStyle.change_backgroundcolor) {
            bgc = textStyle.backgroundcolor;
        } else {
            bgc = Color.TRANSPARENT;
        }
        views.setInt(textViewId, "setBackgroundColor", bgc);
    }

    /**
     * Starts the activity and reports whether it started. Only ActivityNotFoundException is
     * handled: it is logged, and the user sees a long toast naming the intent's action. Other
     * runtime exceptions reach the caller.
     */
    public static boolean startActivitySafely(Activity activity, Intent intent) {
        boolean success = false;
        try {
            activity.startActivity(intent);
            success = true;
        } catch (ActivityNotFoundException e) {
            logMessage('e', false, "Utils", "startExternalActivity " + e.toString());
            ToastMaker.makeText(myApplication.appContext, activity.getResources().getString(R.string.no_app_can_perform_this_action) + "\n\n" + intent.getAction(), Toast.LENGTH_LONG).toast.show();
        }
        return success;
    }

    /**
     * Same as startActivitySafely, but the result is delivered to the calling activity under
     * requestCode.
     */
    public static boolean startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        boolean success = false;
        try {
            activity.startActivityForResult(intent, requestCode);
            success = true;
        } catch (ActivityNotFoundException e) {
            logMessage('e', false, "Utils", "startExternalActivity " + e);
            ToastMaker.makeText(myApplication.appContext, activity.getResources().getString(R.string.no_app_can_perform_this_action) + "\n\n" + intent.getAction(), Toast.LENGTH_LONG).toast.show();
        }
        return success;
    }

    /**
     * Scales a bitmap to a size given in dp and can add transparent margins that also make it
     * square. When justWidth is set or the bitmap is taller than wide, the height becomes scale dp
     * and the width follows the aspect ratio; otherwise the width becomes scale dp. Example at
     * density 2 with scale 24: a 100 by 50 source becomes 48 by 24.
     */
    public static Bitmap scaleBitmap(Bitmap newBitmap, boolean justWidth, float scale, float padding) {
        Bitmap bitmap = newBitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth;
        int newHeight;
        if (justWidth || width < height) {
            newWidth = (int) (width * myApplication.density * scale / height);
            newHeight = (int) (scale * myApplication.density);
        } else {
            newHeight = (int) (height * myApplication.density * scale / width);
            newWidth = (int) (scale * myApplication.density);
        }
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        resizedBitmap.setDensity(myApplication.appContext.getResources().getDisplayMetrics().densityDpi);
        // The padding adds room on the longer axis and enough extra on the shorter axis to make
        // the result square. Continuing the example with padding 4: defWidth is 8, then 16. The
        // width grows by 16 and the height by 16 plus 24, giving a 64 by 64 bitmap with the image
        // at 8, 20.
        if(padding > 0){
            float mPadding = padding;
            int defWidth = (int) (mPadding * myApplication.density);
            float factor = 2f;
            defWidth *= factor;
            // Дополняем до квадрата: меньшая сторона получает разницу сторон
            int mWidth;
            int mHeight;
            if (resizedBitmap.getWidth() == resizedBitmap.getHeight()) {
                mWidth = mHeight = defWidth;
            } else if (resizedBitmap.getWidth() > resizedBitmap.getHeight()) {
                mWidth = defWidth;
                int widthDiff = resizedBitmap.getWidth() - resizedBitmap.getHeight();
                mHeight = defWidth + widthDiff;
            } else {
                mHeight = defWidth;
                int widthDiff = resizedBitmap.getHeight() - resizedBitmap.getWidth();
                mWidth = defWidth + widthDiff;
            }
            Bitmap paddingBitmap = Bitmap.createBitmap(resizedBitmap.getWidth() + mWidth, resizedBitmap.getHeight() + mHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(paddingBitmap);
            canvas.drawARGB(0, 0, 0, 0);
            // Half of each extra amount becomes the left or top offset, which centers the image;
            // an odd extra leaves the spare pixel on the right or bottom.
            mWidth = mWidth / 2;
            mHeight = mHeight / 2;
            canvas.drawBitmap(resizedBitmap, mWidth, mHeight, new Paint(Paint.FILTER_BITMAP_FLAG));
            bitmap = paddingBitmap;
        } else {
            bitmap = resizedBitmap;
        }
        return bitmap;
    }

    /**
     * Appends a one-line entry to a fixed log file under the storage root: short date and time,
     * app version, title and message. A new file starts with getDeviceInfo. Nothing happens when
     * storage is unavailable, and write errors are ignored.
     */
    public static void writeDebugLog(String title, String message) {
        if (isStorageUnavailable()) {
            return;
        }
        StringBuilder buffer = new StringBuilder();
        try {
            String fileName = "ru.lanlaren.acontactnextdonateedition_log.txt";
            File file = new File(ContactUtils.getStorageRoot(myApplication.appContext) + "/" + fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
                buffer.append(ContactUtils.getDeviceInfo());
            }
            buffer.append(ContactUtils.lineSeparator).append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date())).append(' ').append(ContactUtils.getAppVersion()).append(' ').append(title).append(' ').append(message).append(ContactUtils.lineSeparator);
            FileWriter fileWriter = new FileWriter(file, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(buffer.toString());
            bufferedWriter.flush();
            bufferedWriter.close();
            fileWriter.close();
            file.toString();
        } catch (Exception e) {
        }
    }

    /**
     * Finds URLs in a TextView's text and turns each one into a CallbackClickSpan, which passes
     * the original URL to callback on click and to onLongPressCallback on long press. Internal
     * links are shown as their decoded text instead of the URL, while the span still carries the
     * raw URL.
     */
    public static void linkifyText (TextView text, CallbackClickSpan.StringCallback callback, CallbackClickSpan.StringCallback onLongPressCallback) {
        CharSequence t = text.getText();
        String content = t.toString();
        ArrayList<String> urls = extractUrls(content);
        if (urls.isEmpty()) {
            return;
        }
        SpannableString linkableText = SpannableString.valueOf(t);
        int pos = 0;
        for (String url : urls) {
            String newUrl;
            // Only internal links are decoded; any other URL is shown unchanged.
            if (isInternalLink(url)) {
                newUrl = decodeLinkUri(Uri.parse(url));
            } else {
                newUrl = url;
            }
            CallbackClickSpan callbackSpan = new CallbackClickSpan(callback, onLongPressCallback, url);
            // Searching from pos, just past the previous link, ties each URL to its own occurrence
            // in order, even when the same URL appears twice.
            int start = content.indexOf(url, pos);
            int end = url.length() + start;
            if (start == -1) {
                return;
            }
            // After a replacement, both content and linkableText are rebuilt with the decoded
            // text, and the builder copies the spans already set. This keeps later indexOf offsets
            // in content aligned with span positions. Example: a 40-character link at 10, decoded
            // to 5 characters, ends at 15, and the next search starts at 16 in the shortened text.
            if (!url.equals(newUrl)) {
                content = content.substring(0, start) + newUrl + content.substring(end);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(linkableText, 0, linkableText.length());
                ssb.replace(start, end, newUrl);
                linkableText = SpannableString.valueOf(ssb);
                end = newUrl.length() + start;
            }
            linkableText.setSpan(callbackSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = end + 1;
        }
        text.setText(linkableText);

        MovementMethod m = text.getMovementMethod();
        // A shared ClickableLinkMovement is created once and installed only when the view is not
        // already using one, so the spans respond to touches.
        if ((m == null) || !(m instanceof ClickableLinkMovement)) {
            if (ClickableLinkMovement.instance == null) {
                ClickableLinkMovement.instance = new ClickableLinkMovement();
            }
            text.setMovementMethod(ClickableLinkMovement.instance);
        }
    }

    /**
     * Opens a link according to its kind. External URLs are shown in a short toast and handed to
     * any app that views them. Internal links need the companion app found by
     * detectShortEncryptedApp; detection runs only while none has been found. If none is found, a
     * toast reports that the app is not installed.
     */
    public static void openLink(Activity activity, String url, int linkOpenMode) {
        if (!isInternalLink(url)) {
            ToastMaker.makeText(myApplication.appContext, url, Toast.LENGTH_SHORT).toast.show();
            startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        if (!shortEncryptedInstalled) {
            detectShortEncryptedApp(activity);
        }
        if (!shortEncryptedInstalled) {
            ToastMaker.makeText(myApplication.appContext, "Short Encrypted Text not installed", Toast.LENGTH_SHORT).toast.show();
            return;
        }
        try {
            // Mode 0 shows the link through the companion's SHOW action, with the URL as data.
            // Mode 1 sends the URL as extra text to the EDIT action and waits for a result under
            // request code 1001. Other modes do nothing.
            if (linkOpenMode == 0) {
                Intent intent = new Intent("ru.lanlaren.shortencryptedtext.SHOW", Uri.parse(url));
                intent.setComponent(new ComponentName(shortEncryptedPackage, shortEncryptedActivity));
                startActivitySafely(activity, intent);
            } else if (linkOpenMode == 1) {
                Intent intent = new Intent("ru.lanlaren.shortencryptedtext.EDIT");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                intent.setComponent(new ComponentName(shortEncryptedPackage, shortEncryptedActivity));
                startActivityForResultSafely(activity, intent, 1001);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decides in steps and stops at the first that answers: a bar already measured by
     * updateScreenSize; a bar measured now from an Activity; the platform's
     * config_showNavigationBar boolean when that resource exists; otherwise, whether the device
     * lacks both a permanent menu key and a back key. A null context returns false unless a bar
     * was already measured.
     */
    public static boolean hasNavigationBar(Context context) {
        if (hasScreenSize) {
            return true;
        }
        // pt.x and pt.y are both positive only when getNavigationBarSize found a difference; a 0,0
        // result means no bar and falls through to the resource check.
        if (context instanceof Activity) {
            Point pt = getNavigationBarSize((Activity) context);
            boolean b = (pt.x > 0 && pt.y > 0);
            if (b) {
                return true;
            }
        }
        if (context == null) {
            return false;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasKey;
    }

    /**
     * Storage counts as unavailable only when the app uses shared storage and lacks the storage
     * permission; without shared storage, the app-specific folders from getStorageRoot are used.
     */
    public static boolean isStorageUnavailable() {
        if (!ApiCheck.usesSharedStorage()) {
            return false;
        }
        return !ApiCheck.hasStoragePermission(myApplication.appContext, false);
    }

    /**
     * Copies oldName plus extension to newName plus extension inside the data directory. The new
     * name is indexed only if the copy exists afterwards; a missing source or any exception leaves
     * the index unchanged.
     */
    public static void copyPictureFile(String oldName, String newName, String extension) {
        try {
            File source = new File(ContactUtils.getDataDir() + "/" + oldName + extension);
            File targetFile = new File(ContactUtils.getDataDir() + "/" + newName + extension);
            if (source.exists()) {
                FileUtils.copyFile(source, targetFile);
                if (targetFile.exists()) {
                    pictureExtensions.put(newName, extension);
                }
            }
        } catch (Exception e) {
        }
    }

    /** Huawei/Honor on Android 8 or later (EMUI 8.1 and on). */
    public static boolean isEmui81() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && myApplication.isHonorOrHuawei;
    }

    /** MIUI 10 or later ("V1" and a digit). */
    public static boolean isMiui10OrLater() {
        // True for version names of at least three characters that start with V1 followed by a
        // digit: V10 and V12.5 qualify, while V9 and V1 alone do not.
        boolean isEncryptedVersion1 = false;
        if (!TextUtils.isEmpty(myApplication.miuiVersionName)) {
            String miuiVersion = myApplication.miuiVersionName;
            if (!TextUtils.isEmpty(miuiVersion)) {
                if (miuiVersion.length() > 2) {
                    if (miuiVersion.startsWith("V1")) {
                        char c = miuiVersion.charAt(2);
                        if (c >= '0' && c <= '9') {
                            isEncryptedVersion1 = true;
                        }
                    }
                }
            }
        }
        return isEncryptedVersion1;
    }

    /**
     * Produces the shaped contact picture for one app widget and caches it as widget_widget_ plus
     * appWidgetId plus .png in the data directory. Sources are tried in order: the cache (unless
     * rewrite is set), the file at phoneNumberOrCacheFile, uri, the contact's photo from the
     * contacts provider, a default picture in the data directory, and finally a bundled asset. The
     * result is fitted to the screen and clipped by maskBitmap, with screenSize passed as the mask
     * code.
     */
    public static Bitmap loadContactPhoto(int appWidgetId, Context context, long contactId, int screenSize, String phoneNumberOrCacheFile, boolean rewrite, Uri uri) {
        // rewrite deletes the cached image first, so the sources below are read again and their
        // result replaces the cache.
        if (rewrite) {
            File targetFile = new File(ContactUtils.getDataDir() + "/widget_widget_" + String.valueOf(appWidgetId) + ".png");
            if (targetFile.exists()) {
                try {
                    targetFile.delete();
                } catch (Exception e) {
                }
            }
        }
        Bitmap bitmap = null;
        // An empty phoneNumberOrCacheFile skips the file source; a bitmap loaded from the file is
        // saved to the widget cache so later calls can read it from there.
        if (phoneNumberOrCacheFile.length() > 0) {

            if (!rewrite) {
                File file = new File(ContactUtils.getDataDir() + "/widget_widget_" + String.valueOf(appWidgetId) + ".png");
                bitmap = ContactUtils.loadBitmapFromFile(file);
            }
            if (bitmap == null) {
                File file = new File(phoneNumberOrCacheFile);
                bitmap = ContactUtils.loadBitmapFromFile(file);
                if (bitmap != null) {
                    ContactUtils.saveBitmapToFile(bitmap, new File(ContactUtils.getDataDir() + "/widget_widget_" + String.valueOf(appWidgetId) + ".png"));
                }
            }
        }
        // With a uri, the cache is checked again unless rewrite is set, and the uri's content is
        // decoded only when that check gives nothing; the decoded image is saved to the cache.
        if (uri != null) {
            if (!rewrite) {
                bitmap = ContactUtils.loadBitmapFromFile(new File(ContactUtils.getDataDir() + "/widget_widget_" + String.valueOf(appWidgetId) + ".png"));
            }
            if (bitmap == null) {
                try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                    Drawable drawable1 = Drawable.createFromStream(inputStream, null);
                    bitmap = ContactUtils.drawableToBitmap(drawable1, 0, 0);
                } catch (Exception e) {
                }
                if (bitmap != null) {
                    ContactUtils.saveBitmapToFile(bitmap, new File(ContactUtils.getDataDir() + "/widget_widget_" + String.valueOf(appWidgetId) + ".png"));
                }
            }
        }
        // The provider is asked only when no earlier source gave a bitmap and contactId is not -1,
        // the value that also selects the unknown-number pictures below. Passing true to
        // openContactPhotoInputStream asks for the high-resolution photo when there is one.
        if (bitmap == null) {
            if (contactId != -1) {
                if (!rewrite) {
                    bitmap = ContactUtils.loadBitmapFromFile(new File(ContactUtils.getDataDir() + "/widget_widget_" + String.valueOf(appWidgetId) + ".png"));
                }
                if (bitmap == null) {
                    Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    ContentResolver cr = context.getContentResolver();
                    InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri, true);
                    if (is != null) {
                        byte[] bytes = readStreamBytes(is);
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                        if (bytes != null) {
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
                        }
                        if (bitmap != null) {
                            ContactUtils.saveBitmapToFile(bitmap, new File(ContactUtils.getDataDir() + "/widget_widget_" + String.valueOf(appWidgetId) + ".png"));
                        }
                    }
                }
            }
        }
        // Default pictures stored in the data directory come before the assets bundled with the
        // app; contactId -1 picks the unknown-number variant of each.
        if (bitmap == null) {
            String name = contactId != -1 ? "contact_list_picture" : "unknown_number_list_picture";
            bitmap = ContactUtils.loadBitmapFromFile(new File(ContactUtils.getDataDir() + '/' + name + ".png"));
        }
        if (bitmap == null) {
            String defFile = contactId != -1 ? "ic_contact_empty.png" : "ic_unknown_number.png";
            AssetManager mngr = context.getAssets();
            InputStream in;
            try {
                in = mngr.open(defFile);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
            }
        }
        // fitBitmapToScreen returns the same bitmap when it already fits and null if scaling
        // throws, so the second null check guards maskBitmap.
        if (bitmap != null) {
            bitmap = ContactUtils.fitBitmapToScreen(context, bitmap, true);
        }
        if (bitmap != null) {
            bitmap = ContactUtils.maskBitmap(bitmap, screenSize);
        }
        return bitmap;
    }

    /**
     * Decodes an image file no larger than the screen needs, in the orientation set by
     * myApplication.screenOrientationMode: mode 0 uses a square of the longer screen side, mode 1
     * a portrait box and other values a landscape box. Returns null for a null path or a failed
     * decode, and logs decode errors through ErrorLogger.
     */
    public static Bitmap loadScaledBitmap(Context context, String bitmapPath) {
        Bitmap scaledBitmap = null;
        if (bitmapPath == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenOrientationMode = myApplication.screenOrientationMode;
        // maxHeight starts from the display width and maxWidth from its height, and the branch
        // below arranges them. Mode 1 swaps them when the height limit is not the larger one,
        // which leaves a portrait box; other nonzero modes swap them when the height limit is not
        // the smaller one, which leaves a landscape box.
        int maxHeight = dm.widthPixels;
        int maxWidth = dm.heightPixels;
        if (screenOrientationMode == 0) {
            maxHeight = Math.max(maxHeight, maxWidth);
            maxWidth = maxHeight;
        } else if (screenOrientationMode == 1 ? maxHeight <= maxWidth : maxHeight >= maxWidth) {
            int swap = maxHeight;
            maxHeight = maxWidth;
            maxWidth = swap;
        }
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Equal source and target densities keep the decoder from rescaling for density. With
            // inJustDecodeBounds set, the first decode only reads the dimensions into outWidth and
            // outHeight.
            options.inDensity = 480;
            options.inTargetDensity = 480;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bitmapPath, options);
            int height = options.outHeight;
            int w = options.outWidth;
            int inSampleSize = 1;

            // inSampleSize doubles while half the size divided by it still reaches both limits.
            // Example: an 8000 by 6000 image against 1920 by 1080 limits passes at 1 (4000 by
            // 3000) and at 2 (2000 by 1500), then fails at 4 (1000 by 750). So the decoder samples
            // by 4 and yields 2000 by 1500.
            if (height > maxHeight || w > maxWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = w / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) >= maxHeight && (halfWidth / inSampleSize) >= maxWidth) {
                    inSampleSize *= 2;
                }
            }

            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder().append("loadScaledBitmap:").append(bitmapPath).append(". Exception: "), "Utils");
            bitmap = null;
        }
        if (bitmap == null) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // A second, exact resize happens only when both sides still exceed their limits; otherwise
        // the decoded bitmap is returned as it is.
        if (bitmapWidth > maxWidth && bitmapHeight > maxHeight) {
            try {
                // In mode 0 the shorter side is scaled to the square limit and the other side
                // follows the aspect ratio, so the image covers the square.
                if (screenOrientationMode == 0) {
                    if (bitmapWidth <= bitmapHeight) {
                        maxHeight = bitmapHeight * maxWidth / bitmapWidth;
                    } else {
                        int newWidth = bitmapWidth * maxWidth / bitmapHeight;
                        maxHeight = maxWidth;
                        maxWidth = newWidth;
                    }
                } else {
                    // Otherwise the image is scaled to cover the box: one side matches its limit
                    // and the other may go past it. Continuing the example, aspect 1.33 is below
                    // 1920 over 1080, which is 1.78, so the height becomes 1920 divided by 1.33,
                    // that is 1440, giving 1920 by 1440.
                    float diff = ((float) bitmapWidth) / bitmapHeight;
                    float widthLimit = maxWidth;
                    float heightLimit = maxHeight;
                    if (diff < widthLimit / heightLimit) {
                        maxHeight = (int) (widthLimit / diff);
                    } else {
                        maxWidth = (int) (heightLimit * diff);
                    }
                }
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
                // The intermediate bitmap is recycled as soon as the scaled copy exists, so
                // callers only receive the new one.
                bitmap.recycle();
                scaledBitmap = newBitmap;
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder().append("loadScaledBitmap:").append(bitmapPath).append(". Exception: "), "Utils");
            }
            return scaledBitmap;
        }
        return bitmap;
    }

    /**
     * Decodes the text carried in an internal link's path. Segment 0 selects the layout, 1 or 2,
     * and segment 1 must also be 1 or 2. Base64 text can contain slashes, which Uri splits into
     * extra segments, so the code joins segments back with slashes. A null uri, a non-internal
     * link, or any malformed or undecodable link yields brokenLinkText.
     */
    public static String decodeLinkUri(Uri uri) {
        if (uri == null) {
            return brokenLinkText;
        }
        if (ContactUtils.isInternalLink(uri.toString())) {
            List<String> paths = uri.getPathSegments();
            int pathCount = paths.size();
            int offset = 4;
            if (pathCount >= 4) {
                try {
                    boolean hasError = false;
                    boolean ok = false;
                    String delimiter = paths.get(0);
                    String lenPowStr = paths.get(1);
                    if (!lenPowStr.equals("1") && !lenPowStr.equals("2")) {
                        hasError = true;
                    }
                    if (!hasError && !delimiter.equals("1") && !delimiter.equals("2")) {
                        hasError = true;
                    }
                    String data = "";
                    if (!hasError) {
                        // Layout 1 ignores segment 2 and takes segment 3 plus every later segment
                        // as data, so segments 1, 1, x, AB, CD give the data AB/CD.
                        if (delimiter.equals("1")) {
                            String delimiter2 = paths.get(2);
                            data = paths.get(3);
                            for (; offset < paths.size(); offset++) {
                                data += "/" + paths.get(offset);
                            }
                            ok = true;
                        } else if (delimiter.equals("2")) {
                            if (paths.size() < 6) {
                                hasError = true;
                            }
                            // A non-numeric length throws here and falls into the outer catch,
                            // which gives brokenLinkText; a header length of zero or less leaves
                            // ok false.
                            int headerLen = Integer.valueOf(paths.get(2));
                            if (!hasError && headerLen > 0) {
                                String headerStr = paths.get(3);
                                for (; headerStr.length() < headerLen && offset < paths.size(); offset++) {
                                    headerStr += "/" + paths.get(offset);
                                }
                                if (headerStr.length() != headerLen) {
                                    hasError = true;
                                }
                                if (!hasError && offset < paths.size()) {
                                    // After the header comes the data length, then the data
                                    // segments, joined until that length is reached; a result of
                                    // any other length leaves ok false.
                                    int dataLen = Integer.valueOf(paths.get(offset));
                                    int dataOffset = offset + 1;
                                    if (dataLen > 0 && dataOffset < paths.size()) {
                                        data = paths.get(dataOffset);
                                        for (dataOffset++; data.length() < dataLen && dataOffset < paths.size(); dataOffset++) {
                                            data += "/" + paths.get(dataOffset);
                                        }
                                        if (data.length() == dataLen) {
                                            ok = true;
                                        }
                                    } else {
                                        // A data length of zero or less, or no segment after it,
                                        // counts as success with empty data.
                                        ok = true;
                                    }
                                } else {
                                    // If no segment follows the header, the link still succeeds
                                    // with empty data, provided the header was valid.
                                    ok = !hasError;
                                }
                            }
                        }
                    }
                    if (ok) {
                        String decoded;
                        try {
                            // Decodes unpadded Base64 without line breaks into a string in the
                            // platform default charset; a decoding error gives brokenLinkText.
                            decoded = new String(Base64.decode(data, Base64.NO_PADDING | Base64.NO_WRAP));
                        } catch (Exception e) {
                            decoded = brokenLinkText;
                        }
                        return decoded;
                    }
                } catch (Exception e) {
                }
            }
        }
        return brokenLinkText;
    }

    /**
     * Builds an explicit intent for a vendor security-center permission editor and names this
     * app's package in an extra. openMiuiPermissionSettings checks it with isIntentAvailable
     * unless forced.
     */
    public static Intent getMiuiPermissionIntent(Context context) {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a document as text line by line and rejoins the lines with line feeds. So CRLF endings
     * become LF, and the result ends with a line feed whenever the document has at least one line.
     * Returns null on any error, including a missing stream.
     */
    public static String readTextFromUri(Context context, Uri uri) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Renames a photo in the Photos&Videos folder, keeping its extension, and moves the index
     * entry to the new name only when the old file exists.
     */
    public static void renamePhotoFile(String oldName, String newName) {
        if (!photoExtensions.containsKey(oldName)) {
            return;
        }
        String extension = photoExtensions.get(oldName);
        if (extension != null) {
            try {
                File photoFile = new File(photosDir, oldName + extension);
                File photoNewFile = new File(photosDir, newName + extension);
                if (photoFile.exists()) {
                    photoFile.renameTo(photoNewFile);
                    photoExtensions.remove(oldName);
                    photoExtensions.put(newName, extension);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e, new StringBuilder("renamePhotosOfContactsFile "), 'e', false, "Utils");
            }
        }
    }

    /**
     * Video counterpart of renamePhotoFile; videos always use the .mp4 extension.
     */
    public static void renameVideoFile(String oldName, String newName) {
        if (!videoNames.contains(oldName)) {
            return;
        }
        try {
            File videoFile = new File(photosDir, oldName + ".mp4");
            File videoNewFile = new File(photosDir, newName + ".mp4");
            if (videoFile.exists()) {
                videoFile.renameTo(videoNewFile);
                videoNames.remove(oldName);
                videoNames.add(newName);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("renameVideosOfContactsFile "), 'e', false, "Utils");
        }
    }

    /**
     * Writes error-style entries, each with a timestamp prefix, to a dedicated service log file
     * through appendToLogFile.
     */
    public static void logCisService(String title, String message) {
        ContactUtils.appendToLogFile("ru.lanlaren.acontactnextdonateedition_cis_service.txt", title, message, true);
    }

    /**
     * Decodes any drawable format the platform can read from a path and turns it into a bitmap.
     * Returns null when the file is missing or cannot be decoded, because drawableToBitmap gives
     * null for a null drawable.
     */
    public static Bitmap loadBitmapFromFile(File file) {
        Bitmap bitmap = null;
        if (file.exists()) {
            Drawable drawable1 = Drawable.createFromPath(file.getAbsolutePath());
            bitmap = ContactUtils.drawableToBitmap(drawable1, 0, 0);
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG to a content Uri opened in wt mode, which truncates any existing
     * content first; PNG ignores the quality value. Errors are swallowed.
     */
    public static void saveBitmapToUri(Context context, Bitmap bitmap, Uri uri) {
        if (uri != null) {
            try {
                OutputStream os = context.getContentResolver().openOutputStream(uri, "wt");
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns photosDir as stored, which stays null until initDataDir has run.
     */
    public static String getPhotosDir() {
        return photosDir;
    }

    public static boolean isFullScreenMode() {
        return myApplication.defaultTheme.fullScreenMode;
    }

    /**
     * Lazy access to the data directory: the first call, or any call after dataDir is cleared,
     * runs the full initDataDir scan.
     */
    public static String getDataDir() {
        if (TextUtils.isEmpty(ContactUtils.dataDir)) {
            return initDataDir();
        }
        return ContactUtils.dataDir;
    }

    /**
     * Writes the bitmap as a PNG file, replacing any existing file. Failures are ignored, so
     * callers only notice when a later read returns null.
     */
    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the stream to its end in 4 KB chunks. Returns null if reading throws. The stream is
     * never closed here; closing it stays with the caller.
     */
    public static byte[] readStreamBytes(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer, 0, 4096)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } catch (Exception e) {
            return null;
        }
        return outputStream.toByteArray();
    }

    /**
     * Path of fileName inside the data directory; storage is initialized on first use.
     */
    public static String getDataFilePath(String fileName) {
        return getDataDir() + '/' + fileName;
    }

    /**
     * Extension indexed for name in the data directory, such as .png, or null when the name is not
     * indexed.
     */
    public static String getPictureExtension(String name) {
        return pictureExtensions.get(name);
    }

    /**
     * Returns the app-specific external files directory when external storage is mounted and that
     * directory exists, and the internal files directory otherwise.
     */
    public static String getStorageRoot(Context context) {
        String state = Environment.getExternalStorageState();
        String path;
        if (Environment.MEDIA_MOUNTED.equals(state) && context.getExternalFilesDir(null) != null) {
            path = context.getExternalFilesDir(null).getAbsolutePath().toString();
        } else {
            path = context.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * Treats text as a file path and logText as its content. Parent folders are created, the file
     * is deleted first when overwrite is set, and the content is then appended. All errors are
     * swallowed.
     */
    public static void writeTextToFile(String text, String logText, boolean overwrite) {
        try {
            File file = new File(text);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (overwrite && file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(logText);
            bufferedWriter.flush();
            bufferedWriter.close();
            fileWriter.close();
        } catch (Exception e) {
        }
    }

    /**
     * Same root choice as getStorageRoot, with fileName appended.
     */
    public static String getStorageFilePath(Context context, String fileName) {
        String state = Environment.getExternalStorageState();
        File file;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (context.getExternalFilesDir(null) != null) {
                return context.getExternalFilesDir(null).getAbsolutePath().toString() + "/" + fileName;
            }
            file = new File(context.getFilesDir() + "/" + fileName);
        } else {
            file = new File(context.getFilesDir() + "/" + fileName);
        }
        String filePath = file.getAbsolutePath();
        return filePath;
    }

    /**
     * Maps 0 to full user rotation, 1 to portrait, 2 to landscape and 3 to full sensor rotation;
     * other values change nothing and still return true. When the request throws, the failure is
     * logged, orientation falls back to NOSENSOR and false is returned.
     */
    public static boolean setActivityOrientation(Activity activity, int orientationMode) {
        boolean success = true;
        switch (orientationMode) {
            case 0:
                try {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                } catch (Exception e) {
                    success = false;
                }
                break;
            case 1:
                try {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Exception e) {
                    success = false;
                }
                break;
            case 2:
                try {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } catch (Exception e) {
                    success = false;
                }
                break;
            case 3:
                try {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } catch (Exception e) {
                    success = false;
                }
                break;
        }
        // The fallback request has its own try, so a second failure is only logged and the method
        // still returns.
        if (!success) {
            Log.e(activity.getClass().getSimpleName(), "setActivityOrientation mode=" + orientationMode);
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            } catch (Exception e) {
                Log.e(activity.getClass().getSimpleName(), "setActivityOrientation mode=SCREEN_ORIENTATION_NOSENSOR");
            }
        }
        return success;
    }

    /**
     * Traces a closed rounded shape inside a square of side twice a2, with its top-left corner at
     * start_x, start_y. The upper half follows y as the square root of (a2 squared minus x
     * squared) over (1 minus k2 times x squared), where k2 is e squared over a2 squared. An e of 0
     * would give a circle, and larger e pushes the shape toward the corners. e must stay below 1
     * so the divisor stays positive up to the edge, where y reaches zero.
     */
    public static Path buildCurvePath(int start_x, int start_y, int a2, float e) {
        double a3 = a2 * a2;
        double k2 = e * e / a3;
        Path mPath = new Path();
        mPath.moveTo(-a2, 0);
        for (int x = -a2; x <= a2; x++) {
            double xd = x;
            // At x equal to half of a2, a circle reaches 0.866 times a2; e of 0.5 gives about
            // 0.894 times a2 and e of 0.95 about 0.984 times a2.
            mPath.lineTo(x, (float) Math.sqrt((a3 - x * x) / (1.0 - k2 * xd * xd)));
        }

        for (int x = a2; x >= -a2; x--) {
            double xd = x;
            mPath.lineTo(x, (float) -Math.sqrt((a3 - x * x) / (1.0 - k2 * xd * xd)));
        }
        Matrix matrox = PathMatrixFactory.createMatrix(mPath);
        matrox.postTranslate(start_x + a2, start_y + a2);
        mPath.transform(matrox);
        return mPath;
    }

    /**
     * Returns the app name, followed by a comma and the edition string when that resource is not
     * empty.
     */
    public static String getAppTitle(Context context) {
        String editionText = context.getString(R.string.app_edition);
        return context.getString(R.string.app_name) + (editionText.length() > 0 ? ", " + editionText : "");
    }

    /**
     * Clears the companion-app fields, then asks the package manager for every activity that
     * accepts plain-text ACTION_SEND and keeps one whose package name contains the companion's
     * package name. With several matches, the last one in the list wins; with none, the fields
     * stay empty and shortEncryptedInstalled stays false.
     */
    public static void detectShortEncryptedApp(Context context) {
        shortEncryptedInstalled = false;
        shortEncryptedPackage = "";
        shortEncryptedActivity = "";
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            String packageName = info.activityInfo.packageName;
            if (packageName.contains("ru.lanlaren.shortencryptedtext")) {
                shortEncryptedInstalled = true;
                shortEncryptedPackage = packageName;
                shortEncryptedActivity = info.activityInfo.name;
            }
        }
    }

    /**
     * Intent for this app's system details page. FLAG_ACTIVITY_NEW_TASK lets it start from a
     * non-Activity context, which openAppSettings may receive.
     */
    public static Intent getAppSettingsIntent(Context context) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + context.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Pads the decor view so content clears a transparent navigation bar, using the sizes stored
     * by updateScreenSize. With updateSize false, the stored values are reused, as setupSystemBars
     * does after measuring. With only a transparent status bar, the method just refreshes the
     * sizes.
     */
    public static void applyWindowPadding(Activity activity, boolean updateSize) {
        if (myApplication.defaultTheme.transparentNavigationBar) {
            if (updateSize) {
                updateScreenSize(activity);
            }
            if (shouldApplyNavPadding(activity)) {
                getNavigationBarSize(activity);
                // screenWidth above screenHeight means the stored Point holds the usable width and
                // the bar height, that is, a bottom bar. The top padding is the status bar height
                // unless the status bar is transparent, and the bottom padding is the bar height
                // unless content should run under the bar.
                if (screenWidth > screenHeight) {
                    // панель навигации внизу
                    boolean contentUnder = myApplication.defaultTheme.contentUnderNavigationBar;
                    View decorView = activity.getWindow().getDecorView();
                    if (contentUnder) {
                        decorView.setPadding(0, myApplication.defaultTheme.transparentStatusBar ? 0 : statusBarHeight, 0, 0);
                    } else {
                        decorView.setPadding(0, myApplication.defaultTheme.transparentStatusBar ? 0 : statusBarHeight, 0, screenHeight);
                    }
                } else {
                    // Otherwise the bar is at the side, and its width, stored in screenWidth,
                    // becomes right padding.
                    activity.getWindow().getDecorView().setPadding(0, myApplication.defaultTheme.transparentStatusBar ? 0 : statusBarHeight, screenWidth, 0);
                }
            }
        } else if (myApplication.defaultTheme.transparentStatusBar && updateSize) {
            updateScreenSize(activity);
        }
    }

    /**
     * Linear blend of each ARGB channel, where ratio 0 gives from and ratio 1 gives to. For
     * example, black to white at 0.5 gives each color channel 0 plus 127 (truncated from 127.5),
     * so 0xFF7F7F7F.
     */
    public static int blendColors(int from, int to, float ratio) {
        int alpha = Color.alpha(from);
        int red = Color.red(from);
        int green = Color.green(from);
        int blue = Color.blue(from);
        return Color.argb(alpha + (int) ((Color.alpha(to) - alpha) * ratio), red + (int) ((Color.red(to) - red) * ratio),
                green + (int) ((Color.green(to) - green) * ratio), blue + (int) ((Color.blue(to) - blue) * ratio));
    }

    /**
     * hasScreenSize is reset before measuring, so it is true only while the latest measurement
     * found a bar; when none was found, the stored sizes are 0.
     */
    public static void updateScreenSize(Activity activity) {
        hasScreenSize = false;
        Point point = getNavigationBarSize(activity);
        int width = screenWidth = point.x;
        int height = screenHeight = point.y;
        if (width > 0 && height > 0) {
            hasScreenSize = true;
        }
    }

    /**
     * Returns an opaque color at full saturation and brightness with the hue of the RGB inverse,
     * giving contrast against color; the input's alpha is ignored. Example: 0xFF3366CC inverts to
     * 204, 153, 51, a hue of 40 degrees, and returns 0xFFFFAA00.
     */
    public static int getInvertedColor(int color) {
        float[] hsv = new float[3];
        int red = 255 - Color.red(color);
        int green = 255 - Color.green(color);
        int blue = 255 - Color.blue(color);
        // для серых оттенков инверсия не дает контраста
        if (red == green && green == blue) {
            return Color.RED;
        }
        Color.colorToHSV(Color.argb(255, red, green, blue), hsv);
        hsv[1] = 1.0F;
        hsv[2] = 1.0F;
        return Color.HSVToColor(hsv);
    }

    /**
     * Collects URLs in order of appearance. A match needs one of the schemes http, https, ftp,
     * ftps or setlink, then a host of letters, digits, dots and hyphens, then optionally a suffix
     * of two or three letters or a port of two or more digits, and finally any path without
     * spaces.
     */
    public static ArrayList<String> extractUrls(String text) {
        ArrayList<String> urls = new ArrayList<>();
        Matcher urlMatcher = Pattern.compile("(http|setlink|https|ftp|ftps)\\:\\/\\/[a-zA-Z0-9\\-\\.]+(\\.[a-zA-Z]{2,3}|:[0-9]{2,}|)(\\/\\S*)?")
                .matcher(text);
        while (urlMatcher.find()) {
            String url = urlMatcher.group();
            // A URL that comes right after an opening parenthesis loses one trailing closing
            // parenthesis, so a link written in parentheses does not take the closing one into the
            // URL.
            if (urlMatcher.start() > 0 && text.charAt(urlMatcher.start() - 1) == '(' && url.endsWith(")")) {
                url = url.substring(0, url.length() - 1);
            }
            urls.add(url);
        }
        return urls;
    }

    /**
     * Sets up the status and navigation bars for myApplication.defaultTheme and can add colored
     * views behind them. Sizes are refreshed first when either bar is transparent, because the
     * navigation branch and applyWindowPadding read screenWidth, screenHeight and hasScreenSize.
     * Returns null when setPadding is false; otherwise returns a holder whose view stays null
     * unless a navigation bar view was added.
     */
    public static ItemViewHolder setupSystemBars(Activity activity, int headerId, boolean lightStatusBar, boolean setPadding, boolean bottomPadding) {
        Window window = activity.getWindow();
        ItemViewHolder mViewHolder = null;
        if (setPadding) {
            mViewHolder = new ItemViewHolder();
        }
        if (myApplication.defaultTheme.transparentStatusBar || myApplication.defaultTheme.transparentNavigationBar) {
            updateScreenSize(activity);
        }
        // Transparent status bar: translucency is cleared, the bar is made transparent and its
        // height is read. When the navigation bar is not transparent as well, the layout flags let
        // content extend behind the status bar while the layout stays stable.
        if (myApplication.defaultTheme.transparentStatusBar) {
            window.addFlags(Integer.MIN_VALUE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (myApplication.defaultTheme.transparentNavigationBar) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else {
                int mUIFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                window.getDecorView().setSystemUiVisibility(mUIFlags);
            }
            // The light status bar flag is added to the visibility flags already set, so the flags
            // chosen above are kept.
            if (lightStatusBar) {
                int flags = window.getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(flags);
            }
            window.setStatusBarColor(Color.TRANSPARENT);
            // The height is read here, before the top bar view and the header view below use it.
            statusBarHeight = getStatusBarHeight(activity);
            if (setPadding) {
                addBarView(activity, (ViewGroup) window.getDecorView(), true, Gravity.TOP, statusBarHeight, bottomPadding);
                Objects.requireNonNull(mViewHolder);
            }
            // headerId names a view in the activity layout that is sized here to the status bar
            // height and hidden when the status bar is not transparent; its parent must accept
            // LinearLayout parameters.
            if (headerId != 0) {
                View statusBarView = activity.findViewById(headerId);
                if (statusBarView != null) {
                    statusBarView.setVisibility(View.VISIBLE);
                    statusBarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
                }
            }
        } else {
            if (headerId != 0) {
                View statusBarView = activity.findViewById(headerId);
                statusBarView.setVisibility(View.GONE);
            }
        }
        if (myApplication.defaultTheme.transparentNavigationBar) {
            if (shouldApplyNavPadding(activity)) {
                // When only the navigation bar is transparent, translucency is cleared here and
                // the theme's navigation bar color is applied. statusBarHeight is read as well,
                // because applyWindowPadding needs it for the top padding.
                if (!myApplication.defaultTheme.transparentStatusBar) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.setNavigationBarColor(myApplication.defaultTheme.navigationBarColor);
                    statusBarHeight = getStatusBarHeight(activity);
                }
                if (hasScreenSize) {
                    if (setPadding) {
                        int width = screenWidth;
                        int height = screenHeight;
                        // Width below height means the stored Point holds the bar width and the
                        // usable height, that is, a side bar, so a vertical view as wide as the
                        // bar is added on the left. Otherwise a horizontal view as tall as the bar
                        // is added at the bottom.
                        if (width < height) {
                            mViewHolder.view = addBarView(activity, (ViewGroup) window.getDecorView(), false, Gravity.LEFT, screenWidth, bottomPadding);
                        } else {
                            mViewHolder.view = addBarView(activity, (ViewGroup) window.getDecorView(), true, Gravity.BOTTOM, screenHeight, bottomPadding);
                        }
                    }
                }
                // Sizes were refreshed at the start, so padding is applied without measuring
                // again.
                applyWindowPadding(activity, false);
            }
        }
        return mViewHolder;
    }

    public static void setDecorPadding(Activity activity, int left, int top, int right, int bottom) {
        activity.getWindow().getDecorView().setPadding(left, top, right, bottom);
    }

    /**
     * Rebuilds voiceRecords from the VoiceRecords subfolder of dataDir, first creating the folder
     * and recording voiceDir. It relies on dataDir being set, which is why initDataDir calls it; a
     * call made while voiceLoading is set returns immediately.
     */
    public static void loadVoiceRecords() {
        if (voiceLoading) {
            return;
        }
        voiceLoading = true;
        File voiceRecordDir = new File(ContactUtils.dataDir + '/' + "VoiceRecords");
        if (!voiceRecordDir.exists()) {
            voiceRecordDir.mkdirs();
        }
        voiceDir = voiceRecordDir.getAbsolutePath();
        voiceRecords = new HashMap<>();
        if (voiceRecordDir.exists()) {
            final File[] list = voiceRecordDir.listFiles();
            if (list != null) {
                for (final File file : list) {
                    if (!file.isDirectory()) {
                        final String fileName = file.getName();
                        parseVoiceRecord(fileName);
                    }
                }
            }
        }
        voiceLoading = false;
    }

    /**
     * Header for non-error log entries: two line breaks, the app version, the full date and time,
     * and two more line breaks.
     */
    public static String getLogHeader() {
        return ContactUtils.lineSeparator + ContactUtils.lineSeparator + ContactUtils.getAppVersion() + ContactUtils.lineSeparator + DateFormat.getDateTimeInstance().format(new Date()) + ContactUtils.lineSeparator + ContactUtils.lineSeparator;
    }

    /**
     * Applies a WidgetStyle to an in-app preview, taking each attribute from the style when its
     * change_ flag is set and from style.copy otherwise. style.type selects what applies. Type 0
     * sets everything, including a tinted icon, alpha, margins and gravity. Type 1 adds only alpha
     * and type 2 only margins. Padding and background apply to every type. applyRemoteViewStyle
     * performs the same steps for a widget.
     */
    public static void applyViewStyle(Context context, View view, View portrait, WidgetStyle style, int icon) {
        float scale = myApplication.density;
        // The icon is rendered by loadTintedBitmap at the style's width and height in dp and
        // tinted with its foreground color; only an ImageButton view receives it.
        if(style.type == 0 && view instanceof ImageButton) {
            int mWidth;
            if (style.change_width) {
                mWidth = style.width;
            } else {
                mWidth = style.copy.width;
            }
            int mHeight;
            if (style.change_height) {
                mHeight = style.height;
            } else {
                mHeight = style.copy.height;
            }
            int fColor;
            if (style.change_forecolor) {
                fColor = style.forecolor;
            } else {
                fColor = style.copy.forecolor;
            }
            ((ImageButton) view).setImageBitmap(loadTintedBitmap(context, icon, fColor, mWidth, mHeight));
        }
        // Types 0 and 1 require view to be an ImageView, because it is cast without a check;
        // setAlpha here takes values from 0 to 255.
        if(style.type == 0 || style.type == 1) {
            int alpha;
            if (style.change_alpha) {
                alpha = style.alpha;
            } else {
                alpha = style.copy.alpha;
            }
            ((ImageView) view).setAlpha(alpha);
        }
        // Margins are set as padding on portrait, the container around view, converted from dp
        // with rounding.
        if(style.type == 0 || style.type == 2) {
            int margin_left;
            int margin_top;
            int margin_right;
            int margin_bottom;
            if (style.change_margins) {
                margin_left = (int) ((style.margin_left) * scale + 0.5);
                margin_top = (int) ((style.margin_top) * scale + 0.5);
                margin_right = (int) ((style.margin_right) * scale + 0.5);
                margin_bottom = (int) ((style.margin_bottom) * scale + 0.5);
                portrait.setPadding(margin_left, margin_top, margin_right, margin_bottom);//все padding в dp
            } else {
                margin_left = (int) ((style.copy.margin_left) * scale + 0.5);
                margin_top = (int) ((style.copy.margin_top) * scale + 0.5);
                margin_right = (int) ((style.copy.margin_right) * scale + 0.5);
                margin_bottom = (int) ((style.copy.margin_bottom) * scale + 0.5);
                portrait.setPadding(margin_left, margin_top, margin_right, margin_bottom);//все padding в dp
            }
        }

        int padding_left;
        int padding_top;
        int padding_right;
        int padding_bottom;
        if (style.change_paddings) {
            padding_left = (int) ((style.padding_left) * scale + 0.5);
            padding_top = (int) ((style.padding_top) * scale + 0.5);
            padding_right = (int) ((style.padding_right) * scale + 0.5);
            padding_bottom = (int) ((style.padding_bottom) * scale + 0.5);
            view.setPadding(padding_left, padding_top, padding_right, padding_bottom);//все padding в dp
        } else {
            padding_left = (int) ((style.copy.padding_left) * scale + 0.5);
            padding_top = (int) ((style.copy.padding_top) * scale + 0.5);
            padding_right = (int) ((style.copy.padding_right) * scale + 0.5);
            padding_bottom = (int) ((style.copy.padding_bottom) * scale + 0.5);
            view.setPadding(padding_left, padding_top, padding_right, padding_bottom);
        }

        // Type 0 requires portrait to be a LinearLayout for the gravity call.
        if(style.type == 0) {
            int gravity;
            if (style.change_gravity) {
                gravity = style.gravity;
            } else {
                gravity = style.copy.gravity;
            }
            ((LinearLayout) portrait).setGravity(gravity);
        }

        int bgc;
        if (style.change_backgroundcolor) {
            bgc = style.backgroundcolor;
        } else {
            bgc = style.copy.backgroundcolor;
        }
        view.setBackgroundColor(bgc);
    }

    /**
     * Widget counterpart of applyViewStyle, with the same type rules and the same fallbacks to
     * style.copy; childId is the view, parentId its container, and everything goes through named
     * RemoteViews setter calls. For type 0 the tinted icon is always set, whatever class the child
     * view has.
     */
    public static void applyRemoteViewStyle(Context context, RemoteViews views, int childId, int parentId, WidgetStyle style, int icon) {
        float scale = myApplication.density;
        if(style.type == 0) {
            int mWidth;
            if (style.change_width) {
                mWidth = style.width;
            } else {
                mWidth = style.copy.width;
            }
            int mHeight;
            if (style.change_height) {
                mHeight = style.height;
            } else {
                mHeight = style.copy.height;
            }
            int fColor;
            if (style.change_forecolor) {
                fColor = style.forecolor;
            } else {
                fColor = style.copy.forecolor;
            }
            views.setImageViewBitmap(childId, loadTintedBitmap(context, icon, fColor, mWidth, mHeight));
        }
        if(style.type == 0 || style.type == 1) {
            int alpha;
            if (style.change_alpha) {
                alpha = style.alpha;
            } else {
                alpha = style.copy.alpha;
            }
            views.setInt(childId, "setAlpha", alpha);
        }
        if(style.type == 0 || style.type == 2) {
            int margin_left;
            int margin_top;
            int margin_right;
            int margin_bottom;
            if (style.change_margins) {
                margin_left = (int) ((style.margin_left) * scale + 0.5);
                margin_top = (int) ((style.margin_top) * scale + 0.5);
                margin_right = (int) ((style.margin_right) * scale + 0.5);
                margin_bottom = (int) ((style.margin_bottom) * scale + 0.5);
                views.setViewPadding(parentId, margin_left, margin_top, margin_right, margin_bottom);//все padding в dp
            } else {
                margin_left = (int) ((style.copy.margin_left) * scale + 0.5);
                margin_top = (int) ((style.copy.margin_top) * scale + 0.5);
                margin_right = (int) ((style.copy.margin_right) * scale + 0.5);
                margin_bottom = (int) ((style.copy.margin_bottom) * scale + 0.5);
                views.setViewPadding(parentId, margin_left, margin_top, margin_right, margin_bottom);//все padding в dp
            }
        }

        int padding_left;
        int padding_top;
        int padding_right;
        int padding_bottom;
        if (style.change_paddings) {
            padding_left = (int) ((style.padding_left) * scale + 0.5);
            padding_top = (int) ((style.padding_top) * scale + 0.5);
            padding_right = (int) ((style.padding_right) * scale + 0.5);
            padding_bottom = (int) ((style.padding_bottom) * scale + 0.5);
            views.setViewPadding(childId, padding_left, padding_top, padding_right, padding_bottom);//все padding в dp
        } else {
            padding_left = (int) ((style.copy.padding_left) * scale + 0.5);
            padding_top = (int) ((style.copy.padding_top) * scale + 0.5);
            padding_right = (int) ((style.copy.padding_right) * scale + 0.5);
            padding_bottom = (int) ((style.copy.padding_bottom) * scale + 0.5);
            views.setViewPadding(childId, padding_left, padding_top, padding_right, padding_bottom);//все padding в dp
        }

        if(style.type == 0) {
            int gravity;
            if (style.change_gravity) {
                gravity = style.gravity;
            } else {
                gravity = style.copy.gravity;
            }
            views.setInt(parentId, "setGravity", gravity);
        }

        int bgc;
        if (style.change_backgroundcolor) {
            bgc = style.backgroundcolor;
        } else {
            bgc = style.copy.backgroundcolor;
        }
        views.setInt(childId, "setBackgroundColor", bgc);
    }

    /**
     * Returns photosDir, initializing storage when it is empty. On that first call the value
     * returned is dataDir, as returned by initDataDir, although photosDir is set by then.
     */
    public static String getBackgroundOrDataDir() {
        if (TextUtils.isEmpty(photosDir)) {
            return initDataDir();
        }
        return photosDir;
    }

    public static String getPhotoExtension(String name) {
        return photoExtensions.get(name);
    }


    /**
     * Full path of the photo stored for phNum, built from the index; null when the name is not
     * indexed. The file itself is not checked.
     */
    public static String getPhotoPath(String phNum) {
        if(!photoExtensions.containsKey(phNum)) {
            return null;
        }
        String photoExt = photoExtensions.get(phNum);
        if(photoExt != null) {
            return photosDir + "/" + phNum + photoExt;
        }
        return null;
    }

    /**
     * Picks a word form from ids according to count. With the Russian locale flag, index 0 is for
     * counts ending in 1 except 11, index 1 for endings 2 to 4 outside the teens, and index 2 for
     * the rest: 1 and 21 give 0, 3 and 22 give 1, and 0, 11, 13 and 25 give 2. Otherwise, 1 gives
     * 0 and any other count gives 1. An index past the end of the array returns an empty string.
     */
    public static String getPluralForm(int count, String[] ids) {
        int index = 0;
        if (myApplication.isRussianLocale == 1) {
            // 1 статья
            // 2-4 статьи
            // 5-20 статей
            // 21 статья
            // 22-24 статьи
            // 25-30 статей
            int i = count % 10;
            if (i == 1 && count % 100 != 11) {
                index = 0;
            } else if (i < 2 || i > 4) {
                index = 2;
            } else {
                index = ((count % 100) >= 10 && (count % 100) < 20) ? 2 : 1;
            }
        } else {
            if(count != 1) index = 1;
        }
        if(index < ids.length) return ids[index];
        return "";
    }

    /**
     * Scales a bitmap to the largest size that fits the display while keeping its aspect ratio.
     * With aScale, an image that already fits is returned unchanged, so scaling only shrinks;
     * without it, a small image is enlarged too. Returns null if anything throws.
     */
    public static Bitmap fitBitmapToScreen(Context context, Bitmap bitmap, boolean aScale) {
        Bitmap bm = null;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            if (aScale && w <= width && h <= height) {
                return bitmap;
            }
            // Example on a 1080 by 2340 display: a 2000 by 1000 image has aspect 2, wider than the
            // display's 0.46, so the height becomes 1080 over 2, which is 540, giving 1080 by 540.
            float diff = (float) w / h;
            if (diff > (float) width / height) {
                height = (int) (width / diff);
            } else {
                width = (int) (height * diff);
            }
            bm = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
        }
        return bm;
    }

    public static String htmlToText(String text) {
        return Html.fromHtml(text).toString();
    }

    /**
     * Reads the platform status_bar_height dimension in pixels; returns 0 when the resource is
     * missing.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Writes a logcat entry unless muted. logByLevel receives false for both flags, so an unmuted
     * message is always written.
     */
    public static void logMessage(char level, boolean muted, final String tag, final String message) {
        if (muted) {
            return;
        }
        ContactUtils.logByLevel(level, false, muted, tag, message);
    }

    /**
     * Creates temp under the data directory once and caches its path; the getDataDir call may run
     * the full initDataDir first.
     */
    public static String getTempDir() {
        if (TextUtils.isEmpty(tempDir)) {
            File dir = new File(getDataDir(), "temp");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            tempDir = dir.getAbsolutePath();
        }
        return tempDir;
    }

    /**
     * Writes to logcat under the tag prefixed with AGC_, at the level named by the letter e, w, i,
     * d or v; any other letter writes nothing. Output is suppressed only when ignoreDebugMode is
     * false and ignoreManagerDebugMode is true.
     */
    public static void logByLevel(char level, boolean ignoreDebugMode, boolean ignoreManagerDebugMode, final String tag, final String message) {
        final String t = "AGC_" + tag;
        if (ignoreDebugMode) {
            if (level == 'e') {
                Log.e(t, message);
            } else if (level == 'w') {
                Log.w(t, message);
            } else if (level == 'i') {
                Log.i(t, message);
            } else if (level == 'd') {
                Log.d(t, message);
            } else if (level == 'v') {
                Log.v(t, message);
            }
        } else if (!ignoreManagerDebugMode) {
            if (level == 'e') {
                Log.e(t, message);
            } else if (level == 'w') {
                Log.w(t, message);
            } else if (level == 'i') {
                Log.i(t, message);
            } else if (level == 'd') {
                Log.d(t, message);
            } else if (level == 'v') {
                Log.v(t, message);
            }
        }
    }

    /**
     * Indexes one voice record file named phone, hyphen, rest: the phone part is everything before
     * the first hyphen, and the rest is stored under it. For example, 12345-call1.m4a adds
     * call1.m4a under 12345. A name that starts with a hyphen, has no hyphen, or has fewer than
     * five characters after it is skipped.
     */
    public static void parseVoiceRecord(String fileName) {
        int index = fileName.indexOf('-');
        if(index <= 0) return;
        String phone = fileName.substring(0, index);
        String record = fileName.substring(index + 1);
        if(record.length() < 5) return;
        List<String> records = voiceRecords.get(phone);
        if(records == null) {
            records = new ArrayList<>();
            voiceRecords.put(phone, records);
        }
        records.add(record);
    }

    /**
     * Measures how large text would be in the widget under style by laying it out in a throwaway
     * TextView. The shadow settings match the widget variants, applyTextStyle applies the rest,
     * and the view is measured with at most maxWidth and maxHeight minus the style's margins.
     * Returns the width and then the height in pixels.
     */
    public static int[] measureText(Context context, String text, ViewStyle style, int maxWidth, int maxHeight) {
        LinearLayout layout = new LinearLayout(context);
        TextView textView = new TextView(context);
        int shadowType;
        // The shadow type comes from shadow_radius only when change_shadow is set and the value is
        // 0, 1 or 2; anything else means 1, the same rule getTextViewIds uses to pick the widget
        // view. Type 1 gets radius 4 with offset 1, type 2 gets radius 3 with no offset, and type
        // 0 gets no shadow.
        if (!style.change_shadow || (shadowType = style.shadow_radius) < 0 || shadowType >= 3) {
            shadowType = 1;
        }
        float offset = 0.0F;
        if (shadowType == 0) {
            textView.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        } else {
            float radius;
            if (shadowType == 1) {
                radius = 4.0F;
                offset = 1.0F;
            } else {
                radius = 3.0F;
            }
            textView.setShadowLayer(radius, offset, offset, 0);
        }
        layout.addView(textView);
        applyTextStyle(context, layout, textView, text, style);
        textView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth - (style.change_margins ? style.margin_left + style.margin_right : 0),
                View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(maxHeight - (style.change_margins ? style.margin_top + style.margin_bottom : 0),
                View.MeasureSpec.AT_MOST));
        return new int[]{textView.getMeasuredWidth(), textView.getMeasuredHeight()};
    }

    /** MIUI's autostart manager, where the user lets the app start on its own. */
    public static Intent getMiuiAutostartIntent(Context context) {
        return new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
    }

    /** MIUI's battery saver settings of the app. */
    public static Intent getMiuiPowerIntent(Context context) {
        Intent intent = new Intent().setComponent(new ComponentName("com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager()));
        return intent;
    }

    /**
     * Opens the vendor autostart screen. force skips the availability check, and a failed start is
     * ignored. The power and permission variants below follow the same steps.
     */
    public static void openMiuiAutostart(Context context, boolean force) {
        if (context == null) {
            return;
        }
        Intent intent = getMiuiAutostartIntent(context);
        if (force || isIntentAvailable(context, intent)) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    public static void openMiuiPowerSettings(Context context, boolean force) {
        if (context == null) {
            return;
        }
        Intent intent = getMiuiPowerIntent(context);
        if (force || isIntentAvailable(context, intent)) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    public static void openMiuiPermissionSettings(Context context, boolean force) {
        if (context == null) {
            return;
        }
        Intent intent = getMiuiPermissionIntent(context);
        if (intent == null) {
            return;
        }
        if (force || isIntentAvailable(context, intent)) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Path of the .mp4 file for name, taken from the index only; null when the name is not
     * indexed.
     */
    public static String getVideoPath(String name) {
        if (!videoNames.contains(name)) {
            return null;
        }
        return photosDir + "/" + name + ".mp4";
    }

    /**
     * Lazy access to voiceDir through initDataDir, which sets it via loadVoiceRecords.
     */
    public static String getVoiceDir() {
        if (TextUtils.isEmpty(voiceDir)) {
            initDataDir();
        }
        return voiceDir;
    }

    /**
     * Resizes a bar view made by addBarView after the insets change, and makes it visible. Its
     * layout params must be FrameLayout params; when it has none, the view is only made visible.
     */
    public static void updateBarView(View view, boolean horizontal, int gravity, int height) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        if (horizontal) {
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
            layoutParams.gravity = gravity;
            // The negative bottom margin, equal to the bar height, pushes the view into the decor
            // view's bottom padding, except when content should run under the bar.
            if (!myApplication.defaultTheme.contentUnderNavigationBar) {
                layoutParams.bottomMargin = -height;
            }
        } else {
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = height;
            layoutParams.gravity = gravity;
            // Side bars sit outside the content area through a negative margin on their own side.
            // Both side margins were zeroed above, so a bar that moves from one side to the other
            // keeps no old margin.
            if (gravity == Gravity.LEFT) {
                layoutParams.leftMargin = -height;
            } else {
                layoutParams.rightMargin = -height;
            }
        }
    }

    /**
     * Returns all nine widget name view ids, with the one to show placed first. It is chosen by
     * shadow type, using the same rule as measureText, and by horizontal gravity: right picks a
     * right variant, center a centered one, and any other value a left one. Without change_gravity
     * the centered variant is used. The other eight ids follow in textViewIds order.
     */
    public static int[] getTextViewIds(ViewStyle style) {
        int index = 1;
        int horizontalGravity;
        if (style.change_gravity) {
            // Masking keeps only the horizontal bits, so Gravity.RIGHT combined with
            // CENTER_VERTICAL counts as RIGHT.
            horizontalGravity = style.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        } else {
            horizontalGravity = Gravity.CENTER_HORIZONTAL;
        }
        int shadowType;
        if (!style.change_shadow || (shadowType = style.shadow_radius) < 0 || shadowType >= 3) {
            shadowType = 1;
        }
        int[] ids = new int[9];
        int selectedId;
        if (shadowType == 1) {
            if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
                selectedId = R.id.appwidget_displayname_center_shadow;
            } else if (horizontalGravity == Gravity.RIGHT) {
                selectedId = R.id.appwidget_displayname_right_shadow;
            } else {
                selectedId = R.id.appwidget_displayname_left_shadow;
            }
        } else if (shadowType == 2) {
            if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
                selectedId = R.id.appwidget_displayname_center_stroke;
            } else if (horizontalGravity == Gravity.RIGHT) {
                selectedId = R.id.appwidget_displayname_right_stroke;
            } else {
                selectedId = R.id.appwidget_displayname_left_stroke;
            }
        } else if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
            selectedId = R.id.appwidget_displayname_center_noshadow;
        } else if (horizontalGravity == Gravity.RIGHT) {
            selectedId = R.id.appwidget_displayname_right_noshadow;
        } else {
            selectedId = R.id.appwidget_displayname_left_noshadow;
        }
        if (selectedId == -1) {
            selectedId = textViewIds[0];
        }
        // выбранный вид первым, остальные следом
        ids[0] = selectedId;
        // The selected id is always one of textViewIds, so exactly eight others fill positions 1
        // to 8.
        for (int k = 0; k < textViewIds.length; k++) {
            if (textViewIds[k] != selectedId) {
                ids[index] = textViewIds[k];
                index++;
            }
        }
        return ids;
    }

    /**
     * Shows the first id from getTextViewIds, hides the other eight in the activity and returns
     * the shown id; all nine views must exist in the layout.
     */
    public static int selectTextView(ViewStyle style, Activity activity) {
        int[] ids = getTextViewIds(style);
        activity.findViewById(ids[0]).setVisibility(View.VISIBLE);
        for (int i = 1; i < ids.length; i++) {
            activity.findViewById(ids[i]).setVisibility(View.GONE);
        }
        return ids[0];
    }

    /**
     * RemoteViews counterpart of selectTextView, recording the visibility changes for the widget
     * host.
     */
    public static int selectRemoteTextView(ViewStyle style, RemoteViews views) {
        int[] ids = getTextViewIds(style);
        views.setViewVisibility(ids[0], View.VISIBLE);
        for (int i = 1; i < ids.length; i++) {
            views.setViewVisibility(ids[i], View.GONE);
        }
        return ids[0];
    }

    /**
     * Luminance with weights 0.3, 0.59 and 0.11, keeping alpha. Each product is truncated before
     * the sum, so white gives 76 plus 150 plus 28, which is 254; the clamp holds the sum at 255 at
     * most.
     */
    public static int toGrayscale(int color) {
        int alpha = Color.alpha(color);
        int gray = (int) (Color.red(color) * 0.3F) + (int) (Color.green(color) * 0.59F) + (int) (Color.blue(color) * 0.11F);
        if (gray > 255) {
            gray = 255;
        }
        return Color.argb(alpha, gray, gray, gray);
    }

    /** The autostart manager of Huawei/Honor phones (EMUI), where the user allows an app to start on its own. */
    public static Intent getAutostartSettingsIntent() {
        return new Intent().setComponent(new android.content.ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
    }

    /**
     * Opens this app's system details page, first checking that some activity handles it unless
     * force is set; a failed start is ignored.
     */
    public static void openAppSettings(Context context, boolean force) {
        if (context == null) {
            return;
        }
        Intent intent = getAppSettingsIntent(context);
        if (intent == null) {
            return;
        }
        if (force || isIntentAvailable(context, intent)) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves or hides the navigation bar view in holder according to new insets, but only while the
     * navigation bar is transparent. A left inset wins over a right one, and right over bottom.
     * When all are zero, the view becomes invisible and keeps its space in the layout.
     */
    public static void updateNavigationBarView(ItemViewHolder holder, int left, int right, int bottom) {
        if (myApplication.defaultTheme.transparentNavigationBar) {
            if (left > 0) {
                updateBarView(holder.view, false, Gravity.LEFT, left);
            } else if (right > 0) {
                updateBarView(holder.view, false, Gravity.RIGHT, right);
            } else if (bottom > 0) {
                updateBarView(holder.view, true, Gravity.BOTTOM, bottom);
            } else {
                View view = holder.view;
                if (view != null && view.getVisibility() != View.INVISIBLE) {
                    holder.view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public static boolean hasNoNavigationBar(Context context) {
        return !hasNavigationBar(context);
    }

    /**
     * Opens an email composer with the recipients, subject, body and an optional attachment Uri.
     * The intent is started only if some activity resolves it, and true is returned only when it
     * was started.
     */
    public static boolean sendEmail(Activity activity, String[] recipients, String subject, String body, Uri attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
        }
        try {
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean hasVoiceRecords(String name) {
        return voiceRecords.containsKey(name);
    }

    /**
     * True when at least one activity matches the intent with MATCH_DEFAULT_ONLY; a null intent or
     * a failed query counts as unavailable.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent != null) {
            try {
                if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Adds a colored view for a system bar to group and returns it. A horizontal view spans the
     * full width with height size at gravity; a vertical view spans the full height with width
     * size.
     */
    public static View addBarView(Context context, ViewGroup group, boolean horizontal, int gravity, int size, boolean alternateColors) {
        // With clipToPadding off, children are drawn into the group's padding, which is where the
        // bar views sit once applyWindowPadding has padded the decor view.
        group.setClipToPadding(false);
        View view = new View(context);
        FrameLayout.LayoutParams params;
        if (horizontal) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, size);
            params.gravity = gravity;
            // Horizontal views get a negative bottom margin of their own size unless content runs
            // under the navigation bar; for a bottom bar this places the view inside the decor
            // view's bottom padding.
            if (!myApplication.defaultTheme.contentUnderNavigationBar) {
                params.bottomMargin = -size;
            }
        } else {
            params = new FrameLayout.LayoutParams(size, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = gravity;
        }
        view.setLayoutParams(params);
        // The default is translucent black. A TOP view takes the status bar color; any other view
        // takes the navigation bar color, but only when colorNavigationBarView is set.
        // alternateColors switches to the theme's alternate pair of colors.
        int color = 0x99000000;
        if (alternateColors) {
            if (gravity == Gravity.TOP) {
                color = myApplication.defaultTheme.alternateStatusBarViewColor;
            } else if (myApplication.defaultTheme.colorNavigationBarView) {
                color = myApplication.defaultTheme.alternateNavigationBarViewColor;
            }
        } else if (gravity == Gravity.TOP) {
            color = myApplication.defaultTheme.statusBarViewColor;
        } else if (myApplication.defaultTheme.colorNavigationBarView) {
            color = myApplication.defaultTheme.navigationBarViewColor;
        }
        view.setBackgroundColor(color);
        view.setVisibility(View.VISIBLE);
        group.addView(view);
        return view;
    }

    public static boolean hasPicture(String name) {
        return pictureExtensions.containsKey(name);
    }

    /**
     * Removes the contact's photo and video files, found through its display name, before deleting
     * its raw contacts, since the name can no longer be read once the contact is gone. The batch
     * goes to the contacts provider authority, and a failure is logged rather than thrown.
     */
    public static void deleteContact(ContentResolver resolver, long contactId) {
        deleteContactMedia(resolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String[] args = {String.valueOf(contactId)};
        operations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection("contact_id=?", args).build());
        try {
            resolver.applyBatch("com.android.contacts", operations);
        } catch (Exception e) {
            logMessage('e', false, "Delete contact", e.toString());
        }
    }

    public static void deleteContacts(ContentResolver resolver, String contactIds) {
        if (TextUtils.isEmpty(contactIds)) {
            return;
        }
        // Media files are removed for each id first, while the contacts still exist; entries that
        // do not parse as numbers are skipped in this step.
        for (String id : contactIds.split(",")) {
            if (!TextUtils.isEmpty(id)) {
                try {
                    long contactId = Long.valueOf(id.trim());
                    deleteContactMedia(resolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
                } catch (Exception e) {
                }
            }
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection("contact_id IN (" + contactIds + ")", null).build());
        try {
            resolver.applyBatch("com.android.contacts", operations);
        } catch (Exception e) {
            logMessage('e', false, "Delete contacts", e.toString());
        }
    }

    /**
     * Deletes the indexed picture file for name from the data directory. The index entry is
     * removed even when its extension is null or the delete throws.
     */
    public static void deletePictureFile(String name) {
        if (!pictureExtensions.containsKey(name)) {
            return;
        }
        String extension = pictureExtensions.get(name);
        if (extension != null) {
            try {
                new File(dataDir + "/" + name + extension).delete();
            } catch (Exception e) {
                ErrorLogger.logException(e, new StringBuilder("deleteDataFilesPictureFile "), 'e', false, "Utils");
            }
        }
        pictureExtensions.remove(name);
    }

    /**
     * When MainActivity.checkNavigationBar is off, navigation bar padding always applies;
     * otherwise it applies only if hasNavigationBar finds a bar.
     */
    public static boolean shouldApplyNavPadding(Context context) {
        if (!MainActivity.checkNavigationBar) {
            return true;
        }
        return hasNavigationBar(context);
    }

    /**
     * Looks up the contact's display_name and deletes the photo and video indexed under the file
     * name that NameUtils builds from it. A null resolver, no row or an empty name does nothing,
     * and the cursor is closed in every case.
     */
    public static void deleteContactMedia(ContentResolver resolver, Uri uri) {
        if (resolver == null) {
            return;
        }
        String displayName = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{"display_name"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!TextUtils.isEmpty(displayName)) {
            String name = NameUtils.toFileName(displayName);
            deletePhotoFile(name);
            deleteVideoFile(name);
        }
    }

    public static boolean hasPhoto(String name) {
        return photoExtensions.containsKey(name);
    }

    /**
     * Deletes the indexed photo for name from the Photos&Videos folder and drops its index entry,
     * whether or not the file was there.
     */
    public static void deletePhotoFile(String name) {
        if (!photoExtensions.containsKey(name)) {
            return;
        }
        String extension = photoExtensions.get(name);
        if (extension != null) {
            try {
                new File(photosDir + "/" + name + extension).delete();
            } catch (Exception e) {
                ErrorLogger.logException(e, new StringBuilder("deletePhotosAndVideosOfContactsFile "), 'e', false, "Utils");
            }
        }
        photoExtensions.remove(name);
    }

    /**
     * A link is internal when it starts with the http prefix on linkHost and linkPort, the setlink
     * scheme on linkHost, or a fixed http host. Only these links are decoded by decodeLinkUri and
     * sent to the companion app.
     */
    public static boolean isInternalLink(String url) {
        return url.startsWith(httpScheme + "://" + linkHost + ":" + linkPort + "/") || url.startsWith(setlinkScheme + "://" + linkHost + "/")
                || url.startsWith("http://set.com/");
    }

    /**
     * Deletes the video for name and removes it from videoNames, whether or not the file was
     * there.
     */
    public static void deleteVideoFile(String name) {
        if (!videoNames.contains(name)) {
            return;
        }
        try {
            new File(photosDir + "/" + name + ".mp4").delete();
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("deleteVideosOfContactsFile "), 'e', false, "Utils");
        }
        videoNames.remove(name);
    }

    /**
     * Returns whether any accessibility service is enabled.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean enabled = manager.isEnabled();
        manager.isTouchExplorationEnabled();
        return enabled;
    }

    /**
     * Converts a drawable to a bitmap. A BitmapDrawable hands back its own bitmap. Other drawables
     * are drawn onto a new bitmap of width and height in dp, or of their intrinsic size when those
     * are not positive. Returns null for a null drawable or for a size of zero or less, which
     * covers color drawables that have no intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        float scale = myApplication.density;
        int bmWidth = width > 0 ? (int) (width * scale + 0.5) : (drawable == null ? 0 : drawable.getIntrinsicWidth());
        int bmHeight = height > 0 ? (int) (height * scale + 0.5) : (drawable == null ? 0 : drawable.getIntrinsicHeight());
        if (bmWidth <= 0 || bmHeight <= 0) {
            return null;
        }
        // RGB_565 has no alpha channel, so transparent parts of the drawable become opaque in the
        // result.
        Bitmap bitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.RGB_565);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public static boolean isTransparentStatusBar() {
        if (!myApplication.defaultTheme.transparentStatusBar) {
            return false;
        }
        return true;
    }

    /**
     * Copies the indexed photo for name to a content Uri through FileUtils. Nothing happens when
     * the name is not indexed or the file is missing, and errors are ignored.
     */
    public static void exportPhotoToUri(Context context, String name, Uri uri) {
        if (!photoExtensions.containsKey(name)) {
            return;
        }
        String extension = photoExtensions.get(name);
        if (extension != null) {
            try {
                File file = new File(photosDir, name + extension);
                if (file.exists()) {
                    FileUtils.copyFileToUri(context, file, uri);
                }
            } catch (Exception e) {
            }
        }
    }

    public static boolean hasVideo(String name) {
        return videoNames.contains(name);
    }

    /**
     * Copies the indexed photo for name to targetPath; missing entries, missing files and errors
     * are ignored.
     */
    public static void copyPhotoToPath(String name, String targetPath) {
        if (!photoExtensions.containsKey(name)) {
            return;
        }
        String extension = photoExtensions.get(name);
        if (extension != null) {
            try {
                File file = new File(photosDir, name + extension);
                File targetFile = new File(targetPath);
                if (file.exists()) {
                    FileUtils.copyFile(file, targetFile);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Video counterpart of exportPhotoToUri, always using the .mp4 file.
     */
    public static void exportVideoToUri(Context context, String name, Uri uri) {
        if (!videoNames.contains(name)) {
            return;
        }
        try {
            File file = new File(photosDir, name + ".mp4");
            if (file.exists()) {
                FileUtils.copyFileToUri(context, file, uri);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Video counterpart of copyPhotoToPath, always using the .mp4 file.
     */
    public static void copyVideoToPath(String name, String targetPath) {
        if (!videoNames.contains(name)) {
            return;
        }
        try {
            File file = new File(photosDir, name + ".mp4");
            File targetFile = new File(targetPath);
            if (file.exists()) {
                FileUtils.copyFile(file, targetFile);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the exception text both to logcat under AGC_ plus tag and to the debug log file
     * through writeDebugLog.
     */
    public static void logError(String tag, Exception e) {
        Log.e("AGC_" + tag, e.toString());
        writeDebugLog(tag, e.toString());
    }

    /**
     * Finds the platform action bar container in the decor view through its android id name;
     * returns null when the id is not defined or no such view is present.
     */
    public static View getActionBarContainer(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int identifier = activity.getResources().getIdentifier("action_bar_container", "id", "android");
        if (identifier == 0) {
            return null;
        }
        return decorView.findViewById(identifier);
    }

    /**
     * Chooses the vendor startup-manager activity by platform version: one class name from Android
     * P on, another before it.
     */
    public static Intent getHuaweiStartupIntent() {
        return new Intent()
                .setComponent(new ComponentName("com.huawei.systemmanager",
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
                                : "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));
    }

}
