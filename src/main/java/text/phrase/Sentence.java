/*
 * Turns text into scored segments and picks the best sentences from a list. The constructor first
 * moves bracketed asides out of the text, then, at depth 0, splits it into NameCandidate segments
 * at sentence ends and line breaks. computeScore then sums word and phrase frequencies from the
 * shared TextStats maps into per-segment and per-sentence scores. It must run before compareTo,
 * ScoreComparator or selectTop read score, rawScore, segmentCount or weightTotal. selectTop ranks
 * a list and drops sentences that repeat or cover its best one, and flattenSegments concatenates
 * the segments of a list.
 */
package text.phrase;

import android.text.TextUtils;

import app.callfilter.web.KeyBuilder;
import text.TextBuilder;
import util.TextJoiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Raw Comparable: compareTo casts its argument, so only Sentence objects may be compared.
 */
public class Sentence implements Comparable {

    /**
     * Sum over segments of each one's (rank + leading) / 2, truncated to int as it is added; set
     * only by computeScore.
     */
    public int totalScore;
    /**
     * Number of segments at the last computeScore; selectTop keeps only sentences with 1 to 3.
     */
    public int segmentCount;
    /**
     * Sum of segment ranks, which are the frequency counts of all phrase tokens; selectTop
     * compares it with the best sentence's.
     */
    public int weightTotal;
    /**
     * Total token count over all phrases, the divisor of weightTotal in score.
     */
    public int wordCount;
    /**
     * Sum of the segments' leading values (relation cross weights); contextCount is its divisor in
     * score.
     */
    public int contextWeight;
    public int contextCount;
    /**
     * Natural-order key: weightTotal / wordCount + contextWeight / contextCount, each an int
     * division that counts 0 when its divisor is 0.
     */
    public double score;
    /**
     * Sum of segment scores; ScoreComparator orders by it first.
     */
    public double rawScore;
    public String text;
    /**
     * True when the text is null or blank, or when every segment came out empty.
     */
    public boolean empty;
    /**
     * Null when the text is null or blank; otherwise the kept segments in text order, possibly
     * none.
     */
    public List<NameCandidate> segments;

