package text;

import java.util.ArrayList;
import java.util.List;

import text.phrase.Phrase;

/**
 * Collects the words of one line (original text, normalized form, the separator that follows it and
 * its type: 0 for a stop word or a single letter, -1 for a counted word) and builds phrases from
 * runs of them.
 */
public class PhraseBuilder {

    public List<String> texts;
    public List<String> words;
    public List<Character> separators;
    public List<Integer> counts;

    public PhraseBuilder(int capacity) {
        texts = new ArrayList<>(capacity);
        words = new ArrayList<>(capacity);
        separators = new ArrayList<>(capacity);
        counts = new ArrayList<>(capacity);
    }

    public void append(String text, String word, char separator, int type) {
        texts.add(text);
        words.add(word);
        separators.add(separator);
        counts.add(type);
    }

    /** The phrase of length words from start on, or null when none of them is a counted word. */
    public Phrase buildPhrase(int start, int length) {
        StringBuilder text = new StringBuilder();
        StringBuilder normalized = new StringBuilder();
        List<String> tokens = new ArrayList<>(length);
        List<Boolean> flags = new ArrayList<>(length);
        boolean counted = false;
        for (int i = start; i < start + length && i < words.size(); i++) {
            text.append(texts.get(i));
            if (i < start + length - 1) text.append(separators.get(i));
            if (normalized.length() > 0) normalized.append(' ');
            normalized.append(words.get(i));
            tokens.add(words.get(i));
            flags.add(counts.get(i) != 0);
            counted |= counts.get(i) != 0;
        }
        return counted ? new Phrase(text.toString(), normalized.toString(), tokens, flags) : null;
    }
}
