/*
 * Static helpers with no shared state that serve unrelated callers: a permission check that
 * combines the runtime permission with its app op, relative date and object identity formatting,
 * lookup of a URI's display name with a fallback to its path, file-name cleanup, animator
 * grouping, SQL placeholder building and appending text to a file. getNameWithoutSuffix builds on
 * getDisplayName, and formatRelativeDate relies on isSameDay. The other methods stand alone and
 * act only on their arguments and the given Context.
 */
package app.callfilter.web;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.ListPopupWindow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import compat.ApiCheck;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Miscellaneous static helpers.
 */
public class CommonUtils {
    /**
     * Checks a permission for this process and, if it maps to an app op, the op as well.
     * Returns 0 when granted, -1 when denied and -2 when the app op is not allowed.
     */
    public static int checkOpPermission(Context context, String permission) {
        // The check uses this process's own pid and uid, so it answers for the calling app and not
        // for another package.
        final int pid = Process.myPid();
        final int uid = Process.myUid();
        String packageName = context.getPackageName();
        int permissionCheckResult = context.checkPermission(permission, pid, uid);
        // A plain denial ends the check early with -1, so no app op is noted for a permission the
        // app does not hold.
        if (permissionCheckResult == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        // permissionToOp returns null for permissions that have no app op; those are decided by
        // the permission check alone and fall through to granted.
        String op = AppOpsManager.permissionToOp(permission);
        if (op != null) {
            if (packageName == null) { // Fall back to the first package of this uid
                String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
                // If the uid has no packages there is nothing to note the op against, so the
                // result is denied.
                if (packageNames == null || packageNames.length <= 0) {
                    return PackageManager.PERMISSION_DENIED;
                }
                packageName = packageNames[0];
            }
            AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
            // noteProxyOpNoThrow reports the op mode instead of throwing, so any mode other than
            // allowed maps to the distinct -2 result rather than -1.
            int opMode = appOpsManager.noteProxyOpNoThrow(op, packageName);
            if (opMode != AppOpsManager.MODE_ALLOWED) {
                return -2;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Formats a timestamp relative to now: a short time for today, a localized word for yesterday
     * or tomorrow, otherwise the date without its year. For example, 14:30 today gives a short
     * time string, while a date a week ago gives only day and month.
     */
    public static String formatRelativeDate(long millis, Context context) {
        String result;
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(millis);
        if (isSameDay(date, today)) {
            result = DateFormat.getTimeInstance(DateFormat.SHORT).format(date.getTime());
        } else {
            // today is changed in place: back one day to test yesterday, then forward two from
            // there to test tomorrow, so the +2 depends on the earlier -1.
            today.add(Calendar.DAY_OF_YEAR, -1);
            if (isSameDay(date, today)) {
                result = context.getString(R.string.yesterday);
            } else {
                today.add(Calendar.DAY_OF_YEAR, 2);
                if (isSameDay(date, today)) {
                    result = context.getString(R.string.tomorrow);
                } else {
                    // Dates further away, past or future, show day and month only, so the same
                    // date in different years looks identical.
                    result = DateUtils.formatDateTime(context, date.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
                }
            }
        }

        return result;
    }

    /**
     * Returns true if the two Calendars are on the same day of the year (ignoring time-of-day).
     */
    public static boolean isSameDay(Calendar first, Calendar second) {
        // Comparing YEAR together with DAY_OF_YEAR keeps the same calendar day of two different
        // years apart.
        return ((first.get(Calendar.YEAR) == second.get(Calendar.YEAR))
                && (first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)));
    }

    /**
     * Appends a short class name, an opening brace and the identity hash in hex, such as
     * "Foo{1a2b3c", or just "null" for a null object; no closing brace is appended here.
     */
    public static void appendObjectIdentity(Object object, StringBuilder out) {
        String objectName;

        if (object == null) {
            objectName = "null";
        } else {
            objectName = object.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the name falls back to the part of
            // the binary name after the last dot, such as "Outer$1".
            if (objectName.length() <= 0) {
                objectName = object.getClass().getName();
                int lastDot = objectName.lastIndexOf('.');
                if (lastDot > 0) {
                    objectName = objectName.substring(lastDot + 1);
                }
            }
            out.append(objectName);
            out.append('{');
            // objectName is reused so the single append below writes either "null" or the hex
            // identity hash.
            objectName = Integer.toHexString(System.identityHashCode(object));
        }
        out.append(objectName);
    }

    /** Dismisses the popup if it is showing; returns true if it was dismissed. */
    public static boolean dismissPopup(ListPopupWindow window) {
        // A null window counts as not showing, so the method returns false instead of throwing.
        if (window != null && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return false;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        // Math.hypot avoids overflow from squaring large differences; (0,0) to (3,4) gives 5.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** Falls back to the backtick-quoted column name if the plain one is not found. */
    public static int getColumnIndexQuoted(Cursor cursor, String columnName) {
        // A negative index means the plain name was not found; the quoted retry throws
        // IllegalArgumentException if that is missing too.
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return columnIndex;
        }
        return cursor.getColumnIndexOrThrow("`" + columnName + "`");
    }

    /** Gets the display name for the given URI. */
    public static String getDisplayName(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        } else if (ApiCheck.isActive()) {
            return uri.getPath();
        }
        String displayName = null;
        // The query passes no projection, selection or sort order, and only the first row's
        // display name is read.
        Cursor cursor = context.getContentResolver().query(
                uri, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(
                        cursor.getColumnIndex(
                                OpenableColumns.DISPLAY_NAME));
            }
        } finally {
            // The cursor is closed in finally so it is released even if reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty or missing display name falls back to the URI path, which may itself be null.
        if (TextUtils.isEmpty(displayName)) {
            displayName = uri.getPath();
        }
        return displayName;
    }

    /** Gets the display name for the given URI, without the suffix given */
    public static String getNameWithoutSuffix(
            Context context,
            Uri uri,
            String suffix) {
        // The display name may be a full path, so any directory part is removed before the suffix.
        String filePath = getDisplayName(context, uri);
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        int slash = filePath.lastIndexOf('/');
        if (slash >= 0) {
            filePath = filePath.substring(slash + 1);
        }
        // Only one trailing occurrence is removed: with suffix ".txt", "notes.txt.txt" becomes
        // "notes.txt".
        if (filePath.endsWith(suffix)) {
            filePath = filePath.substring(0, filePath.length() - suffix.length());
        }
        return filePath;
    }

    /** Returns the boxed class for a primitive class, otherwise the class itself. */
    public static final <T> Class<T> toJavaObjectClass(kotlin.reflect.KClass<T> $this$javaObjectType) {
        // Rejects a null receiver with the Kotlin null check before the cast.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$javaObjectType, "$this$javaObjectType");
        // The KClass is cast to a class-based container to reach its Java Class; a KClass of
        // another kind would throw ClassCastException here.
        Class cls = ((kotlin.jvm.internal.ClassBasedDeclarationContainer) $this$javaObjectType).getJClass();
        // Non-primitive classes, including already boxed ones, are returned unchanged.
        if (!cls.isPrimitive()) {
            return cls;
        }
        // Primitive names map to their wrappers, such as int to Integer and void to Void; the
        // default branch leaves the class as it is.
        switch (cls.getName()) {
            case "double":
                cls = Double.class;
                break;
            case "int":
                cls = Integer.class;
                break;
            case "byte":
                cls = Byte.class;
                break;
            case "char":
                cls = Character.class;
                break;
            case "long":
                cls = Long.class;
                break;
            case "void":
                cls = Void.class;
                break;
            case "boolean":
                cls = Boolean.class;
                break;
            case "float":
                cls = Float.class;
                break;
            case "short":
                cls = Short.class;
                break;
            default:
                break;
        }
        return cls;
    }

    /**
     * Linearly interpolate between A and B based on t.
     * t = 0 -> A, t = 1 -> B
     */
    public static float lerp(float A, float B, float t) {
        // Values of t outside 0 to 1 extrapolate: lerp(10, 20, 1.5) gives 25.
        return A * (1 - t) + B * t;
    }

    /**
     * Returns null for null or empty input; otherwise the result can still be empty, as "..."
     * loses every character to the removal below.
     */
    public static String sanitizeFileName(String fileName, int maxLength) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // Remove characters not allowed in file names, plus dots and brackets
        fileName = fileName.replaceAll("[\\\\/:*?\"<>|.\\[\\]]", "").trim();
        // Truncation happens after trimming, so a cut can leave a trailing space: with maxLength
        // 3, "ab cd" becomes "ab ".
        if (fileName.length() > maxLength) {
            fileName = fileName.substring(0, maxLength);
        }

        return fileName;
    }

    /**
     * Plays the animators together, preceded by an empty animator lasting as long as the
     * longest delay plus duration among them.
     */
    public static void playAnimatorsTogether(AnimatorSet animatorSet, List<Animator> animators) {
        long longestDuration = 0;
        for (int i = 0, count = animators.size(); i < count; i++) {
            Animator animator = animators.get(i);
            // delay is the time at which this animator ends; a 100 ms start delay plus a 300 ms
            // duration gives 400.
            long delay = animator.getStartDelay() + animator.getDuration();
            longestDuration = Math.max(longestDuration, delay);
        }
        // An animator from 0 to 0 changes no value but keeps the set running until the last of the
        // other animators has ended.
        ValueAnimator delayAnimator = ValueAnimator.ofInt(0, 0);
        delayAnimator.setDuration(longestDuration);
        // The caller's list is changed in place: the delay animator is inserted at index 0, so the
        // list must be mutable and grows by one on each call.
        animators.add(0, delayAnimator);
        animatorSet.playTogether(animators);
    }

    /**
     * Makes a comma-separated placeholder string suitable for use in an "in" clause. The number of
     * placeholders will be equal to the count passed in.
     */
    public static String makePlaceholders(int count) {
        // Zero or negative counts throw IllegalArgumentException, since "()" is not a valid IN
        // list.
        androidx.core.util.Preconditions.checkArgument(count > 0);
        // The first placeholder is written with the opening parenthesis, so the loop adds one
        // fewer; count 3 gives "(?,?,?)".
        StringBuilder sb = new StringBuilder("(?");
        for (int i = 1; i < count; i++) {
            sb.append(",?");
        }
        sb.append(")");
        return sb.toString();
    }

    public static void writeToFile(String path, String string, boolean deleteIfExists) {
        try {
            File file = new File(path);
            // Missing parent directories are created before the file itself.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // With deleteIfExists the old file is removed so the write starts from empty;
            // otherwise the text is added after the existing content.
            if (deleteIfExists && file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // The writer opens in append mode, so repeated calls without deleteIfExists accumulate
            // text.
            try (FileWriter fileWritter = new FileWriter(file, true);
                 BufferedWriter bufferWritter = new BufferedWriter(fileWritter)) {
                bufferWritter.write(string);
                bufferWritter.flush();
                bufferWritter.close();
                fileWritter.close();
            }
        } catch (Exception e) {
        }
    }
}
