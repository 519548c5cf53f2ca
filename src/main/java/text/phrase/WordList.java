/*
 * Phrase tokens plus related phrases; computeScore recomputes their weight and cross totals.
 */
package text.phrase;

import java.util.ArrayList;
import java.util.List;

public class WordList extends ArrayList<String> {
    public WordList(String delim) {
    }

    public List<Phrase> relations;
    public int crossCount;
    public int crossWeight;
    public int weight;
}
