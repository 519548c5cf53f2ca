package app.trie;

import node.TrieNode;

/**
 * Trie node with a fixed number of child slots
 */
public class LeafNode extends TrieNode
{
    public LeafNode(int size)
    {
        super(size);
    }
}
