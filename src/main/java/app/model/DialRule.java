/*
 * Models one XML-serializable dial rule that rewrites a dialed number. The mask decides which
 * numbers match and the rule gives the replacement. applyRule first calls prepare, which sorts the
 * rule into one of four kinds: match-all, star code, feature code, or pattern. A pattern-kind mask
 * is compiled into a regex, and if that fails the mask is compared as plain text instead. The
 * result of prepare is kept until dirty is set again. applyRule returns an empty string whenever
 * the number does not match.
 */
package app.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import app.callfilter.web.PhoneNumberUtils2;

@Root
public class DialRule
{
    @Element
    public long _DIALRULES_COLUMN_ID;

    @Element
    public int _DIALRULES_COLUMN_SETID;

    @Element
    public int _DIALRULES_COLUMN_ZONEID;

    @Element
    public int _DIALRULES_COLUMN_PRIORITY;

    @Element
    public String _DIALRULES_COLUMN_MASK;

    @Element
    public String _DIALRULES_COLUMN_RULE;

    @Element
    public int _DIALRULES_COLUMN_DUALSIMID;

    @Element
    public int _DIALRULES_COLUMN_ISACTIVE;

    @Element(required = false)
    public String _DIALRULES_COLUMN_NAME;

    @Element(required = false)
    public String _DIALRULES_COLUMN_TESTNUMBER;

    @Element(required = false)
    public String _DIALRULES_COLUMN_ACTIONS_LIST;

    @Element(required = false)
    public String _DIALRULES_COLUMN_ZONEVALUE;

    /**
     * While true, the next applyRule recomputes the cached fields below. prepare clears it.
     */
    public boolean dirty = true;
    public boolean invalid;
    public boolean matchesAll;
    public boolean numericOnly;
    public boolean symbolOnly;
    public boolean useFallback;
    /**
     * Holds the mask with separators stripped. Star-code, feature-code and fallback rules compare
     * it for exact equality.
     */
    public String literal;
    /**
     * Compiled form of the mask. It is used only when useFallback is false.
     */
    public Pattern pattern;

    /**
     * The defaults of mask "*" and rule "N" make a new rule match everything, because prepare
     * flags that exact pair as matchesAll.
     */
    public DialRule()
    {
        dirty = true;
        _DIALRULES_COLUMN_ID = -1;
        _DIALRULES_COLUMN_NAME = "";
        _DIALRULES_COLUMN_SETID = 0;
        _DIALRULES_COLUMN_ZONEID = 0;
        _DIALRULES_COLUMN_ZONEVALUE = "";
        _DIALRULES_COLUMN_PRIORITY = 500;
        _DIALRULES_COLUMN_MASK = "*";
        _DIALRULES_COLUMN_RULE = "N";
        _DIALRULES_COLUMN_DUALSIMID = 0;
        _DIALRULES_COLUMN_ISACTIVE = 1;
        _DIALRULES_COLUMN_TESTNUMBER = "+7-987-123-4567";
        _DIALRULES_COLUMN_ACTIONS_LIST = "";
    }

