/*
 * Turns a piece of text into a candidate name and ranks such candidates. The constructor cuts the
 * text into segments and normalizes each space-separated token, splitting hyphenated and slashed
 * tokens into parts. It records every normalized word through the shared static TextStats
 * counters, so building a candidate has effects beyond the object. For each segment it keeps a
 * WordList of words plus the phrases a PhraseBuilder yields. selectCandidates and bestOf sort a
 * caller's list with compareTo and compare token lists with hasSameTokens and containsPhrases.
 * displayName uses the top Phrase and TextStats.docFrequencies to choose the string it returns.
 */
package text.phrase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import text.PhraseBuilder;

public class NameCandidate implements Comparable {
    public String text;
    public List<WordList> phrases;
    public int level, rank, wordCount, leading;
    public boolean empty;
    public double score, secondaryScore;

    /**
     * text keeps the argument untrimmed, so compareTo and startsCapitalized see any leading
     * whitespace; null or blank input sets empty and returns before phrases is assigned.
     */
    public NameCandidate(String __text, int __level, int mode) {

        text = __text;

        if (text == null) {
            empty = true;
            return;
        }

        __text = __text.trim();
        if (__text.length() == 0) {
            empty = true;
            return;
        }

        ArrayList<String> lines = new ArrayList<String>();
        // With mode 0 the text is cut at punctuation into segments; any other mode keeps the whole
        // trimmed text as a single segment.
        splitText(__text, mode, lines, true);

        ArrayList<WordList> phrases = new ArrayList<WordList>();
        for (String phrase : lines) {
            WordList wl = new WordList(phrase);
            // Splitting on single spaces yields empty tokens for runs of spaces, and the loop
            // skips those.
            String[] tokens = phrase.split(" ");
            PhraseBuilder pb = new PhraseBuilder(4);
            for (String token : tokens) {
                if (token.length() == 0)
                    continue;
                // Single characters go to the builder lowercased with type 0 but are neither
                // counted in TextStats nor added to the WordList.
                if (token.length() < 2)
                    pb.append(token, token.toLowerCase(), ' ', 0);
                else if (token.indexOf('-') > 0) {
                    String[] hyphens = token.split("-");
                    for (int itr1 = 0, len1 = hyphens.length; itr1 < len1; ++itr1) {
                        // __text is reused as scratch for each part; the trimmed input is no
                        // longer needed once the segments exist.
                        __text = hyphens[itr1];
                        if (__text.length() == 0)
                            continue;
                        String tt;
                        char __separator = ' ';
                        // Every part but the last gets separator '-', so for "well-known" the
                        // builder receives "well" with '-' and "known" with ' '; type is 0 for
                        // stop words and single characters and -1 for stemmed words.
                        int __type = 0;
                        if (__text.length() < 2) {
                            tt = __text.toLowerCase();
                            if (itr1 != len1 - 1)
                                __separator = '-';
                        } else {
                            tt = __text.toLowerCase();
                            // Stop words keep their lowercase form and are counted with flag true;
                            // other words pass through TextStats.stem and are counted with flag
                            // false.
                            if (TextStats.isStopWord(tt, __text)) {
                                TextStats.countWord(tt, true);
                                wl.add(tt);
                                if (itr1 != len1 - 1)
                                    __separator = '-';
                            } else {
                                tt = TextStats.stem(tt);
                                TextStats.countWord(tt, false);
                                wl.add(tt);
                                __type = -1;
                                if (itr1 != len1 - 1)
                                    __separator = '-';
                            }
                        }
                        pb.append(__text, tt, __separator, __type);
                    }
                } else if (token.indexOf('/') > 0) {
                    // Slash parts are handled like hyphen parts and also get '-' as separator, so
                    // the slash itself never reaches the builder.
                    String[] slashes = token.split("/");
                    for (int itr1 = 0, len1 = slashes.length; itr1 < len1; ++itr1) {
                        __text = slashes[itr1];
                        if (__text.length() == 0)
                            continue;
                        String tt;
                        char __separator = ' ';
                        if (__text.length() < 2) {
                            tt = __text.toLowerCase();
                            if (itr1 != len1 - 1)
                                __separator = '-';
                        } else {
                            tt = __text.toLowerCase();
                            if (TextStats.isStopWord(tt, __text)) {
                                TextStats.countWord(tt, true);
                                wl.add(tt);
                                if (itr1 != len1 - 1)
                                    __separator = '-';
                            } else {
                                tt = TextStats.stem(tt);
                                TextStats.countWord(tt, false);
                                wl.add(tt);
                                if (itr1 == len1 - 1)
                                    __separator = ' ';
                                else
                                    __separator = '-';
                                // Non-stop parts are appended here with type -1; continue skips
                                // the type-0 append below.
                                pb.append(__text, tt, __separator, -1);
                                continue;
                            }
                        }
                        pb.append(__text, tt, __separator, 0);
                    }
                } else {
                    // A plain token is appended with its original casing plus its normalized form,
                    // always with a space separator.
                    __text = token.toLowerCase();
                    char __separator = ' ';
                    int __type = 0;
                    if (TextStats.isStopWord(__text, token)) {
                        TextStats.countWord(__text, true);
                        wl.add(__text);
                    } else {
                        __text = TextStats.stem(__text);
                        TextStats.countWord(__text, false);
                        wl.add(__text);
                        __type = -1;
                    }
                    pb.append(token, __text, __separator, __type);
                }
            }
            // A segment with no word in its WordList, for example one made only of single
            // characters, is dropped entirely.
            if (wl.size() > 0) {

                boolean found = false;
                // Phrases are built only when some builder count is nonzero; otherwise relations
                // stays null for this segment.
                if (((List<Integer>) pb.counts).size() > 0)
                    for (int itr1 : (List<Integer>) pb.counts) {
                        if (itr1 == 0)
                            continue;
                        found = true;

                        break;
                    }

                List<Phrase> phraseParts = null;

                if (found) {
                    phraseParts = new ArrayList<Phrase>();
                    Phrase match = null;
                    if (((List<Integer>) pb.counts).size() == 1) {

                        // With a single count, the only window tried starts at 0 with size 1.
                        match = pb.buildPhrase(0, 1);

                        if (match != null)
                            phraseParts.add(match);
                    } else {
                        // Windows grow from size 2 while the number of start positions falls from
                        // count minus 1. For 4 counts this tries starts 0 to 2 at size 2, 0 to 1
                        // at size 3 and 0 at size 4, then stops. Sizes never go past 6, and
                        // single-word windows are not tried here.
                        for (int len = 2, len1 = ((List<Integer>) pb.counts).size() - 1;; ++len, --len1) {

                            for (int itr1 = 0; itr1 < len1; ++itr1) {

                                match = pb.buildPhrase(itr1, len);

                                if (match != null)
                                    phraseParts.add(match);

                            }

                            if (len >= 6 || len1 <= 1)
                                break;
                        }
                    }
                }

                wl.relations = phraseParts;
                phrases.add(wl);
            }
        }

        this.phrases = phrases;
        // empty is true when every segment was dropped, even if the text was not blank.
        empty = phrases == null || phrases.size() == 0;
    }

