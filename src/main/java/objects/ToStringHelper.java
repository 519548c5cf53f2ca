package objects;

/**
 * Builds "Name{key=value, ...}" texts for toString methods.
 */
public final class ToStringHelper {

    private ToStringHelper() {
    }

    public static String simpleNameOf(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static final class Builder {
        private final StringBuilder sb = new StringBuilder();
        private boolean first = true;

        public Builder(String name, String prefix) {
            if (prefix != null) {
                sb.append(prefix);
            }
            sb.append(name).append('{');
        }

        public Builder add(String key, Object value) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(key).append('=').append(value);
            return this;
        }

        public Builder addBoolean(String key, boolean value) {
            return add(key, String.valueOf(value));
        }

        public Builder addInt(String key, int value) {
            return add(key, String.valueOf(value));
        }

        @Override
        public String toString() {
            return sb.toString() + '}';
        }
    }
}
