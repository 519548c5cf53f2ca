package theme;

/**
 * Holds the colors the in-call screen is drawn with.
 */
public class ThemeHolder {

    public static class ThemeColors {
        public final int mPrimaryColor;
        public final int mSecondaryColor;

        public ThemeColors(int primaryColor, int secondaryColor) {
            mPrimaryColor = primaryColor;
            mSecondaryColor = secondaryColor;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ThemeColors)) {
                return false;
            }
            ThemeColors other = (ThemeColors) o;
            return mPrimaryColor == other.mPrimaryColor && mSecondaryColor == other.mSecondaryColor;
        }

        @Override
        public int hashCode() {
            return 31 * mPrimaryColor + mSecondaryColor;
        }
    }
}
