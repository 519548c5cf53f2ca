package app.format.pretty;

import java.util.Locale;

/**
 * An interface representing objects that are localizable with a specific {@link Locale}.
 */
public interface LocaleAware<TYPE> {
    /**
     * Localize this instance with the given {@link Locale}
     */
    abstract TYPE localize(Locale locale);
}