    public String applyRule(String testNumber, String phoneNumber)
    {
        String result = "";
        if (dirty)
            prepare();
        if (invalid)
            return result;
        // A match-all rule returns testNumber, the first argument, not phoneNumber.
        if (matchesAll)
            return testNumber;
        boolean ph2 = false;
        if (PhoneNumberUtils2.isStarCode(phoneNumber))
            ph2 = true;
        // The number and the rule must both be star codes, or both not. A mismatch means no match.
        if (numericOnly != ph2)
            return result;
        if (numericOnly)
        {
            if (!literal.equals(phoneNumber))
                return result;
            return _DIALRULES_COLUMN_RULE;
        }
        ph2 = PhoneNumberUtils2.isFeatureCode(phoneNumber);
        // A feature-code rule accepts only feature-code numbers, and then only an exact literal
        // match.
        if (symbolOnly && !ph2)
            return result;
        if (symbolOnly)
        {
            if (!literal.equals(phoneNumber))
                return result;
            return _DIALRULES_COLUMN_RULE;
        }
        if (!useFallback)
        {
            String maybeRule = _DIALRULES_COLUMN_RULE;
            try
            {
                Matcher matcher = pattern.matcher(phoneNumber);
                if (!matcher.matches())
                    return result;
                boolean substNn = false;
                int start;
                int end;
                int i;
                // A "/N" in the rule stands for a literal N. It is parked as "__" so the loop
                // below does not fill it, then turned back into "N".
                if (maybeRule.indexOf("/N") >= 0)
                {
                    maybeRule = maybeRule.replace("/N", "__");
                    substNn = true;
                }
                int groupCount = matcher.groupCount();
                // Each capture group, in order, replaces the next N in the rule. For example, mask
                // "8##" compiles to "^8(\d)(\d)$". For number "812", rule "+7NN" becomes "+71N"
                // and then "+712". Extra groups beyond the N count are ignored.
                for (i = 1; i <= groupCount; i++)
                {
                    String group = matcher.group(i);
                    start = matcher.start(i);
                    end = matcher.end(i);
                    group = phoneNumber.substring(start, end);
                    if (maybeRule.indexOf('N') >= 0)
                        maybeRule = maybeRule.replaceFirst("N", group);
                }
                if (substNn)
                    maybeRule = maybeRule.replace("__", "N");
                result = maybeRule;
            }
            catch (Exception e) {}
            return result;
        }
        // Fallback rules match only when the number equals the stripped mask exactly.
        if (!literal.equals(phoneNumber))
            return result;
        return _DIALRULES_COLUMN_RULE;
    }

    public void prepare()
    {
        invalid = _DIALRULES_COLUMN_MASK == null || _DIALRULES_COLUMN_RULE == null;
        matchesAll = false;
        // Only the exact pair mask "*" and rule "N" counts as match-all. Masks such as "**" go
        // through the checks below.
        if (_DIALRULES_COLUMN_MASK.length() == 1 && _DIALRULES_COLUMN_RULE.length() == 1 && _DIALRULES_COLUMN_MASK.charAt(0) == '*' && _DIALRULES_COLUMN_RULE.charAt(0) == 'N')
            matchesAll = true;
        numericOnly = PhoneNumberUtils2.isStarCode(_DIALRULES_COLUMN_RULE) && PhoneNumberUtils2.isStarCode(_DIALRULES_COLUMN_MASK);
        symbolOnly = PhoneNumberUtils2.isFeatureCode(_DIALRULES_COLUMN_RULE) && PhoneNumberUtils2.isFeatureCode(_DIALRULES_COLUMN_MASK);
        literal = PhoneNumberUtils2.stripSeparators(_DIALRULES_COLUMN_MASK);
        // Only a mask that is neither a star code nor a feature code becomes a regex. One without
        // special characters is compared literally.
        if (!numericOnly && !symbolOnly)
        {
            if (PhoneNumberUtils2.containsSpecialChar(_DIALRULES_COLUMN_MASK))
            {
                String maybePattern = "^" + _DIALRULES_COLUMN_MASK + "$";
                try
                {
                    // The order matters. "+" and "." are escaped first. Each "/X" escape is parked
                    // as "__" and restored to a literal X before the next escape reuses that
                    // placeholder. N becomes any one character, # becomes one digit, and * becomes
                    // a run of digits and plus signs. For example, "+7*" becomes "^\+7([\d\+]*)$".
                    maybePattern = maybePattern.replace("+", "\\+");
                    maybePattern = maybePattern.replace(".", "\\.");
                    maybePattern = maybePattern.replace("/N", "__");
                    maybePattern = maybePattern.replace("N", "(.)");
                    maybePattern = maybePattern.replace("__", "N");
                    maybePattern = maybePattern.replace("/#", "__");
                    maybePattern = maybePattern.replace("#", "(\\d)");
                    maybePattern = maybePattern.replace("__", "#");
                    maybePattern = maybePattern.replace("/*", "__");
                    maybePattern = maybePattern.replace("*", "([\\d\\+]*)");
                    maybePattern = maybePattern.replace("__", "\\*");
                    pattern = Pattern.compile(maybePattern);
                    useFallback = false;
                }
                catch (Exception e1)
                {
                    pattern = null;
                    useFallback = true;
                }
            }
            else
                useFallback = true;
        }
        // Later changes to the mask or rule have no effect until dirty is set to true again.
        dirty = false;
    }
}
