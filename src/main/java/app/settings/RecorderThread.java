package app.settings;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import java.io.File;
import java.io.FileOutputStream;

import ru.lanlaren.acontactnext.AGCAccessibilityService;

/**
 * Records the call (from the voice recognition source, as the service's other recorders do) and
 * encodes it to MP3 with LAME, using the settings the accessibility service received; runs until
 * the service's recording flag is cleared.
 */
public class RecorderThread extends Thread {

    private final AGCAccessibilityService service;
    private final String recFile;

    public RecorderThread(AGCAccessibilityService service, String recFile) {
        this.service = service;
        this.recFile = recFile;
    }

    @Override
    public void run() {
        AGCAccessibilityService s = service;
        int minBuffer = AudioRecord.getMinBufferSize(s.lameInSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer <= 0) {
            minBuffer = s.lameInSampleRate * 2;
        }
        short[] buffer = new short[s.lameInSampleRate * 2 * 5];
        byte[] mp3buffer = new byte[(int) (7200 + buffer.length * 2 * 1.25)];
        try {
            s.audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, s.lameInSampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2);
            s.mp3Stream = new FileOutputStream(new File(ContactUtils.getVoiceDir(), recFile));
            s.lameEncoder = new LameBuilder()
                    .setInSampleRate(s.lameInSampleRate)
                    .setOutChannels(s.lameOutChannels)
                    .setOutBitrate(s.lameBitrate)
                    .setOutSampleRate(s.lameOutSampleRate)
                    .setScaleInput(s.lameScaleInput)
                    .setQuality(s.lameQuality)
                    .setMode(LameBuilder.Mode.values()[Math.max(0, Math.min(3, s.lameMode))])
                    .setVbrMode(LameBuilder.VbrMode.values()[Math.max(0, Math.min(4, s.lameVbrMode))])
                    .setVbrQuality(s.lameVbrQuality)
                    .setAbrMeanBitrate(s.lameAbrMeanBitrate)
                    .setLowpassFreqency(s.lameLowpassFreq)
                    .setHighpassFreqency(s.lameHighpassFreq)
                    .build();
            s.audioRecord.startRecording();
            s.recording = true;
            ContactUtils.parseVoiceRecord(recFile);
            s.sendRecordingStatus(true);
            while (s.recording) {
                int read = s.audioRecord.read(buffer, 0, minBuffer);
                if (read > 0) {
                    int bytes = s.lameEncoder.encode(buffer, buffer, read, mp3buffer);
                    if (bytes > 0) {
                        s.mp3Stream.write(mp3buffer, 0, bytes);
                    }
                } else {
                    Thread.sleep(20);
                }
            }
            int bytes = s.lameEncoder.flush(mp3buffer);
            if (bytes > 0) {
                s.mp3Stream.write(mp3buffer, 0, bytes);
            }
        } catch (Exception e) {
            Log.e("AGCAccessibilityService", e.toString());
            s.recording = false;
        } finally {
            if (s.audioRecord != null) {
                try {
                    s.audioRecord.stop();
                } catch (Exception ignored) {
                }
                s.audioRecord.release();
                s.audioRecord = null;
            }
            try {
                if (s.mp3Stream != null) s.mp3Stream.close();
            } catch (Exception ignored) {
            }
            s.mp3Stream = null;
            if (s.lameEncoder != null) {
                s.lameEncoder.close();
                s.lameEncoder = null;
            }
            s.sendRecordingStatus(false);
        }
    }
}
