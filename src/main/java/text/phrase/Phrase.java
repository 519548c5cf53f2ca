/*
 * Holds a phrase's display text, its normalized form (which NameCandidate.displayName uses as a
 * docFrequencies key), its tokens and flags, and the tokenCount and score that order phrases.
 */
package text.phrase;

import java.util.List;

public class Phrase implements Comparable {
    public String text;
    public String normalized;
    public List<String> tokens;
    public List<Boolean> flags;
    public int tokenCount;
    public double score;
    public int start, end;

    public Phrase(String text, String normalized, List<String> tokens, List<Boolean> flags) {
        this.text = text;
        this.normalized = normalized;
        this.tokens = tokens;
        this.flags = flags;
    }

    /**
     * True only when this phrase is strictly shorter and its first tokenCount tokens appear
     * contiguously in _other's; for example, [red, fox] lies inside [big, red, fox] at offset 1,
     * and equal lengths always give false.
     */
    public boolean containsTokens(Phrase _other) {
        boolean contains = false;
        if (tokenCount < _other.tokenCount) {
            for (int itr = 0, rlen = _other.tokenCount - tokenCount; itr <= rlen; ++itr) {
                contains = true;
                for (int itr1 = 0; itr1 < tokenCount; ++itr1) {
                    if (!tokens.get(itr1).equals(_other.tokens.get(itr + itr1))) {
                        contains = false;
                        break;
                    }
                }
                if (contains)
                    break;
            }
        }
        return contains;
    }

    @Override
    public int compareTo(Object o) {
        Phrase _other = (Phrase) o;
        // Equal lengths compare by score; otherwise the longer phrase comes first.
        if ((tokenCount == _other.tokenCount && score > _other.score) || (tokenCount != _other.tokenCount && !containsTokens(_other) && (_other.containsTokens(this) || tokenCount > _other.tokenCount)))
            return -1;
        // Equal length with equal score gives 0; any length difference that did not return -1
        // above returns 1.
        return (tokenCount == _other.tokenCount && score < _other.score) || (tokenCount != _other.tokenCount) ? 1 : 0;
    }
}
