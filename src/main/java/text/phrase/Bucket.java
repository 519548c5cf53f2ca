/*
 * Holds a width, a map of word forms seeded with the constructor's word, and the
 * TextStats.sentenceCount read at creation.
 */
package text.phrase;

import java.util.HashMap;

public class Bucket {
    public int width, state;
    public HashMap<String, WordCount> entries;

    public Bucket(int width, String word)
    {
        this.width = width;
        entries = new HashMap<String, WordCount>();
        entries.put(word, new WordCount(5));
        state = TextStats.sentenceCount;
    }
}
