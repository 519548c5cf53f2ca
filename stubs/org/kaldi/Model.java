package org.kaldi;

/**
 * Stand-in for the Kaldi speech model of the voice recogniser (its native library is not served).
 * DBService builds one only after the native library loaded from the downloaded model folder,
 * so here it only keeps the folder it was given.
 */
public class Model {
    public final String path;

    public Model(String path) {
        this.path = path;
    }
}
