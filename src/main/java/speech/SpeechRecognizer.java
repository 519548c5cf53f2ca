package speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Collection;
import java.util.HashSet;

import org.kaldi.Model;

import app.callback.ContactRecord;

/**
 * Records the microphone for voice search while its RecognizerThread runs and tells the
 * listeners of read errors. The decoding itself belongs to the Kaldi model (not served), so no
 * text is produced here.
 */
public class SpeechRecognizer {
    public static final int SAMPLE_RATE = 16000;

    public final Model model;
    public final AudioRecord recorder;
    public final int bufferSize;
    public final Collection<ContactRecord> listeners = new HashSet<>();
    public RecognizerThread recognizerThread;

    public SpeechRecognizer(Model model) {
        this.model = model;
        this.bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5 * 2);
        this.recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 4);
    }

    public boolean stopRecognition() {
        RecognizerThread thread = recognizerThread;
        if (thread == null) {
            return false;
        }
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recognizerThread = null;
        return true;
    }

    public class RecognizerThread extends Thread {
        @Override
        public void run() {
            short[] buffer = new short[bufferSize];
            try {
                recorder.startRecording();
                while (!interrupted()) {
                    int read = recorder.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        throw new IllegalStateException("Error reading voice audio buffer: " + read);
                    }
                }
            } catch (Exception e) {
                synchronized (listeners) {
                    for (ContactRecord listener : listeners) {
                        listener.onError(e);
                    }
                }
            } finally {
                try {
                    recorder.stop();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
