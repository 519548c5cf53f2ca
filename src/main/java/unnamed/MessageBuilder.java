package unnamed;

/**
 * Starts a log message.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    public static StringBuilder of(String s) {
        return new StringBuilder(s);
    }
}
