/*
 * When a dialog is cancelled, stops, resets and releases the shared voice-record player kept in
 * VcardShare and clears the remembered track key, so the next tap builds a fresh player.
 */
package app.files;

import android.content.DialogInterface;

public class PlayerCancelListener implements DialogInterface.OnCancelListener {
    public PlayerCancelListener() {
        super();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (VcardShare.mediaPlayer == null) {
            return;
        }
        VcardShare.stopPlayback();
        VcardShare.mediaPlayer.reset();
        VcardShare.mediaPlayer.release();
        VcardShare.mediaPlayer = null;
        VcardShare.playingName = null;
    }
}
