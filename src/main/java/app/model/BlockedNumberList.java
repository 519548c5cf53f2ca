/*
 * Holds a serialized list of blocked numbers and a lookup index built from it. buildIndex splits
 * the entries into exact numbers, each mapped to its comment, and prefixes taken from entries that
 * end in '*'. isBlocked reads only that index and never the list, so buildIndex must run after the
 * list is loaded or changed.
 */
package app.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class BlockedNumberList {
    @Attribute
    private String name;
    @ElementList
    public List<BlockedNumber> list;
    /**
     * Maps each exact unformatted number to its comment. It is not serialized and is filled only
     * by buildIndex.
     */
    public HashMap<String, String> commentsByNumber;
    /**
     * Kept in parallel with prefixComments, so the same index gives a prefix and its comment.
     */
    public List<String> prefixes;
    public List<String> prefixComments;
    public boolean empty;

    public BlockedNumberList () {
        name = "";
        list = new ArrayList<>();
        commentsByNumber = new HashMap<>();
        prefixes = new ArrayList<>();
        prefixComments = new ArrayList<>();
        empty = true;
    }

    /**
     * Repeated numbers collapse in the set, so its size can be smaller than the list.
     */
    public HashSet<String> getUnformattedNumbers (){
        HashSet<String> set = new HashSet<>();
        for (BlockedNumber number : list) {
            set.add(number.number_unformatted);
        }
        return set;
    }

    /**
     * Checks for an exact match first, then scans the prefixes in order. For example, prefix
     * '7495' taken from '7495*' blocks '74951234567'. An empty or null number is never blocked.
     */
    public boolean isBlocked(final String number){
        if (TextUtils.isEmpty(number)) return false;
        if (commentsByNumber.containsKey(number)) return true;
        if (prefixes.size() == 0) return false;
        for (String prefix : prefixes) {
            if (number.startsWith(prefix)) return true;
        }
        return false;
    }

    public void buildIndex() {
        if (prefixes != null) {
            prefixes.clear();
        } else {
            prefixes = new ArrayList<>();
        }
        if (prefixComments != null) {
            prefixComments.clear();
        } else {
            prefixComments = new ArrayList<>();
        }
        if (commentsByNumber != null) {
            commentsByNumber.clear();
        } else {
            commentsByNumber = new HashMap<>();
        }
        // For '7495*', p is 4 and '7495' becomes a prefix. A lone '*' gives p 0 and is dropped.
        // '12*3*' ends in '*' but is cut at its first '*', which gives '12'.
        for (BlockedNumber number : list) {
            if (number.number_unformatted.endsWith("*")) {
                int p = number.number_unformatted.indexOf('*');
                if (p > 0) {
                    prefixes.add(number.number_unformatted.substring(0, p));
                    prefixComments.add(TextUtils.isEmpty(number.comment) ? "" : number.comment);
                }
            } else {
                commentsByNumber.put(number.number_unformatted, TextUtils.isEmpty(number.comment) ? "" : number.comment);
            }
        }
        empty = ((commentsByNumber.size() == 0) && (prefixes.size() == 0));
    }
}
