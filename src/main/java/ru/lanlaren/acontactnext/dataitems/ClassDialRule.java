/*
 * Stores one dialing rule as Simple XML elements: a digit mask and a rewrite template. checkRule
 * tests whether a phone number, normalized by StringUtils.GetUnformattedPhoneNumberWithPlus, fits
 * the mask, and applyRule rewrites a matching number through the template.
 */
package ru.lanlaren.acontactnext.dataitems;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.lanlaren.acontactnext.StringUtils;

@Root
public class ClassDialRule {

    @Element
    public long _DIALRULES_COLUMN_ID = -1;
    @Element(required = false)
    public String _DIALRULES_COLUMN_NAME = "";
    @Element
    public int _DIALRULES_COLUMN_SETID = 0;
    @Element
    public int _DIALRULES_COLUMN_ZONEID = 0;
    @Element(required = false)
    public String _DIALRULES_COLUMN_ZONEVALUE = "";
    @Element
    public int _DIALRULES_COLUMN_PRIORITY = 500;
    @Element
    public String _DIALRULES_COLUMN_MASK = "*";
    @Element
    public String _DIALRULES_COLUMN_RULE = "N";
    @Element
    public int _DIALRULES_COLUMN_DUALSIMID = 0;
    @Element
    public int _DIALRULES_COLUMN_ISACTIVE = 1;
    @Element(required = false)
    public String _DIALRULES_COLUMN_TESTNUMBER = "+7-987-123-4567";
    @Element(required = false)
    public String _DIALRULES_COLUMN_ACTIONS_LIST = "";

    /**
     * The mask must match the whole normalized number, because the pattern is anchored with ^ and
     * $.
     */
    public boolean checkRule(String phoneNumber) {
        // Mask syntax: '#' matches one digit, '*' matches any run of digits and pluses
        String match_mask = _DIALRULES_COLUMN_MASK.replace("+", "\\+")
                .replace("#", "(\\d)")
                .replace("*", "([\\d\\+]*)");
        Pattern pattern = Pattern.compile("^" + match_mask + "$");
        Matcher matcher = pattern.matcher(StringUtils.GetUnformattedPhoneNumberWithPlus(phoneNumber));
        return matcher.matches();
    }

    /**
     * Returns an empty string when the number does not match, otherwise the template with its N
     * placeholders filled.
     */
    public String applyRule(String phoneNumber) {
        String s_to_process = StringUtils.GetUnformattedPhoneNumberWithPlus(phoneNumber);
        String rule = _DIALRULES_COLUMN_RULE;
        String match_mask = _DIALRULES_COLUMN_MASK.replace("+", "\\+")
                .replace("#", "(\\d)")
                .replace("*", "([\\d\\+]*)");
        Pattern pattern = Pattern.compile("^" + match_mask + "$");
        Matcher matcher = pattern.matcher(s_to_process);
        boolean match = matcher.matches();
        if (!match)
            rule = "";
        else {
            // Each 'N' in the rule is replaced in turn by the next captured group of the mask
            int gc = matcher.groupCount();
            // For example, mask "8*" becomes "^8([\d\+]*)$"; on the normalized number 89871234567,
            // group 1 is 9871234567, and the template "+7N" yields +79871234567. Groups beyond the
            // number of Ns are dropped, and Ns beyond the number of groups stay literal.
            for(int i = 1; i <= gc; i++) {
                String group = matcher.group(i);
                int startIdx = matcher.start(i);
                int endIdx = matcher.end(i);
                String replace_string = s_to_process.substring(startIdx, endIdx);
                if (rule.indexOf('N') >= 0)
                    rule = rule.replaceFirst("N", replace_string);
            }
        }
        return rule;
    }
}