    // Returns up to two alternative candidates followed by the best one.
    public static NameCandidate[] selectCandidates(List<NameCandidate> candidates) {
        // bestOf sorts the caller's list in place, so the loop below visits candidates from best
        // to worst in compareTo order; an empty list gives null.
        NameCandidate best = bestOf(candidates);
        if (best == null)
            return null;
        NameCandidate selected1 = null, selected2 = null;
        boolean haveSelected1 = false, haveSelected2 = false;

        for (int itr = 0, candLen = candidates.size(); itr < candLen; ++itr) {
            NameCandidate candidate = candidates.get(itr);
            int __level = candidate.level;
            boolean canStartsCap = candidate.startsCapitalized();

            // The best candidate has the same tokens as itself, so it is never chosen as an
            // alternative.
            boolean containsCandidate, equivalentCandidate = best.hasSameTokens(candidate);

            // containsCandidate is true when the candidate holds all of best's segments, or when
            // it starts capitalized, lies within best and its rank is not greater than best's.
            if (!equivalentCandidate && ((containsCandidate = candidate.containsPhrases(best)) || canStartsCap))
                containsCandidate = containsCandidate || (best.containsPhrases(candidate) && candidate.rank - best.rank <= 0);
            else
                containsCandidate = false;

            // Capitalized candidates with level 1 to 6 fill selected1 first. A later one fills
            // selected2 only if it differs from selected1 and does not contain it, and it leaves
            // haveSelected2 unset, so a non-capitalized candidate may still replace it.
            if (!equivalentCandidate && !containsCandidate && canStartsCap && ((__level >= 1 && __level <= 6))) {
                if (!haveSelected1) {
                    selected1 = candidate;
                    haveSelected1 = true;
                } else if (selected2 == null && !selected1.hasSameTokens(candidate) && !candidate.containsPhrases(selected1))
                    selected2 = candidate;
            }

            // The first non-capitalized candidate with level 1 to 6 that differs from selected1
            // (when set) and does not contain it takes selected2 and locks it.
            if (!haveSelected2 && !equivalentCandidate && !containsCandidate && !canStartsCap && ((__level >= 1 && __level <= 6))) {
                if (selected1 == null || (!selected1.hasSameTokens(candidate) && !candidate.containsPhrases(selected1))) {
                    selected2 = candidate;
                    haveSelected2 = true;
                }
            }

            // Stopping once both slots are locked keeps the earliest, higher-ranked picks.
            if (haveSelected1 && haveSelected2)
                break;
        }

        // The result always has three slots with best last. A second pick with the same tokens as
        // selected1, or one that contains it, is dropped, and a lone selected2 moves to the first
        // slot.
        if (haveSelected1) {
            if (haveSelected2) {
                if (selected1.hasSameTokens(selected2) || selected2.containsPhrases(selected1))
                    return new NameCandidate[]{selected1, null, best};
                return new NameCandidate[]{selected1, selected2, best};
            } else if (selected2 != null) {
                if (selected1.hasSameTokens(selected2) || selected2.containsPhrases(selected1))
                    return new NameCandidate[]{selected1, null, best};
                return new NameCandidate[]{selected1, selected2, best};
            } else
                return new NameCandidate[]{selected1, null, best};
        } else if (haveSelected2)
            return new NameCandidate[]{selected2, null, best};
        else
            return new NameCandidate[]{null, null, best};
    }