    /**
     * Brackets are rewritten first, the result is stored in text, and only then is it segmented;
     * depth 0 splits the text into several segments, and any other depth keeps the whole trimmed
     * text as one segment with index 0.
     */
    public Sentence(String content, int level, int depth) {
        // Nesting counter for '(' seen inside the current pair; reset after each rewrite so the
        // next pass starts at zero.
        int depthRef = 0;
        String value;
        if (!TextUtils.isEmpty(content)) {
            value = content;
            // moves parenthesized text out of the sentence, one pair per pass
            while (true) {
                int openIdx = value.indexOf('(');
                // A text with no '(' left, or (next check) with '(' as its last character, ends
                // the rewriting as it is.
                if (openIdx < 0) {
                    break;
                }
                int innerStart = openIdx + 1;
                if (innerStart >= value.length()) {
                    break;
                }
                boolean joined = false;
                // Each inner '(' raises depthRef and its ')' lowers it, so '(a (b) c)' closes at
                // the last ')'. Without a matching ')', joined stays false, the loop stops and the
                // '(' stays in place.
                for (int i = innerStart; i < value.length(); i++) {
                    char ch = value.charAt(i);
                    if (ch == '(') {
                        depthRef++;
                    }
                    if (ch == ')') {
                        if (depthRef > 0) {
                            depthRef--;
                        } else {
                            // For 'Alpha (beta) gamma. Delta' the trimmed pieces are 'Alpha',
                            // 'beta' and 'gamma. Delta'.
                            String prefix = value.substring(0, openIdx).trim();
                            String inner = value.substring(innerStart, i).trim();
                            String suffix = i + 1 < value.length() ? value.substring(i + 1).trim() : "";
                            if (inner.length() != 0) {
                                int idx = 0;
                                boolean exit;
                                // Looks for the first place in the suffix where the aside can go:
                                // a sentence-end mark not followed by a letter, or a line break.
                                while (true) {
                                    if (idx >= suffix.length()) {
                                        exit = true;
                                        break;
                                    }
                                    char mark = suffix.charAt(idx);
                                    String newSuffix;
                                    StringBuilder builder;
                                    if (mark != '.' && mark != '?' && mark != '!' && mark != '\u2026') {
                                        if (mark != '\n') {
                                            idx++;
                                            continue;
                                        }
                                        // A line break came first: the suffix up to and including
                                        // it is joined after the prefix, the aside follows through
                                        // TextJoiner, and the text from the line break on is
                                        // appended after them.
                                        String head = suffix.substring(0, idx + 1);
                                        newSuffix = suffix.substring(idx);
                                        builder = TextJoiner.join(KeyBuilder.join(TextBuilder.of(prefix),
                                                prefix.length() > 0 && head.length() > 0 ? " " : "", head), inner);
                                    } else {
                                        int j = idx + 1;
                                        // A mark followed by a letter, as in 'e.g', is not a
                                        // sentence end, so scanning goes on.
                                        if (j < suffix.length() && Character.isAlphabetic(suffix.charAt(j))) {
                                            idx++;
                                            continue;
                                        }
                                        // The prefix takes the suffix up to the mark, and the
                                        // aside follows as its own sentence: 'Alpha (beta) gamma.
                                        // Delta' becomes 'Alpha gamma. beta. Delta', and 'Alpha
                                        // (beta). Delta' becomes 'Alpha. beta. Delta', because a
                                        // head that is only the mark gets no space.
                                        String head = suffix.substring(0, j).trim();
                                        newSuffix = j < suffix.length() ? suffix.substring(j).trim() : "";
                                        String assembled = TextBuilder.of(prefix)
                                                .append(prefix.length() > 0 && head.length() > 1 ? " " : "")
                                                .append(head).toString().trim();
                                        builder = new StringBuilder();
                                        builder.append(assembled);
                                        builder.append(" ");
                                        builder.append(inner);
                                        builder.append(".");
                                        builder.append(inner.length() > 0 && newSuffix.length() > 0 ? " " : "");
                                    }
                                    value = builder.append(newSuffix).toString();
                                    exit = false;
                                    joined = true;
                                    break;
                                }
                                if (exit) {
                                    // no sentence end after the brackets: the bracketed text becomes its own sentence
                                    String assembled = TextBuilder.of(prefix)
                                            .append(prefix.length() > 0 && suffix.length() > 0 ? " " : "")
                                            .append(suffix).toString().trim();
                                    // 'Alpha (beta) gamma' becomes 'Alpha gamma. beta.'; with
                                    // nothing around the brackets only 'beta.' remains.
                                    value = TextBuilder.of(assembled).append(assembled.length() > 0 ? ". " : "")
                                            .append(inner.trim()).append(".").toString();
                                    joined = true;
                                    break;
                                }
                            } else {
                                // Empty brackets are dropped, and the prefix and suffix are joined
                                // with a space only when both are non-empty.
                                value = KeyBuilder.join(TextBuilder.of(prefix),
                                        prefix.length() > 0 && suffix.length() > 0 ? " " : "", suffix);
                                joined = true;
                                break;
                            }
                        }
                    }
                }
                if (!joined) {
                    break;
                }
                depthRef = 0;
            }
        } else {
            value = content;
        }
        text = value;
        // Counts every constructed Sentence in the shared TextStats counter, blank ones included.
        TextStats.sentenceCount++;

        List<NameCandidate> list = null;
        if (value != null && value.length() != 0) {
            String trimmed = value.trim();
            if (trimmed.length() != 0) {
                ArrayList<NameCandidate> arraySegments = new ArrayList<>();
                if (trimmed.length() != 0) {
                    if (depth == 0) {
                        // split into segments at sentence ends and line breaks
                        int len = trimmed.length();
                        int pos = 0;
                        int start = 0;
                        int index = 0;
                        while (pos < len) {
                            char ch = trimmed.charAt(pos);
                            if (ch != '.' && ch != '?' && ch != '!' && ch != '\u2026') {
                                // A line break ends a segment only before the end, another line
                                // break or an uppercase letter. The segment gets a '.' appended
                                // and the whole run of line breaks is skipped; a break before a
                                // lowercase letter stays inside the segment.
                                if (ch == '\n') {
                                    int next = pos + 1;
                                    boolean boundary = next >= len || trimmed.charAt(next) == '\n'
                                            || Character.isUpperCase(trimmed.charAt(next));
                                    if (boundary) {
                                        NameCandidate seg = new NameCandidate(trimmed.substring(start, pos) + ".", index, depth);
                                        if (!seg.empty) {
                                            arraySegments.add(seg);
                                            // index grows only for kept segments, so the segment
                                            // numbers have no gaps.
                                            index++;
                                        }
                                        while (next < len && trimmed.charAt(next) == '\n') {
                                            next++;
                                        }
                                        pos = next;
                                        start = pos;
                                        continue;
                                    }
                                }
                            } else {
                                int next = pos + 1;
                                // A mark ends a segment only when it is followed by the end, a
                                // space or a line break, so '3.5' and 'e.g' do not split. The mark
                                // stays in the segment, and the one character after it is skipped.
                                if (next >= len || !Character.isAlphabetic(trimmed.charAt(next))) {
                                    boolean boundary = next >= len || trimmed.charAt(next) == ' '
                                            || trimmed.charAt(next) == '\n';
                                    if (boundary) {
                                        NameCandidate seg = new NameCandidate(trimmed.substring(start, next), index, depth);
                                        if (!seg.empty) {
                                            arraySegments.add(seg);
                                            index++;
                                        }
                                        next++;
                                        pos = next;
                                        start = pos;
                                        continue;
                                    }
                                }
                            }
                            pos++;
                        }
                        // Text after the last boundary becomes the final segment: 'Hi there. How
                        // are you?\nfine' yields 'Hi there.', 'How are you?' and 'fine', indexed 0
                        // to 2. After a mark at the very end, pos passes len, so nothing is added.
                        if (start < len) {
                            NameCandidate seg = new NameCandidate(trimmed.substring(start, pos), index, depth);
                            if (!seg.empty) {
                                arraySegments.add(seg);
                            }
                        }
                    } else {
                        NameCandidate seg = new NameCandidate(trimmed, 0, depth);
                        if (!seg.empty) {
                            arraySegments.add(seg);
                        }
                    }
                    list = arraySegments;
                }
            }
        }
        segments = list;
        empty = list == null || list.size() == 0;
    }

