/*
 * The photo actions a photo menu hands to its host: take a new photo or pick one.
 */
package photo;

public class PhotoEditorHandler {
    public interface PhotoActionListener {
        void onTakePhotoChosen();

        void onPickPhotoChosen();
    }
}