    /**
     * Collects the built phrases of every segment and sorts them with Phrase.compareTo; when there
     * are none it returns the raw text.
     */
    public String displayName() {
        ArrayList<Phrase> cronus = new ArrayList<Phrase>();
        for (WordList wl : phrases)
            if (wl.relations != null && wl.relations.size() > 0)
                cronus.addAll(wl.relations);
        if (cronus.size() > 0) {
            Collections.sort(cronus);
            Phrase p = cronus.get(0);

            String bestEntry = null;
            // The top phrase's normalized form is looked up in TextStats.docFrequencies. When a
            // Bucket exists, its entries are ranked as HyphenCountedWord by their counts and the
            // first word is returned; otherwise the phrase's own text is returned.
            Bucket bucket = TextStats.docFrequencies.get(p.normalized);
            if (bucket != null) {

                ArrayList<HyphenCountedWord> hcwList = new ArrayList<HyphenCountedWord>();
                for (Map.Entry<String, WordCount> entry : bucket.entries.entrySet()) {
                    HyphenCountedWord hcw = new HyphenCountedWord(entry.getKey(), entry.getValue().count);
                    hcwList.add(hcw);
                }
                Collections.sort(hcwList);

                bestEntry = hcwList.get(0).word;
            } else

                bestEntry = p.text;

            return bestEntry;

        } else
            return text;
    }

    /**
     * Non-empty candidates come first, then higher score, then higher secondaryScore, then the one
     * whose raw text starts uppercase. The empty checks run first because an empty candidate's
     * text may be null or "".
     */
    @Override
    public int compareTo(Object o) {
        NameCandidate _other = (NameCandidate) o;
        if (!empty && _other.empty)
            return -1;
        if (empty && !_other.empty)
            return 1;
        if (empty && _other.empty)
            return 0;
        if (score > _other.score)
            return -1;
        if (score < _other.score)
            return 1;
        if (secondaryScore > _other.secondaryScore)
            return -1;
        if (secondaryScore < _other.secondaryScore)
            return 1;
        if (Character.isUpperCase(text.charAt(0)) && !Character.isUpperCase(_other.text.charAt(0)))
            return -1;
        if (!Character.isUpperCase(text.charAt(0)) && Character.isUpperCase(_other.text.charAt(0)))
            return 1;
        return 0;
    }

    /**
     * Two candidates match only when they have the same number of segments and each pair of
     * segments holds equal words in the same order, so "Red Fox" and "red fox" match because both
     * normalize to the same words.
     */
    public boolean hasSameTokens(NameCandidate _other) {

        if (phrases.size() != _other.phrases.size())
            return false;

        for (int itr = 0, len = phrases.size(); itr < len; ++itr)
            if (phrases.get(itr).size() != _other.phrases.get(itr).size())
                return false;

        for (int itr = 0, len = phrases.size(); itr < len; ++itr) {
            WordList wl1 = phrases.get(itr), wl2 = _other.phrases.get(itr);
            boolean allSame = wl1.size() == wl2.size();
            if (allSame)
                for (int itr1 = 0, len1 = wl1.size(); itr1 < len1; ++itr1)
                    if (!wl1.get(itr1).equals(wl2.get(itr1))) {
                        allSame = false;
                        break;
                    }
            if (!allSame)
                return false;
        }
        return true;
    }