    /**
     * Returns up to limit sentences and never none. The list is sorted in place twice: by natural
     * order to find highest, then by ScoreComparator for the walk. It needs a non-empty list and
     * computeScore already run on each item. With a limit of 0 or less, one sentence can still be
     * added, because the check follows the add.
     */
    public static List<Sentence> selectTop(List<Sentence> items, int limit) {
        ArrayList<Sentence> collected = new ArrayList<>();
        Collections.sort(items);
        Sentence highest = items.get(0);
        Collections.sort(items, new ScoreComparator());

        int i = 0;
        for (Sentence sentence : items) {
            // segmentCount comes from computeScore, not from segments.size().
            int count = sentence.segmentCount;
            boolean hasCapital = sentence.segments.size() == 0 ? false : sentence.segments.get(0).startsCapitalized();

            boolean notDuplicate = false;
            // notDuplicate ends true only when the sentence has as many segments as highest, with
            // each pair holding the same number of phrases and the same tokens; such a sentence is
            // skipped.
            if (highest.segments.size() == sentence.segments.size()) {
                boolean phrasesSame = true;
                for (int k = 0; k < highest.segments.size(); ++k) {
                    if (highest.segments.get(k).phrases.size() != sentence.segments.get(k).phrases.size()) {
                        phrasesSame = false;
                        break;
                    }
                }

                if (phrasesSame) {
                    notDuplicate = true;
                    for (int k = 0; k < highest.segments.size(); ++k) {
                        if (!highest.segments.get(k).hasSameTokens(sentence.segments.get(k))) {
                            notDuplicate = false;
                            break;
                        }
                    }
                }
            }

            boolean hasKeywordCapital;
            if (!notDuplicate) {
                // A sentence whose segments contain all of highest's is skipped. A capitalized one
                // that highest covers is also skipped, unless its weightTotal exceeds highest's.
                hasKeywordCapital = sentence.covers(highest);
                if (!hasKeywordCapital && hasCapital) {
                    hasKeywordCapital = highest.covers(sentence);
                    if (hasKeywordCapital && sentence.weightTotal - highest.weightTotal > 0) {
                        hasKeywordCapital = false;
                    }
                }
            } else {
                hasKeywordCapital = false;
            }

            // Sentences with no segments or with more than three are left out as well.
            if (notDuplicate || hasKeywordCapital || count < 1 || count > 3) {
                continue;
            }

            collected.add(sentence);
            if (++i >= limit) {
                break;
            }
        }

        // If every sentence was filtered out, highest is returned alone.
        if (collected.size() == 0) {
            collected.add(highest);
        }

        return collected;
    }

