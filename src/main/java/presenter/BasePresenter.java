/*
 * Starts the camera or gallery for a contact photo and hands the result to its callbacks: a
 * picked or taken photo goes to onPhotoSelected, a cancelled one to onPhotoCancelled.
 */
package presenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.FileNotFoundException;

import imageloader.ImageLoader;

public abstract class BasePresenter {
    public static final int REQUEST_CODE_CAMERA = 1001;
    public static final int REQUEST_CODE_GALLERY = 1002;

    public final Context context;
    public final View view;
    public final int photoMode;
    public final boolean isDirectory;
    public final ImageLoader imageLoader;

    public BasePresenter(Context context, View view, int photoMode, boolean isDirectory, ImageLoader imageLoader) {
        this.context = context;
        this.view = view;
        this.photoMode = photoMode;
        this.isDirectory = isDirectory;
        this.imageLoader = imageLoader;
    }

    public abstract BasePresenterCallbacks getCallbacks();

    /** Starts the intent for a result; uri is where the camera writes its photo, or null. */
    public abstract void launchPhotoIntent(Intent intent, int requestCode, Uri uri);

    /** Returns false for a request code this presenter did not start. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CAMERA && requestCode != REQUEST_CODE_GALLERY)
            return false;
        BasePresenterCallbacks callbacks = getCallbacks();
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onPhotoCancelled();
            return true;
        }
        Uri uri = requestCode == REQUEST_CODE_GALLERY && data != null && data.getData() != null
                ? data.getData() : callbacks.getPhotoUri();
        try {
            callbacks.onPhotoSelected(uri);
        } catch (FileNotFoundException exc) {
            Log.e("BasePresenter", "Photo not found: " + uri);
            callbacks.onPhotoCancelled();
        }
        return true;
    }

    public abstract class BasePresenterCallbacks {
        public abstract void onPhotoCleared();

        public abstract Uri getPhotoUri();

        public abstract void onPhotoSelected(Uri uri) throws FileNotFoundException;

        public abstract void onPhotoCancelled();

        public void openGallery() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            launchPhotoIntent(intent, REQUEST_CODE_GALLERY, null);
        }

        public void openCamera() {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            launchPhotoIntent(intent, REQUEST_CODE_CAMERA, uri);
        }
    }
}
