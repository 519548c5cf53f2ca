// Stand-in for com.naman14.androidlame.LameBuilder (the AndroidLame MP3 encoder library, not served
// by Maven Central): collects the encoder settings the app's recorder passes; AndroidLame hands
// rates, channels, bitrate, quality, mode and VBR on to jump3r.
package com.naman14.androidlame;

public class LameBuilder {

    public enum Mode { STEREO, JSTEREO, MONO, DEFAULT }

    public enum VbrMode { VBR_OFF, VBR_RH, VBR_MTRH, VBR_ABR, VBR_DEFAUT }

    int inSampleRate = 44100;
    int outChannel = 2;
    int outSampleRate;
    int outBitrate = 128;
    float scaleInput = 1f;
    int quality = 5;
    Mode mode = Mode.DEFAULT;
    VbrMode vbrMode = VbrMode.VBR_OFF;

    public LameBuilder setInSampleRate(int rate) { inSampleRate = rate; return this; }

    public LameBuilder setOutSampleRate(int rate) { outSampleRate = rate; return this; }

    public LameBuilder setOutBitrate(int bitrate) { outBitrate = bitrate; return this; }

    public LameBuilder setOutChannels(int channels) { outChannel = channels; return this; }

    public LameBuilder setQuality(int quality) { this.quality = quality; return this; }

    public LameBuilder setScaleInput(float scale) { scaleInput = scale; return this; }

    public LameBuilder setMode(Mode mode) { this.mode = mode; return this; }

    public LameBuilder setVbrMode(VbrMode mode) { vbrMode = mode; return this; }

    public LameBuilder setVbrQuality(int quality) { return this; }

    public LameBuilder setAbrMeanBitrate(int bitrate) { return this; }

    public LameBuilder setLowpassFreqency(int freq) { return this; }

    public LameBuilder setHighpassFreqency(int freq) { return this; }

    public AndroidLame build() { return new AndroidLame(this); }
}