    /**
     * Concatenates the segments of each sentence in list order; every sentence needs non-null
     * segments.
     */
    public static List<NameCandidate> flattenSegments(List<Sentence> items) {
        ArrayList<NameCandidate> allSegments = new ArrayList<NameCandidate>();
        Iterator iter = items.iterator();

        while (iter.hasNext()) {
            Sentence sentence = (Sentence) iter.next();
            allSegments.addAll(sentence.segments);
        }

        return allSegments;
    }

    /**
     * Recomputes every score field from scratch, so it can run again after TextStats changes. For
     * each segment, rank sums the frequency counts of all phrase tokens and level counts those
     * tokens. Each relation adds end * start, where start sums the counts of its flagged tokens
     * and end is the document width of its normalized text.
     */
    public double computeScore() {
        this.totalScore = 0;
        this.segmentCount = this.segments.size();
        this.weightTotal = 0;
        this.wordCount = 0;
        this.contextWeight = 0;
        this.contextCount = 0;
        this.rawScore = 0.0D;
        Iterator segmentIterator = this.segments.iterator();

        while (segmentIterator.hasNext()) {
            NameCandidate candidate = (NameCandidate) segmentIterator.next();
            double currentRaw = this.rawScore;
            candidate.rank = 0;
            candidate.level = 0;
            candidate.leading = 0;
            candidate.wordCount = 0;
            Iterator phraseIterator = candidate.phrases.iterator();

            while (phraseIterator.hasNext()) {
                WordList tokens = (WordList) phraseIterator.next();
                int currentRank = candidate.rank;
                tokens.weight = 0;

                for (int i = 0; i < tokens.size(); ++i) {
                    String token = tokens.get(i);
                    // Reads the shared frequency map, which must be non-null; tokens never counted
                    // add 0.
                    WordCount wordInfo = TextStats.wordFrequencies.get(token);
                    if (wordInfo != null) {
                        tokens.weight += wordInfo.count;
                    }
                }

                candidate.rank = currentRank + tokens.weight;
                candidate.level = tokens.size() + candidate.level;
                int currentLeading = candidate.leading;
                tokens.crossWeight = 0;
                tokens.crossCount = 0;
                if (tokens.relations != null && tokens.relations.size() > 0) {
                    Iterator relationIterator = tokens.relations.iterator();

                    while (relationIterator.hasNext()) {
                        Phrase phrase = (Phrase) relationIterator.next();
                        int currentCross = tokens.crossWeight;
                        phrase.start = 0;
                        phrase.end = 0;
                        phrase.tokenCount = phrase.tokens.size();
                        phrase.score = 0.0D;

                        for (int i = 0; i < phrase.tokens.size(); ++i) {
                            // Only flagged tokens add to start, but tokenCount counts all tokens,
                            // so unflagged tokens lower phrase.score.
                            if (phrase.flags.get(i)) {
                                String word = phrase.tokens.get(i);
                                WordCount wordInfo = TextStats.wordFrequencies.get(word);
                                if (wordInfo != null) {
                                    phrase.start += wordInfo.count;
                                }
                            }
                        }

                        String text = phrase.normalized;
                        Bucket documentCount = TextStats.docFrequencies.get(text);
                        if (documentCount != null) {
                            phrase.end = documentCount.width;
                        }

                        // phrase.score is the int product divided by tokenCount with integer
                        // division, e.g. 16 / 3 = 5.
                        int weighted = phrase.end * phrase.start;
                        int tokenCount = phrase.tokenCount;
                        if (tokenCount > 0) {
                            phrase.score = weighted / tokenCount;
                        }

                        tokens.crossWeight = currentCross + weighted;
                        tokens.crossCount += tokenCount;
                    }
                }

                candidate.leading = currentLeading + tokens.crossWeight;
                candidate.wordCount += tokens.crossCount;
            }

            int rank = candidate.rank;
            int leading = candidate.leading;
            // (rank + leading) / 2 and the divisions below are integer divisions done before
            // widening to double.
            double average = candidate.secondaryScore = (rank + leading) / 2;
            int words = candidate.level;
            int avgWordRank = words > 0 ? rank / words : 0;
            int crossWords = candidate.wordCount;
            // Tokens with counts 3 and 5 give rank 8 and level 2. One relation of 3 tokens that
            // flags those two, with width 2, gives 16, so leading is 16, wordCount 3 and the
            // segment score 8 / 2 + 16 / 3 = 9.
            this.rawScore = currentRaw + (candidate.score = avgWordRank + (crossWords > 0 ? leading / crossWords : 0));
            this.totalScore = (int) (this.totalScore + average);
            this.weightTotal += rank;
            this.wordCount += words;
            this.contextWeight += leading;
            this.contextCount += crossWords;
        }

        int combinedBonus = (this.weightTotal + this.contextWeight) / 2;

        int avgWordScore = 0;
        if (this.wordCount > 0) {
            avgWordScore = this.weightTotal / this.wordCount;
        }

        int avgContextScore = 0;
        if (this.contextCount > 0) {
            avgContextScore = this.contextWeight / this.contextCount;
        }

        // Uses the sentence-wide sums, not the segment scores: segments with ranks 8 and 0 over 2
        // tokens each give 8 / 4 = 2, while their segment scores add up to 4.
        this.score = avgWordScore + avgContextScore;
        return this.score;
    }

