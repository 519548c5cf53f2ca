package unnamed;

/**
 * Keeps personal data (names, numbers) out of the log: unless verbose logging is on, a value is
 * replaced by a hash of it.
 */
public final class CallLogDeleteListener {

    private CallLogDeleteListener() {
    }

    public static String sanitize(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        if (android.util.Log.isLoggable("AGC_InCall", android.util.Log.VERBOSE)) {
            return value;
        }
        return "[" + Integer.toHexString(value.hashCode()) + "]";
    }
}