    /**
     * Every segment of _other must occur as a contiguous run of words inside some segment of this
     * candidate; for example, [big, red, fox] contains [red, fox] at offset 1. This candidate also
     * needs at least as many segments as _other, and an empty segment never matches.
     */
    public boolean containsPhrases(NameCandidate _other) {
        boolean included = false;

        if (phrases.size() < _other.phrases.size())
            return false;
        for (int itr1 = 0, len1 = _other.phrases.size(); itr1 < len1; ++itr1) {
            included = false;
            for (int itr = 0, len = phrases.size(); itr < len && !included; ++itr) {
                WordList wl = phrases.get(itr), owl = _other.phrases.get(itr1);
                if (wl.size() != 0 && owl.size() != 0 && owl.size() <= wl.size())
                    for (int itr2 = 0, len2 = wl.size() - owl.size(); itr2 <= len2; ++itr2) {
                        for (int itr3 = 0; itr3 < owl.size(); ++itr3) {
                            if (!owl.get(itr3).equals(wl.get(itr2 + itr3))) {
                                break;
                            }
                            if (itr3 == owl.size() - 1) {
                                included = true;

                                break;
                            }
                        }
                        if (included)
                            break;
                    }
            }
            if (!included)
                return false;
        }
        return true;
    }

    /**
     * Sorts the given list in place with compareTo and returns its head, or null for an empty
     * list.
     */
    public static NameCandidate bestOf(List<NameCandidate> candidates) {
        if (candidates.size() > 0) {
            Collections.sort(candidates);
            return candidates.get(0);
        }

        return null;
    }

    /**
     * Scans back from the end over '.', '?', '!', '…' and newlines and cuts them off, so
     * "Done?!\n" becomes "Done" and text made only of those characters becomes empty.
     */
    public String stripTrailingPunctuation() {
        int final_length = text.length(), itr = final_length - 1;
        for (; itr >= 0; --itr) {
            char c = text.charAt(itr);
            if (c != '.' && c != '?' && c != '!' && c != '…' && c != '\n')
                break;
        }
        if (itr < final_length)
            return text.substring(0, itr + 1);
        return text;
    }

    /**
     * Checks the raw, untrimmed text, so a leading space gives false even when the first word is
     * capitalized; a candidate with no segments is never capitalized.
     */
    public boolean startsCapitalized() {
        if (phrases.size() == 0)
            return false;
        if (Character.isUpperCase(text.charAt(0)))
            return true;
        return false;
    }

    /**
     * Recursively cuts the text at the first occurrence of the highest-priority delimiter present:
     * newline, '.', '!', '?', ':', a trailing parenthetical, ',', ';', then " - ". Both halves are
     * trimmed and split again, pieces with no delimiter left are appended to results in order, and
     * empty pieces vanish through the length check. For example, "Alpha, beta (gamma)" yields
     * "Alpha", "beta" and "gamma".
     */
    public static void splitText(String text, int mode, List<String> results, boolean process) {
        if (text.length() == 0)
            return;
        int __type = -1;
        if (mode == 0)
            if (text.indexOf('\n') >= 0)
                __type = '\n';
            else if (text.indexOf('.') >= 0)
                __type = '.';
            else if (text.indexOf('!') >= 0)
                __type = '!';
            else if (text.indexOf('?') >= 0)
                __type = '?';
            else if (text.indexOf(':') >= 0)
                __type = ':';
            else if (text.endsWith(")") && text.indexOf('(') >= 0) {
                // The text before '(' and the inside of the parentheses become separate pieces;
                // ending the substring one character early drops the closing ')'.
                int index = text.indexOf('(');
                splitText(text.substring(0, index).trim(), mode, results, process);
                splitText(text.substring(index + 1, text.length() - 1).trim(), mode, results, process);
                return;
            } else if (text.indexOf(',') >= 0)
                __type = ',';
            else if (text.indexOf(';') >= 0)
                __type = ';';
            else if (text.indexOf(" - ") >= 0) {
                // Only a hyphen with spaces on both sides splits here, and index + 3 skips the
                // whole three-character delimiter.
                int index = text.indexOf(" - ");
                splitText(text.substring(0, index).trim(), mode, results, process);
                splitText(text.substring(index + 3).trim(), mode, results, process);
                return;
            } else
                __type = -1;
        if (__type >= 0) {
            // Each half is examined again from the top, so a piece split at '.' can still be split
            // at ',' later.
            int index = text.indexOf((char) __type);
            splitText(text.substring(0, index).trim(), mode, results, process);
            splitText(text.substring(index + 1).trim(), mode, results, process);
        } else {
            results.add(text);
        }

    }
}
