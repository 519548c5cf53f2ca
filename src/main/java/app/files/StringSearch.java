package app.files;

import java.util.HashMap;

public class StringSearch
{

    /**
     * Result class is providing the search result. Actually it could be
     * regarded as a structure since all fields are public
     * and there are no methods.
     */
    public static class SearchResult {

        /**
         * Index of the match
         */
        public int index = -1;
    }

    /**
     * Fuzzy search implementation based on
     * <a href="http://en.wikipedia.org/wiki/Bitap_algorithm">Bitap Algorithm</a>
     * The difference between accurate search and fuzzy one is appropriate results
     * provided for case then pattern does not occurs in the text exactly as a
     * substring. This fuzzy algorithm was named as Bitap.
     *
     * @param text
     *            Text area to search in
     * @param key
     *            Pattern to search for
     * @param errors
     *            Errors allowed to search for
     */
    public static SearchResult fuzzySearch(String text, final String key, int errors) {

        //The result of search
        SearchResult result = new SearchResult();
        //Try to search accurate substring
        int accIndex = text.indexOf(key);
        //If match found, no need to search Bitap, just terminate
        if (accIndex != -1)
        {
            result.index = accIndex;
            return result;
        }

        //Builds the mapping for precalculated char-value array
        HashMap<Character, Integer> alphabet = new HashMap<>();
        char[] chars = key.toCharArray();
        //All the chars inside the key could be added into our alphabet without duplicates
        for (char c : chars) {
            alphabet.put(c, 0);
        }
        //The index of current char in the key
        int charIndex = 0;
        //Build the precalculated vectors for every possible symbol
        for (char c : chars) {
            /*
             * Binary OR operator is used here to avoid losing previous data.
             * For example if we provide the key with same chars like "aaaa"
             * then for each next character of the key mask was setting up
             * starting from right(last) char of the key. That's why all char
             * masks were being overridden except for the last one.
             */
            alphabet.put(c, alphabet.get(c) | (1 << (key.length() - charIndex - 1)));
            ++charIndex;
        }
        //Bit that marks a full match of the pattern
        int patternBit = 1 << (key.length() - 1);
        //Init vector to store error for text to match with pattern across two iterations
        int[] previousSearchVector = new int[0];
        //With the increasing of error count new vector is being added
        for (int error = 0; error <= errors; error++) {
            //Init the current vector
            int[] currentSearchVector = new int[text.length() + key.length() + 2];
            //Set up basic error for the current vector
            currentSearchVector[text.length() + key.length() + 1] = (1 << error) - 1;
            //Count bit vector for every char in the text
            for (int j = text.length() + key.length(); j > 0; j--) {
                //Prepare the bit array for current char in the text
                //As far current search vector has one char longer than text we anyway could take '0' element in case we are
                //out of text boundaries.
                int charMatchVector = ((text.length() > j - 1  && alphabet.containsKey(text.charAt(j - 1))) ? alphabet.get(text.charAt(j - 1)) : 0);
                //The element value is a bit mask which show bits differences onto the pattern.
                if (error == 0)
                    //For accurate match we shift the vector from previous step
                    //and keep only the bits matching the current char.
                    currentSearchVector[j] = ((currentSearchVector[j+1] << 1) | 1) & charMatchVector;
                else
                    //For non accurate search the vector of the previous error level
                    //is also taken into account, allowing one more mismatch
                    currentSearchVector[j] = ((currentSearchVector[j+1] << 1) | 1) & charMatchVector
                            | (((previousSearchVector[j+1] | previousSearchVector[j]) << 1) | 1)
                            | previousSearchVector[j+1];
                if ((currentSearchVector[j] & patternBit) != 0) {
                    //If matched the original pattern by the Bit we immediately breaks the search
                    //The index of the first char of the match inside the text is (j - 1)
                    result.index = j-1;
                    return result;
                }
            }

            //Prepare the data for next iteration (which involves a errors count + 1)
            previousSearchVector = currentSearchVector;
        }
        return result;
    }
}
