// Stand-in for com.naman14.androidlame.AndroidLame (the LAME MP3 encoder, a native library not
// served by Maven Central). It hands the coding to jump3r, a pure-Java LAME (de.sciss:jump3r):
// encode() gives it the scaled 16-bit samples, flush() the last frames, so a recording is a real MP3.
package com.naman14.androidlame;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class AndroidLame {

    private static final int[] CHANNEL_MODES = {LameEncoder.CHANNEL_MODE_STEREO, LameEncoder.CHANNEL_MODE_JOINT_STEREO,
            LameEncoder.CHANNEL_MODE_MONO, LameEncoder.CHANNEL_MODE_AUTO};

    private final float scale;
    private final int channels;
    private final LameEncoder encoder;

    public AndroidLame() {
        this(new LameBuilder());
    }

    public AndroidLame(LameBuilder builder) {
        scale = builder.scaleInput;
        channels = builder.outChannel;
        AudioFormat source = new AudioFormat(builder.inSampleRate, 16, channels, true, false);
        encoder = new LameEncoder(source, builder.outBitrate, CHANNEL_MODES[builder.mode.ordinal()], builder.quality,
                builder.vbrMode != LameBuilder.VbrMode.VBR_OFF);
        if (builder.outSampleRate > 0 && builder.outSampleRate != builder.inSampleRate) {
            encoder.setFormat(source, new AudioFormat(builder.outSampleRate, 16, channels, true, false));
        }
    }

    /** Returns the number of bytes written to mp3buf. */
    public int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[2 * channels * samples];
        for (int i = 0, j = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++, j += 2) {
                int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round((c == 0 ? bufferLeft : bufferRight)[i] * scale)));
                pcm[j] = (byte) s;
                pcm[j + 1] = (byte) (s >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public void close() {
        encoder.close();
    }
}
