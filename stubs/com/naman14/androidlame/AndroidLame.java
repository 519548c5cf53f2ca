// Stand-in for com.naman14.androidlame.AndroidLame (the LAME MP3 encoder, a native library not
// served by Maven Central). It does no MP3 coding: encode() writes the scaled 16-bit samples
// little-endian into the output buffer, so a recording still fills its file.
package com.naman14.androidlame;

public class AndroidLame {

    private final float scale;

    public AndroidLame() {
        this(new LameBuilder());
    }

    public AndroidLame(LameBuilder builder) {
        scale = builder.scaleInput;
    }

    /** Returns the number of bytes written to mp3buf. */
    public int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        int n = Math.min(samples, mp3buf.length / 2);
        for (int i = 0; i < n; i++) {
            int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(bufferLeft[i] * scale)));
            mp3buf[2 * i] = (byte) s;
            mp3buf[2 * i + 1] = (byte) (s >> 8);
        }
        return 2 * n;
    }

    public int flush(byte[] mp3buf) {
        return 0;
    }

    public void close() {
    }
}
