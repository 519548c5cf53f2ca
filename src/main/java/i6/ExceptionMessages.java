package i6;

/**
 * Texts for logged exceptions.
 */
public final class ExceptionMessages {

    private ExceptionMessages() {
    }

    /** The message prefix followed by the exception. */
    public static String format(Throwable e, StringBuilder message) {
        return message.append(e).toString();
    }
}
