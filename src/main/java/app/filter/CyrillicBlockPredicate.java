/*
 * Stateless predicate, shared through INSTANCE, that takes a Character.UnicodeBlock and returns
 * true only for the basic CYRILLIC block, so CYRILLIC_SUPPLEMENTARY gives false.
 */
package app.filter;

import java.util.function.Predicate;
import java.util.regex.Pattern;

public final class CyrillicBlockPredicate implements Predicate {

    public static final CyrillicBlockPredicate INSTANCE = new CyrillicBlockPredicate();

    @Override
    public final boolean test(Object obj) {
        // Any argument that is not a UnicodeBlock throws ClassCastException here.
        final Character.UnicodeBlock block = (Character.UnicodeBlock) obj;
        Pattern pattern = ProfanityFilter.PROFANITY_PATTERN;
        return block.equals(Character.UnicodeBlock.CYRILLIC);
    }

}
