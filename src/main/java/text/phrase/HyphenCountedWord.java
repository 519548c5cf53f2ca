/*
 * Pairs a word with a reduced weight and a count of its hyphens and uppercase letters, and orders
 * such words so that sorting puts words with separators and larger weights first;
 * NameCandidate.displayName returns the word at the head of that order.
 */
package text.phrase;

public class HyphenCountedWord implements Comparable {
    public String word;
    public int weight, separatorCount;

    public HyphenCountedWord(String word, int weight)
    {
        this.word = word;
        // Integer division, so a count of 12 gives weight 2 and any count below 5 gives 0; a count
        // must reach 15 before the weight exceeds 2 and the product rule in compareTo applies.
        this.weight = weight / 5;
        int separatorCount = 0;
        for (int itr = 0, wlen = word.length(); itr < wlen; ++itr) {
            char c = word.charAt(itr);
            if (c == '-' || Character.isUpperCase(c))
                ++separatorCount;
        }
        this.separatorCount = separatorCount;
    }

    @Override
    public int compareTo(Object o) {
        HyphenCountedWord _other = (HyphenCountedWord)o;
        if (separatorCount > 0 && _other.separatorCount == 0)
            return -1;
        if (separatorCount == 0 && _other.separatorCount > 0)
            return 1;
        // After the separator checks, either both sides have separators or neither does; a weight
        // above 2 lets weight times separators decide, so weight 3 with 2 separators (6) sorts
        // before weight 4 with 1 separator (4).
        if (weight > 2 && weight * separatorCount > _other.weight * _other.separatorCount)
            return -1;
        if (_other.weight > 2 && weight * separatorCount < _other.weight * _other.separatorCount)
            return 1;
        if (weight > _other.weight)
            return -1;
        if (weight < _other.weight)
            return 1;
        if (separatorCount > _other.separatorCount)
            return -1;
        if (separatorCount < _other.separatorCount)
            return 1;
        return 0;
    }
}
