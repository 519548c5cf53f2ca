package f1;

/**
 * Builds "label: value" listings.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /** Appends the value, the separator and the label of the next field. */
    public static StringBuilder appendField(StringBuilder sb, String value, char separator, String nextLabel) {
        return sb.append(value).append(separator).append(nextLabel);
    }
}