    /**
     * Orders by descending score. On a tie, a text starting with an uppercase letter comes before
     * one starting lowercase, otherwise 0. The text must be non-empty, or charAt(0) throws.
     */
    @Override
    public int compareTo(Object obj) {
        Sentence other = (Sentence) obj;
        if (this.score > other.score) {
            return -1;
        } else if (this.score < other.score) {
            return 1;
        } else if (Character.isUpperCase(this.text.charAt(0)) && Character.isLowerCase(other.text.charAt(0))) {
            return -1;
        } else {
            return Character.isLowerCase(this.text.charAt(0)) && Character.isUpperCase(other.text.charAt(0)) ? 1 : 0;
        }
    }

    /**
     * True when this has at least as many segments as other and each of other's segments is
     * contained, by containsPhrases, in some segment of this; several can match the same one. An
     * other with no segments is always covered.
     */
    public boolean covers(Sentence other) {
        if (this.segments.size() < other.segments.size()) {
            return false;
        } else {
            for (int j = 0; j < other.segments.size(); ++j) {
                boolean found = false;
                for (int i = 0; i < this.segments.size(); ++i) {
                    if (this.segments.get(i).containsPhrases(other.segments.get(j))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Ordering for the selectTop walk: descending rawScore, then descending score, then the same
     * capital-letter tie break as compareTo.
     */
    public static class ScoreComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            Sentence first = (Sentence) obj1;
            Sentence second = (Sentence) obj2;
            if (first.rawScore > second.rawScore) {
                return -1;
            } else if (first.rawScore < second.rawScore) {
                return 1;
            } else if (first.score > second.score) {
                return -1;
            } else if (first.score < second.score) {
                return 1;
            } else if (Character.isUpperCase(first.text.charAt(0)) && Character.isLowerCase(second.text.charAt(0))) {
                return -1;
            } else {
                return Character.isLowerCase(first.text.charAt(0)) && Character.isUpperCase(second.text.charAt(0)) ? 1 : 0;
            }
        }
    }
}
