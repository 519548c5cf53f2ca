/*
 * Holds process-wide static state for phrase scoring: the stop-word set read once from a raw
 * resource, per-stem counts that countWord builds and Sentence.computeScore reads, document
 * frequencies read by computeScore, and a running sentence count. Both maps must be assigned
 * before countWord or computeScore run, because both call get on them directly. isStopWord and
 * stem depend only on their arguments, the stop-word set and the profanity check.
 */
package text.phrase;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;

import app.filter.ProfanityFilter;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Shared word statistics, stop words and a simple suffix stemmer for Russian words.
 */
public class TextStats {

    /**
     * Null until loadStopWords succeeds; until then isStopWord treats only profanity as a stop
     * word.
     */
    public static HashSet<String> stopWords;
    /**
     * Incremented by every Sentence constructor and never reset here.
     */
    public static int sentenceCount;

    //stats
    public static HashMap<String, Bucket> docFrequencies;
    public static HashMap<String, WordCount> wordFrequencies;

    // suffixes stripped in the first pass
    public static final String[] suffixesFirst = new String[]{"ся",
            "сь", "ясь", "есь", "юсь", "ись", "ась", "ось", "тись",
            "вшись"};

    // suffixes stripped in the second pass
    public static final String[] suffixesSecond = new String[]{
            "а", "е", "и", "о", "у", "ы", "ь", "ю", "я", "ом", "ам", "ым", "им", "ем", "ям", "ум", "уем", "ием", "ях", "их",
            "ых", "ах", "ех", "ух", "иях", "ой", "ей", "ый", "ий", "ии", "ией", "ые", "ее", "ие", "ое", "ов", "ёв", "ев", "ив",
            "ин", "ын", "ию", "аю", "юю", "ую", "ия", "ая", "яя", "уя", "ет", "ут", "ят", "ат", "ют", "ит", "уют", "ует",
            "ить", "уть", "ать", "еть", "ять", "ть", "чь", "ишь", "ешь", "ого", "его", "ими", "еми", "ями", "ами", "ыми",
            "ему", "ому", "ите", "йте", "ете", "ти", "те", "ши", "вши"
    };

    // suffixes stripped in the last pass
    public static final String[] suffixesThird = new String[]{"и", "ь", "ъ"};

    /**
     * A stem first seen as a stop word gets an entry with count 0, and later stop-word sightings
     * leave it there; each non-stop sighting adds 1. A stem seen as a stop word and then twice as
     * a normal word ends at 2.
     */
    public static void countWord(String stem, boolean isStopWord) {
        WordCount wordCount = wordFrequencies.get(stem);
        if (wordCount == null) {
            wordCount = new WordCount(!isStopWord ? 1 : 0);
            wordFrequencies.put(stem, wordCount);
        } else if (!isStopWord) {
            wordCount.count++;
        }
    }

    /**
     * Loads only while the set is null, one entry per line exactly as read. On an IOException the
     * set stays null, so a later call tries again; the reader is closed either way.
     */
    public static void loadStopWords(Context context) {
        if (TextStats.stopWords == null) {
            InputStream in = context.getResources().openRawResource(R.raw.wistopwords);
            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader breader = new BufferedReader(reader);

            HashSet<String> stopWords = new HashSet<String>();
            try {
                while (true) {
                    String line = breader.readLine();
                    if (line == null) {
                        break;
                    }

                    stopWords.add(line);
                }

                TextStats.stopWords = stopWords;
            } catch (IOException e) {
                TextStats.stopWords = null;
            } finally {
                try {
                    breader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The profanity check runs first, so such words count as stop words even before the set is
     * loaded. The set is searched by stem, but the capital-letter test uses the original word.
     */
    public static boolean isStopWord(String stem, String word) {
        if (ProfanityFilter.containsProfanity(word)) {
            return true;
        }
        if (TextStats.stopWords == null) {
            return false;
        }
        // short all-caps words (abbreviations) are never stop words
        if (word.length() > 1 && word.length() < 4) {
            boolean allCAPS = true;
            // 'ABC' returns false before the set lookup; digits are not uppercase, so 'A1' fails
            // the test and goes on to the lookup.
            for (int i = 0; i < word.length(); i++) {
                if (!Character.isUpperCase(word.charAt(i))) {
                    allCAPS = false;
                    break;
                }
            }
            if (allCAPS) {
                return false;
            }
        }
        boolean isStopWord = TextStats.stopWords.contains(stem);
        return isStopWord;
    }

    /**
     * Words under 3 or over 254 chars come back unchanged. Each of the three passes strips the
     * longest suffix of its list that ends the word and is shorter than it, so at least one char
     * remains; the passes apply in order. Example: 'учиться' loses 'ся' to give 'учить', then
     * 'ить' beats 'ть' to give 'уч', and the third pass finds nothing. Matching is case-sensitive.
     */
    public static String stem(String word) {
        int len = word.length();
        if (len < 3 || len > 254) {
            return word;
        }

        // strip the longest matching suffix of the first list
        String suffix = null;
        int suffLen = 0;
        len = word.length();
        for (int i = 0; i < suffixesFirst.length; i++) {
            if (suffixesFirst[i].length() < len && word.endsWith(suffixesFirst[i])) {
                if (suffLen < suffixesFirst[i].length()) {
                    suffix = suffixesFirst[i];
                    suffLen = suffixesFirst[i].length();
                }
            }
        }
        if (suffix != null) {
            word = word.substring(0, len - suffLen);
        }

        // strip the longest matching suffix of the second list
        suffix = null;
        suffLen = 0;
        len = word.length();
        for (int i = 0; i < suffixesSecond.length; i++) {
            if (suffixesSecond[i].length() < len && word.endsWith(suffixesSecond[i])) {
                if (suffLen < suffixesSecond[i].length()) {
                    suffix = suffixesSecond[i];
                    suffLen = suffixesSecond[i].length();
                }
            }
        }
        if (suffix != null) {
            word = word.substring(0, len - suffLen);
        }

        // strip the longest matching suffix of the third list
        suffix = null;
        suffLen = 0;
        len = word.length();
        for (int i = 0; i < suffixesThird.length; i++) {
            if (suffixesThird[i].length() < len && word.endsWith(suffixesThird[i])) {
                if (suffLen < suffixesThird[i].length()) {
                    suffix = suffixesThird[i];
                    suffLen = suffixesThird[i].length();
                }
            }
        }
        if (suffix != null) {
            word = word.substring(0, len - suffLen);
        }

        return word;
    }

}
