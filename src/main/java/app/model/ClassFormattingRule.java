/*
 * Turns a phone formatting rule into usable form: the mask becomes an anchored regex, and the rule
 * becomes a replacement template whose $n references line up with the mask's capture groups. Each
 * constructor derives maskRegex, pattern and ruleTemplate from the stored mask and rule strings.
 * Only the four underscored fields are serialized by Simple XML. When those fields are set
 * directly, as Simple XML does after the no-argument constructor has run, buildMask and
 * buildTemplate must be called again to keep the derived fields in step.
 */
package app.model;

import android.util.Log;

import text.TextBuilder;

import java.util.regex.Pattern;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ClassFormattingRule
{
    @Element
    public long _FORMATTINGRULES_COLUMN_ID;
    @Element
    public int _FORMATTINGRULES_COLUMN_PRIORITY;
    @Element (required = false)
    public String _FORMATTINGRULES_COLUMN_MASK;
    @Element (required = false)
    public String _FORMATTINGRULES_COLUMN_RULE;
    /**
     * Derived from the mask and the rule. These fields are not serialized.
     */
    public String maskRegex;
    public String ruleTemplate;
    public Pattern pattern;

    public ClassFormattingRule ()
    {
        _FORMATTINGRULES_COLUMN_ID = -1;
        _FORMATTINGRULES_COLUMN_PRIORITY = 500;
        _FORMATTINGRULES_COLUMN_MASK = "";
        _FORMATTINGRULES_COLUMN_RULE = "";
        buildMask ();
        buildTemplate ();
    }
    public ClassFormattingRule (long ID, int priority, String Mask, String Rule)
    {
        _FORMATTINGRULES_COLUMN_ID = ID;
        _FORMATTINGRULES_COLUMN_PRIORITY = priority;
        _FORMATTINGRULES_COLUMN_MASK = Mask;
        _FORMATTINGRULES_COLUMN_RULE = Rule;
        buildMask ();
        buildTemplate ();
    }
    public ClassFormattingRule (ClassFormattingRule src)
    {
        _FORMATTINGRULES_COLUMN_ID = src._FORMATTINGRULES_COLUMN_ID;
        _FORMATTINGRULES_COLUMN_PRIORITY = src._FORMATTINGRULES_COLUMN_PRIORITY;
        _FORMATTINGRULES_COLUMN_MASK = src._FORMATTINGRULES_COLUMN_MASK;
        _FORMATTINGRULES_COLUMN_RULE = src._FORMATTINGRULES_COLUMN_RULE;
        buildMask ();
        buildTemplate ();
    }

    /**
     * Each run of '#' becomes one $n reference, and so does each '*' or 'N'. '/' makes the next
     * '*', '#' or 'N' a literal, and every other character is copied as it is. For example, rule
     * '+7 (###) ###-##-##' gives '+7 ($1) $2-$3-$4'. An empty rule gives an empty template.
     */
    public void buildTemplate () {
        int len = _FORMATTINGRULES_COLUMN_RULE.length();
        if (len == 0) {
            ruleTemplate = "";
            return;
        }
        StringBuffer template = new StringBuffer (len);
        int grp = 0;
        int nholders = 0;
        for (int p = 0; p < len; p += 1) {
            char c = _FORMATTINGRULES_COLUMN_RULE.charAt(p);
            if (c == '#') {
                nholders += 1;
                continue;
            }
            // A pending run of '#' is closed by whatever character follows it, and its group
            // number is emitted before that character is handled.
            if (nholders > 0) {
                grp += 1;
                template.append('$');
                template.append(grp);
                nholders = 0;
            }
            if (c == '+') {
                template.append('+');
                continue;
            }
            if (c == '/') {
                if (p < len - 1) {
                    char n = _FORMATTINGRULES_COLUMN_RULE.charAt(p + 1);
                    if ((n == '*') || (n == '#') || (n == 'N')) {
                        template.append(n);
                        p += 1;
                        continue;
                    }
                }
                template.append(c);
                continue;
            } else if ((c == '*') || (c == 'N')) {
                grp += 1;
                template.append('$');
                template.append(grp);
                continue;
            } else {
                template.append(c);
            }
        }
        // A run of '#' at the very end has no following character to close it, so it is closed
        // here.
        if (nholders > 0) {
            grp += 1;
            template.append('$');
            template.append(grp);
        }
        ruleTemplate = template.toString();
    }
    /**
     * Each run of '#' becomes a fixed-width digit group, each '*' a group of digits and '+', and
     * each 'N' a group of any one character. '+' and '.' are escaped, while ';', ',' and digits
     * are kept. Any other character, such as a space or a parenthesis, is dropped, even though the
     * template keeps it. For example, mask '+7###*' gives '^\+7(\d{3})([\d\+]*)$', whose two
     * groups feed $1 and $2.
     */
    public void buildMask () {
        int len = _FORMATTINGRULES_COLUMN_MASK.length();
        if (len == 0) {
            maskRegex = "";
            pattern = null;
            return;
        }
        StringBuffer mask = new StringBuffer (len);
        mask.append('^');
        int nholders = 0;
        for (int p = 0; p < len; p += 1) {
            char c = _FORMATTINGRULES_COLUMN_MASK.charAt(p);
            if (c == '#') {
                nholders += 1;
                continue;
            }
            if (nholders > 0) {
                mask.append ("(\\d{");
                mask.append (nholders);
                mask.append ("})");
                nholders = 0;
            }
            if (c == '+') {
                mask.append ("\\+");
                continue;
            }
            if ((c == '.') || (c == ';') || (c == ',')) {
                if (c == '.') {
                    mask.append ("\\.");
                } else {
                    mask.append (c);
                }
                continue;
            }
            if (c == '/') {
                if (p < len - 1) {
                    char n = _FORMATTINGRULES_COLUMN_MASK.charAt(p + 1);
                    if (n == '*') {
                        mask.append("\\*");
                        p += 1;
                        continue;
                    }
                    if ((n == '#') || (n == 'N')) {
                        mask.append(n);
                        p += 1;
                        continue;
                    }
                }
                mask.append(c);
                continue;
            }
            if (c == '*') {
                mask.append ("([\\d\\+]*)");
                continue;
            }
            if (c == 'N') {
                mask.append ("(.)");
                continue;
            }
            if ((c >= '0') && (c <= '9')) {
                mask.append (c);
                continue;
            }
        }
        if (nholders > 0) {
            mask.append ("(\\d{");
            mask.append (nholders);
            mask.append ("})");
        }
        mask.append('$');
        this.maskRegex = mask.toString();
        // A regex that fails to compile is logged and leaves pattern null, the same value an empty
        // mask gives, so callers must allow for a null pattern.
        try {
            this.pattern = Pattern.compile(maskRegex);
        } catch (Exception ex) {
            Log.e("ClassFormattingRule", TextBuilder.start("setMask ").append(this._FORMATTINGRULES_COLUMN_MASK).append(": ").append(ex.toString()).toString());
            this.pattern = null;
        }
    }

}
