/*
 * Plays, pauses and resumes voice recordings from a list when an item is tapped, with one
 * MediaPlayer and one MediaController shared through static fields of VcardShare. The tapped row's
 * tag holds the record. Its selected flag marks the playing item, and playingName holds the file
 * key of a paused track, which decides between resuming the existing player and replacing it. A
 * new player is built for the record's file in the voice directory, and its controller is moved
 * into the nearest FrameLayout around the list. Completion, cancellation or an error tear
 * everything down again.
 */
package app.files;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Toast;

import app.settings.ContactUtils;
import ru.lanlaren.acontactnextdonateedition.R;

public class TrackClickListener implements AdapterView.OnItemClickListener {
    public final VcardShare.RecordAdapter adapter;
    public final Context context;
    public final ListView listView;
    /**
     * Used to show the controller after the prepared callback has returned.
     */
    public final Handler handler;

    public TrackClickListener(VcardShare.RecordAdapter adapter, Context context, ListView listView, Handler handler) {
        super();
        this.adapter = adapter;
        this.context = context;
        this.listView = listView;
        this.handler = handler;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view's tag must hold a VoiceRecord; selected is true for the record the user
        // last started.
        final VcardShare.VoiceRecord record = (VcardShare.VoiceRecord) view.getTag();
        // Tapping the playing record pauses it and stores its key in playingName, so a later tap
        // on the same row resumes from the same position instead of restarting.
        if (record.selected) {
            if (VcardShare.mediaPlayer != null) {
                VcardShare.mediaPlayer.pause();
                VcardShare.playingName = record.getFileKey();
                if(VcardShare.mediaController != null) {
                    VcardShare.mediaController.hide();
                    VcardShare.mediaController.setVisibility(View.INVISIBLE);
                }
            }
            record.selected = false;
        } else {
            if (VcardShare.mediaPlayer != null) {
                // If the tapped record is the paused track it resumes in place. Otherwise the old
                // player is stopped, reset, released and nulled, in that order, so the block below
                // builds a new one.
                if (record.getFileKey().equals(VcardShare.playingName)) {
                    if (!VcardShare.mediaPlayer.isPlaying()) {
                        VcardShare.mediaPlayer.start();
                        record.selected = true;
                        if (VcardShare.mediaController != null) {
                            VcardShare.mediaController.setVisibility(View.VISIBLE);
                            VcardShare.mediaController.show(0);
                        }
                    }
                } else {
                    VcardShare.stopPlayback();
                    VcardShare.mediaPlayer.reset();
                    VcardShare.mediaPlayer.release();
                    VcardShare.mediaPlayer = null;
                    VcardShare.playingName = null;
                }
            }
            if (VcardShare.mediaPlayer == null) { // no mediaplayer exists -> create and start
                // Every row's selection is cleared first, so only the new record can end up
                // highlighted.
                for (int i = 0; i < adapter.getCount(); i ++) {
                    VcardShare.VoiceRecord r = (VcardShare.VoiceRecord) adapter.getItem(i);
                    r.selected = false;
                }
                try {
                    VcardShare.mediaPlayer = new MediaPlayer();
                    // The file path is the voice directory joined with the record's key; a missing
                    // or unreadable file throws and lands in the catch below.
                    VcardShare.mediaPlayer.setDataSource(ContactUtils.getVoiceDir() + "/" + record.getFileKey());

                    VcardShare.mediaController = new MediaController(context);
                    // Each control method reads the static player at call time and checks it for
                    // null, because the player can be released while this controller still exists.
                    // Buffering and the audio session are both reported as 0.
                    VcardShare.mediaController.setMediaPlayer(new MediaController.MediaPlayerControl() {
                        @Override
                        public void start() {
                            if (VcardShare.mediaPlayer == null) return;
                            VcardShare.mediaPlayer.start();
                            record.selected = true;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void pause() {
                            if (VcardShare.mediaPlayer == null) return;
                            VcardShare.mediaPlayer.pause();
                            VcardShare.playingName = record.getFileKey();
                            record.selected = false;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public int getDuration() {
                            if (VcardShare.mediaPlayer == null) return 0;
                            return VcardShare.mediaPlayer.getDuration();
                        }

                        @Override
                        public int getCurrentPosition() {
                            if (VcardShare.mediaPlayer == null) return 0;
                            return VcardShare.mediaPlayer.getCurrentPosition();
                        }

                        @Override
                        public void seekTo(int pos) {
                            if (VcardShare.mediaPlayer == null) return;
                            VcardShare.mediaPlayer.seekTo(pos);
                        }

                        @Override
                        public boolean isPlaying() {
                            if (VcardShare.mediaPlayer == null) return false;
                            return VcardShare.mediaPlayer.isPlaying();
                        }

                        @Override
                        public int getBufferPercentage() {
                            return 0;
                        }

                        @Override
                        public boolean canPause() {
                            return VcardShare.mediaPlayer != null;
                        }

                        @Override
                        public boolean canSeekBackward() {
                            return VcardShare.mediaPlayer != null;
                        }

                        @Override
                        public boolean canSeekForward() {
                            return VcardShare.mediaPlayer != null;
                        }

                        @Override
                        public int getAudioSessionId() {
                            return 0;
                        }
                    });

                    // prepare() runs synchronously and throws on unreadable media, which the catch
                    // below handles.
                    VcardShare.mediaPlayer.prepare();
                    VcardShare.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // At the end of a track the player is torn down completely and the row
                            // deselected, so the next tap creates a fresh player rather than
                            // resuming.
                            if (VcardShare.mediaPlayer != null) {
                                VcardShare.stopPlayback();
                                VcardShare.mediaPlayer.reset();
                                VcardShare.mediaPlayer.release();
                                VcardShare.mediaPlayer = null;
                                VcardShare.playingName = null;
                                record.selected = false;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                    VcardShare.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            VcardShare.mediaPlayer.start();

                            VcardShare.mediaController.setAnchorView(listView);

                            // Walks up the list's ancestors to the first FrameLayout; the
                            // controller is detached from its current parent and added there at
                            // full width and wrapped height.
                            ViewParent parent = listView.getParent();
                            while (parent != null && !(parent instanceof FrameLayout)) {
                                parent = parent.getParent();
                            }
                            if (parent != null) {
                                ((ViewGroup) VcardShare.mediaController.getParent()).removeView(VcardShare.mediaController);
                                VcardShare.container = (FrameLayout) parent;
                                VcardShare.container.addView(VcardShare.mediaController, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                            } else {
                                // With no FrameLayout ancestor the controller is dropped, and
                                // every later use of the field checks for null.
                                VcardShare.mediaController = null;
                                VcardShare.container = null;
                            }
                            if (VcardShare.mediaController != null) {
                                // Showing is posted to the handler rather than done inline. The
                                // runnable checks the field again because the controller may be
                                // cleared before it runs, and show(0) keeps it visible until it is
                                // hidden.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (VcardShare.mediaController != null) {
                                            VcardShare.mediaController.setEnabled(true);
                                            VcardShare.mediaController.show(0);
                                        }
                                    }
                                });
                            }

                            record.selected = true;
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // Setup failed, so any partly built player and controller are undone, letting
                    // the next tap start from a clean state, and the failure is reported.
                    if (VcardShare.mediaPlayer != null) {
                        VcardShare.stopPlayback();
                        VcardShare.mediaPlayer.reset();
                        VcardShare.mediaPlayer.release();
                        VcardShare.mediaPlayer = null;
                        VcardShare.playingName = null;
                        VcardShare.mediaController = null;
                        record.selected = false;
                    }
                    Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Every path ends by redrawing the list so the row highlights match the selected flags.
        adapter.notifyDataSetChanged();
    }
}
