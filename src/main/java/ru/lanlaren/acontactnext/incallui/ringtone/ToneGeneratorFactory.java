package ru.lanlaren.acontactnext.incallui.ringtone;

import android.media.ToneGenerator;

/**
 * Factory for {@link ToneGenerator}s, so the tone player can be given another source of tones.
 */
public class ToneGeneratorFactory {

    /**
     * Creates a new {@link ToneGenerator} to use while in a call.
     *
     * @param stream the stream through which to play tones.
     * @param volume the volume at which to play tones.
     * @return a new ToneGenerator.
     */
    public ToneGenerator newInCallToneGenerator(int stream, int volume) {
        return new ToneGenerator(stream, volume);
    }
}
