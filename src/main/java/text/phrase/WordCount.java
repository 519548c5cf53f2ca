/*
 * Mutable occurrence counter kept per stem in TextStats.wordFrequencies.
 */
package text.phrase;

public class WordCount {
    public WordCount(int i) {
        count = i;
    }

    public int count;
}
