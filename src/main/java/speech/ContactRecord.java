package speech;

/** Receives what the voice recogniser hears. */
public interface ContactRecord {
    void onResult(String hypothesis);

    void onPartialResult(String hypothesis);

    void onError(Exception exception);

    void onTimeout();
}
