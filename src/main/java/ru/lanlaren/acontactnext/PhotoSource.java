/*
 * Loads contact photos into views in the background and keeps decoded bitmaps in a memory cache.
 * loadPhotoInto records in viewStates what each view was last bound to. A cached bitmap is applied
 * at once; otherwise a placeholder is shown and a PhotoLoadTask is queued on a five-thread pool.
 * That task decodes and caches the photo, then posts a PhotoApplier to the handler, and each step
 * drops the result if the view was rebound in the meantime. CacheUpdateTask rescans all contacts
 * and re-decodes photos whose bytes changed, using CRC32 checksums that persist in contcrc2.dat
 * and are also updated by decodePhoto.
 */
package ru.lanlaren.acontactnext;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.settings.BitmapCache;
import app.settings.ContactUtils;
import app.files.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.CRC32;

import ru.lanlaren.acontactnextdonateedition.R;

public class PhotoSource {

    public Context context;
    /**
     * Display density factor set by loadSettings; every dp size in scaleBitmapToDrawable is
     * multiplied by it.
     */
    public float density;
    public ExecutorService executor;
    public BitmapCache memoryCache = new BitmapCache();
    /**
     * Handler() binds to the looper of the thread that constructs this object, so PhotoSource must
     * be built on the UI thread for PhotoApplier to touch views there.
     */
    public Handler handler = new Handler();
    /**
     * Only the latest CacheUpdateTask is tracked; cancelPendingCheck interrupts it before a new
     * one is submitted.
     */
    public Future pendingTask = null;
    /**
     * Shared drawable for the 24 size with a 4 border, built on first need and reused for every
     * contact without a photo at that size.
     */
    public Drawable defaultDrawable;
    /**
     * Passed to openContactPhotoInputStream to prefer the full-size photo over the thumbnail.
     */
    public boolean highResolution;
    public File cacheDir;
    /**
     * Contact id mapped to the CRC32 of the photo bytes last seen; read at construction, written
     * by saveChecksums, and updated by both the rescan and single loads.
     */
    public Map<Long, Long> checksums = Collections.synchronizedMap(new HashMap<Long, Long>());
    /**
     * Weak keys let discarded views be collected without explicit removal. The map is synchronized
     * because the UI thread writes it while pool threads read it in isStale.
     */
    public Map<View, ViewState> viewStates = Collections.synchronizedMap(new WeakHashMap<View, ViewState>());
    /**
     * Custom placeholder decoded from contact_list_picture.png in the data directory; when it is
     * null, the ic_contact_list_picture resource is used instead.
     */
    public Bitmap placeholderBitmap = null;

    /**
     * View kinds decide how applyPhoto attaches the drawable; THUMBNAIL is the only kind used when
     * no size is given.
     */
    private static final int THUMBNAIL = 0;
    private static final int IMAGEVIEW = 1;
    private static final int BUTTON = 2;
    private static final int IMAGEBUTTON = 3;
    private static final int THREAD_COUNT = 5;
    
    // Request data last bound to a view; used to drop results that arrive for a reused view.
    public static final class ViewState {

        public long contactId;
        public long dataX;
        public long dataY;
        public long dataZ;
        public int dataW;

        public ViewState(long contactId, long dataX, long dataY, long dataZ, int dataW) {
            this.contactId = contactId;
            this.dataX = dataX;
            this.dataY = dataY;
            this.dataZ = dataZ;
            this.dataW = dataW;
        }
    }    

    public PhotoSource(Context context, int width) {
        super();
        this.context = context;
        // Settings load first because they set highResolution, density and the placeholder bitmap
        // that later loads rely on.
        loadSettings();
        executor = Executors.newFixedThreadPool(THREAD_COUNT);
        cacheDir = new File(ContactUtils.getDataDir());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // imagescrc.dat is deleted whenever it exists; only contcrc2.dat is read back.
        File checksumFile = new File(cacheDir, "imagescrc.dat");
        if (checksumFile.exists()) {
            checksumFile.delete();
        }
        try {
            // Entry count followed by (contact id, photo CRC32) pairs
            checksums = Collections.synchronizedMap(new HashMap<Long, Long>());
            checksumFile = new File(cacheDir, "contcrc2.dat");
            try (FileInputStream fis = new FileInputStream(checksumFile)) {
                ObjectInputStream ois = new ObjectInputStream(fis);
                int count = ois.readInt();
                for (int i = 0; i < count; i++) {
                    long key = ois.readLong();
                    long val = ois.readLong();
                    checksums.put(key, val);
                }
                // A missing or truncated file ends in the empty catch, keeping whatever entries were
                // read before the failure, or none if the file is absent.
                ois.close();
                fis.close();
            }
        } catch (Exception e) {
        }
    }

