/*
 * Recognises a preference key by its suffix and splits it into the prefix before that suffix, the
 * suffix itself and the suffix's index in KEYS. The entries in KEYS are tried in order, and the
 * first suffix that matches wins.
 */
package app.model;

import text.SearchHighlighter;

public class SwipeKeys {

    public static final String[] KEYS = new String[] {
            "_different_actions",
            "_onswipeleft_0",
            "_onswiperight_0",
            "_onswipeup_0",
            "_onswipedown_0",
            "_onswipeleft_notavaible_0",
            "_onswiperight_notavaible_0",
            "_onswipeup_notavaible_0",
            "_onswipedown_notavaible_0",
            "_onswipeleft_1",
            "_onswiperight_1",
            "_onswipeup_1",
            "_onswipedown_1",
            "_onswipeleft_notavaible_1",
            "_onswiperight_notavaible_1",
            "_onswipeup_notavaible_1",
            "_onswipedown_notavaible_1",
            "_onswipeleft_2",
            "_onswiperight_2",
            "_onswipeup_2",
            "_onswipedown_2",
            "_onswipeleft_notavaible_2",
            "_onswiperight_notavaible_2",
            "_onswipeup_notavaible_2",
            "_onswipedown_notavaible_2",
    };

    /**
     * For example, 'contacts_onswipeup_1' ends with '_onswipeup_1', which is at index 11, so the
     * prefix is 'contacts'. A key that is only a suffix, or that matches none, gives null. A null
     * key throws.
     */
    public static SearchHighlighter parseKey(String key) {
        for (int i = 0; i < KEYS.length; i++) {
            if (key.endsWith(KEYS[i])) {
                String subkey = key.substring(0, key.length() - KEYS[i].length());
                if (subkey.length() > 0) {
                    return new SearchHighlighter(subkey, KEYS[i], i);
                } else {
                    return null;
                }
            }
        }
        return null;
    }
}
