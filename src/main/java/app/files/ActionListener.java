package app.files;

/** Told when a dialog or a background task is done with the user's action; gets back the data it was given. */
public interface ActionListener {
    void onAction(Object data);
}