    public void loadPhoto(Long contactId, View view) {
        // Size 0 takes the RoundedQuickContactBadge path, so view must be that type.
        loadPhotoInto(contactId, view, 0, 0, null, -1);
    }

    public void loadSettings() {
        boolean correctHiRes;
        SharedPreferences prefs = null;
        if (context != null) {
            try {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            } catch (Exception e) {
            }
        }
        // Both flags default to true when preferences cannot be obtained.
        highResolution = (prefs != null) ? prefs.getBoolean("high_resolution_photos", true) : true;
        correctHiRes = (prefs != null) ? prefs.getBoolean("correct_high_resolution_photos", true) : true;
        // Runs only once because the correct flag is cleared at once. If high resolution is on and
        // total memory is at most 500 MiB (524288000 bytes), high resolution is switched off and
        // saved; a device reporting 1 GiB keeps it on.
        if (correctHiRes) {
            PreferenceHelper.putBoolean(context, "correct_high_resolution_photos", false);
            if (highResolution) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                if (memoryInfo.totalMem <= 500L * 1024L * 1024L) {
                    highResolution = false;
                    PreferenceHelper.putBoolean(context, "high_resolution_photos", false);
                }
            }
        }
        density = context.getResources().getDisplayMetrics().density;
        
        File holdDraw = new File(ContactUtils.getDataDir() + "/contact_list_picture.png");
        if (holdDraw.exists()) {
            placeholderBitmap = BitmapFactory.decodeFile(holdDraw.getAbsolutePath());
        }
    }

    /**
     * Cancels with interruption, then polls every 50 ms until the future reports done, so the
     * caller blocks until then. An interrupt during the sleep is swallowed and polling goes on.
     */
    public final void cancelPendingCheck() {
        Future task = pendingTask;
        if (task != null && !task.isDone() && !task.isCancelled()) {
            task.cancel(true);
            while (!task.isDone()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Any running rescan is stopped first, so at most one CacheUpdateTask is pending.
     */
    public void startCacheUpdate() {
        cancelPendingCheck();
        pendingTask = executor.submit(new CacheUpdateTask());
    }

    public void loadPhotoInto(Long contactId, View view, float contactSize, float borderSize, Drawable[] placeholders, int placeholderKey) {
        int viewType = -1;
        long callLogCallId = -1;
        long callLogDate = -1;
        long callLogDuration = -1;
        int callLogCount = -1;
        // With a positive size, the view kind comes from the class tests in this order and the
        // first match wins; an unmatched view makes the method return without doing anything. With
        // size zero or below, the view must be a RoundedQuickContactBadge, and a CallLogViewHolder
        // tag adds the call id, date, duration and group size to the request.
        if (contactSize > 0) {
            if (RoundedQuickContactBadge.class.isInstance(view)) {
                viewType = THUMBNAIL;
            } else if (ImageView.class.isInstance(view)) {
                viewType = IMAGEVIEW;
            } else if (Button.class.isInstance(view)) {
                viewType = BUTTON;
            } else if (ImageButton.class.isInstance(view)) {
                viewType = IMAGEBUTTON;
            }
        } else {
            viewType = THUMBNAIL;
            Object tagData = ((RoundedQuickContactBadge) view).getTag();
            if (tagData != null && MainActivity.CallLogViewHolder.class.isInstance(tagData)) {
                MainActivity.CallLogViewHolder viewHolder = (MainActivity.CallLogViewHolder) tagData;
                callLogCallId = viewHolder.callId;
                callLogDate = viewHolder.dateMillis;
                callLogDuration = viewHolder.durationSeconds;
                callLogCount = viewHolder.groupSize;
            }
        }
        if (viewType == -1) {
            return;
        }
        // Recorded before any lookup, so a newer call on the same view makes every earlier pending
        // load for it stale.
        viewStates.put(view, new ViewState(contactId, callLogCallId, callLogDate, callLogDuration, callLogCount));
        Bitmap bitmap = memoryCache.get(contactId);
        if (bitmap != null) {
            // A memory hit is applied synchronously with stored true, letting applyPhoto reuse or
            // fill the caller's placeholder slot.
            applyPhoto(view, bitmap, viewType, contactSize, borderSize, placeholders, placeholderKey, true);
        } else {
            // Contact id 0 never queues a load; the view only gets the placeholder below.
            if (contactId != 0L) {
                PhotoRequest request = new PhotoRequest(contactId, view, viewType, contactSize, borderSize, placeholders, placeholderKey, callLogCallId, callLogDate, callLogDuration, callLogCount);
                executor.submit(new PhotoLoadTask(request));
            }
            // The placeholder goes on immediately with stored false, so the caller's cached
            // drawable slot is neither used nor filled by it.
            applyPhoto(view, null, viewType, contactSize, borderSize, placeholders, placeholderKey, false);
        }
    }

    /**
     * Snapshot of one queued load. Its contact id and call log values are compared with viewStates
     * to tell whether the view was rebound.
     */
    public class PhotoRequest {

        public Long contactId;
        public View view;
        public int type;
        public float size;
        public float borderWidth;
        public Drawable[] placeholders;
        public int placeholderIndex;
        public long dataX;
        public long dataY;
        public long dataZ;
        public int dataW;


        public PhotoRequest(Long contactId, View view, int type, float size, float border, Drawable[] placeholders, int placeholderIndex, long dataX, long dataY, long dataZ, int dataW) {
            this.contactId = contactId;
            this.view = view;
            this.type = type;
            this.size = size;
            this.borderWidth = border;
            this.placeholders = placeholders;
            this.placeholderIndex = placeholderIndex;
            this.dataX = dataX;
            this.dataY = dataY;
            this.dataZ = dataZ;            
            this.dataW = dataW;
        }
    }

    // Re-reads all contact photos, refreshing cached bitmaps whose photo changed or is not cached yet
    public class CacheUpdateTask implements Runnable {

        public Object lock = new Object();
        public volatile boolean cancelled = false;

        public CacheUpdateTask() {
            super();
        }

        public void run() {
            Log.w("ImageLoader", "Start photo cache check and update");
            final String[] CONTACT_PRJ = {
                ContactsContract.Contacts._ID
            };
            List<String> contIds = new ArrayList<String>();
            ContentResolver cr = context.getContentResolver();
            // Only the _ID column is queried. Non-null ids are collected before any photo is read,
            // so the cursor is closed before the slow per-contact work.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PRJ, null, null, null);
            cur.getCount();
            if (cur.moveToFirst()) {
                do {
                    if (!cur.isNull(0)) {
                        contIds.add(cur.getString(0));
                    }
                } while (cur.moveToNext());
            }
            cur.close();
            for (String id : contIds.toArray(new String[0])) {
                // The interrupt sent by cancelPendingCheck ends the loop here, between contacts,
                // and marks the run cancelled.
                if (Thread.currentThread().isInterrupted()) {
                    cancelled = true;
                    break;
                }
                try {
                    Long contactId = Long.valueOf(id);
                    byte[] photobytes = readContactPhoto(contactId);
                    // Contacts without a photo stream are skipped and keep any bitmap already
                    // cached.
                    if (photobytes == null) {
                        continue;
                    }
                    CRC32 crc = new CRC32();
                    crc.update(photobytes);
                    long checksum = crc.getValue();
                    boolean update = false;
                    // A photo is re-decoded when its checksum is new or different, and also when
                    // the checksum matches but the memory cache has no bitmap. For example, a
                    // photo unchanged since the last saved run but not yet cached is still
                    // decoded.
                    if (!checksums.containsKey(contactId) || checksums.get(contactId).longValue() != checksum) {
                        checksums.put(contactId, checksum);
                        update = true;
                    }
                    update = update || !memoryCache.bitmaps.containsKey(contactId);
                    if (update) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(photobytes, 0, photobytes.length, null);
                        if (bitmap != null) {
                            memoryCache.put(contactId, bitmap);
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
            // Checksums are written only after a full pass; a cancelled run keeps its updates in
            // memory but leaves the file as it was.
            if (!cancelled) {
                saveChecksums();
                Log.w("ImageLoader", "End photo cache check and update: " + String.valueOf(contIds.size()));
            } else {
                Log.w("ImageLoader", "Canceled");
            }
        }
    }

    /**
     * Writes the entry count, then each key and value as longs, which is the layout the
     * constructor reads back; any I/O failure is ignored.
     */
    public final void saveChecksums() {
        try {
            File checksumsFile = new File(cacheDir, "contcrc2.dat");
            synchronized (checksums) {
                try (FileOutputStream fos = new FileOutputStream(checksumsFile)) {
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeInt(checksums.entrySet().size());
                    for (Map.Entry<Long, Long> entry : checksums.entrySet()) {
                        oos.writeLong(entry.getKey());
                        oos.writeLong(entry.getValue());
                    }
                    oos.flush();
                    oos.close();
                    fos.close();
                }
            }
        } catch (Exception e) {
        }
    }

    public class PhotoLoadTask implements Runnable {

        public Object lock = new Object();
        public PhotoRequest request;

        public PhotoLoadTask(PhotoRequest request) {
            super();
            this.request = request;
        }

        public void run() {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            try {
                // Checked before decoding to skip the work for a view that was already rebound,
                // and again after decoding, since the view may be rebound meanwhile.
                if (isStale(request)) {
                    return;
                }
                Bitmap bitmp = decodePhoto(request.contactId);
                // The bitmap is cached even when the request turns stale, so the next request for
                // this contact hits memory.
                memoryCache.put(request.contactId, bitmp);
                if (isStale(request)) {
                    return;
                }
                PhotoApplier operation = new PhotoApplier(bitmp, request);
                // Views are touched only on the handler's thread. PhotoApplier checks staleness a
                // third time there, because the view may change before the post runs.
                handler.post(operation);
            } catch (Throwable th) {
                // Any failure, including decode errors, only prints a stack trace, and the view
                // keeps its placeholder.
                th.printStackTrace();
            }
        }
    }

    /**
     * A request is stale when its view has no recorded state, or the recorded contact id or call
     * log values differ, meaning a newer loadPhotoInto call has claimed the view.
     */
    public boolean isStale(PhotoRequest request) {
        ViewState state = viewStates.get(request.view);
        if (state == null) {
            return true;
        }
        return state.contactId != request.contactId.longValue()
            || state.dataZ != request.dataZ
            || state.dataY != request.dataY
            || state.dataX != request.dataX
            || state.dataW != request.dataW;
    }

    public class PhotoApplier implements Runnable {

        public Bitmap bitmap;
        public PhotoRequest request;

        public PhotoApplier(Bitmap bitmap, PhotoRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        public void run() {
            if (isStale(request)) {
                return;
            }
            applyPhoto(request.view, bitmap, request.type, request.size, request.borderWidth, request.placeholders, request.placeholderIndex, true);
        }
    }

    /**
     * Reads the photo bytes and records their checksum, saving all checksums when it is new or
     * changed, then decodes. Returns null when there is no photo or the bytes do not decode.
     */
    public Bitmap decodePhoto(Long contactId) {
        byte[] photobytes = readContactPhoto(contactId);
        Bitmap bitmp = null;
        if (photobytes != null) {
            CRC32 crc = new CRC32();
            crc.update(photobytes);
            long checksum = crc.getValue();
            boolean update = false;
            update = update || !checksums.containsKey(contactId);
            // The || short-circuits, so get is reached only when the key is present.
            update = update || (checksums.get(contactId).longValue() != checksum);
            if (update) {
                checksums.put(contactId, checksum);
                saveChecksums();
            }
            bitmp = BitmapFactory.decodeByteArray(photobytes, 0, photobytes.length, null);
        }
        return bitmp;
    }

    /**
     * Id 0 and contacts without a photo give null. Bytes are copied in 4096-byte chunks, and a
     * read error ends the copy, returning what was read so far.
     */
    public byte[] readContactPhoto(long contactId) {
        if (contactId == 0) {
            return null;
        }
        byte[] result = null;
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(this.context.getContentResolver(), uri, highResolution);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (photoDataStream != null) {
            try {
                int count = 0;
                byte[] buff = new byte[4096];
                while ((count = photoDataStream.read(buff, 0, 4096)) != -1) {
                    buf.write(buff, 0, count);
                }
                buf.flush();
            } catch (Exception e) {
            } finally {
                try {
                    photoDataStream.close();
                } catch (Exception e) {
                }
            }
            result = buf.toByteArray();
        }
        return result;
    }

    /**
     * With a positive size, a scaled drawable is built and attached according to the view kind.
     * Otherwise the view must be a RoundedQuickContactBadge, and it gets the raw bitmap or
     * placeholder without scaling.
     */
    public void applyPhoto(View view, Bitmap bitmap, int type, float size, float borderWidth, Drawable[] placeholders, int placeholderIndex, boolean stored) {
        Drawable drawable;
        if (size > 0) {
            // When stored is true and placeholders is given, placeholderIndex must be a valid
            // index; a filled slot is reused without rescaling.
            if (stored && placeholders != null && placeholders[placeholderIndex] != null) {
                drawable = placeholders[placeholderIndex];
            } else {
                if (bitmap == null) {
                    // Only exactly 24 and 4 share defaultDrawable; any other size scales the
                    // placeholder again on every call.
                    if (size == 24.0f && borderWidth == 4.0f) {
                        if (defaultDrawable == null) {
                            if (placeholderBitmap == null) {
                                defaultDrawable = scaleBitmapToDrawable(((BitmapDrawable) context.getDrawable(R.drawable.ic_contact_list_picture)).getBitmap(), true, size, borderWidth);
                            } else {
                                defaultDrawable = scaleBitmapToDrawable(placeholderBitmap, true, size, borderWidth);
                            }
                        }
                        drawable = defaultDrawable;
                    } else {
                        if (placeholderBitmap == null) {
                            bitmap = ((BitmapDrawable) context.getDrawable(R.drawable.ic_contact_list_picture)).getBitmap();
                        } else {
                            bitmap = placeholderBitmap;
                        }
                        drawable = scaleBitmapToDrawable(bitmap, true, size, borderWidth);
                    }
                } else {
                    drawable = scaleBitmapToDrawable(bitmap, true, size, borderWidth);
                }
            }
            if (drawable != null) {
                if (type == THUMBNAIL) {
                    ((RoundedQuickContactBadge) view).setImageDrawable(drawable);
                } else if (type == IMAGEVIEW) {
                    ((ImageView) view).setImageDrawable(drawable);
                } else if (type == BUTTON) {
                    ((Button) view).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                } else if (type == IMAGEBUTTON) {
                    ((ImageButton) view).setImageDrawable(drawable);
                }
            }
            // An empty slot is filled with the drawable just built, so later stored calls with
            // this key reuse it.
            if (stored && placeholders != null && placeholders[placeholderIndex] == null) {
                placeholders[placeholderIndex] = drawable;
            }
        } else {
            if (bitmap == null) {
                if (placeholderBitmap == null) {
                    ((RoundedQuickContactBadge) view).setImageResource(R.drawable.ic_contact_list_picture);
                } else {
                    ((RoundedQuickContactBadge) view).setImageBitmap(placeholderBitmap);
                }
            } else {
                ((RoundedQuickContactBadge) view).setImageBitmap(bitmap);
            }
        }
    }

    public final Drawable scaleBitmapToDrawable(Bitmap bitmap, boolean cutAlpha, float size, float border) {
        Drawable drawable = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int newWidth, newHeight;
            // With cutAlpha false, the height is always fitted to size; otherwise the longer side
            // is fitted. With density 2 and size 24, a 100x200 photo becomes 24x48 and a 200x100
            // photo becomes 48x24.
            if (!cutAlpha) {
                newWidth = (int) (width * density * size / height);
                newHeight = (int) (density * size);
            } else if (width < height) {
                newWidth = (int) (width * density * size / height);
                newHeight = (int) (density * size);
            } else {
                newHeight = (int) (height * density * size / width);
                newWidth = (int) (density * size);
            }
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            resizedBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            Resources resources = context.getResources();
            if (border > 0) {
                // Pad to a square with a transparent border around the scaled photo
                int deltaX = 0;
                int deltaY = 0;
                // Example: a 24x48 bitmap with border 4 at density 2 starts with a delta of 16 on
                // both axes. deltaX then grows by 48 minus 24 to 40, giving a 64x64 result with
                // the photo drawn at (20, 8).
                deltaX = deltaY = (int) (border * density) * 2;
                if (resizedBitmap.getWidth() == resizedBitmap.getHeight()) {
                } else if (resizedBitmap.getWidth() > resizedBitmap.getHeight()) {
                    deltaY = resizedBitmap.getWidth() - resizedBitmap.getHeight() + deltaY;
                } else {
                    deltaX = resizedBitmap.getHeight() - resizedBitmap.getWidth() + deltaX;
                }
                Bitmap bmpWithBorder = Bitmap.createBitmap(resizedBitmap.getWidth() + deltaX, resizedBitmap.getHeight() + deltaY, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmpWithBorder);
                canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
                canvas.drawBitmap(resizedBitmap, deltaX / 2, deltaY / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
                resizedBitmap = bmpWithBorder;
            }
            drawable = new BitmapDrawable(resources, resizedBitmap);
        }
        return drawable;
    }
}
