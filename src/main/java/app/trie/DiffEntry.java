package app.trie;

import app.proto.phone.LongKeyedMap;

import java.util.HashMap;
import java.util.List;

import node.TrieNode;

public class DiffEntry extends TrieNode
{
    public List<String> names;
    public HashMap<String, Integer> nameToIndex;

    public DiffEntry(String label)
    {
        super(label, null);
    }

    public LongKeyedMap.Builder data;

    public String getName(int idx)
    {
        if (idx >= 0 && idx < names.size())
        {
            return names.get(idx);
        }
        return null;
    }

    public void clear()
    {
        data = null;
        names = null;
        nameToIndex = null;
    }
}
