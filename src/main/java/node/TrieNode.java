package node;

/**
 * A node of the number-prefix tree: a node made with a slot count holds child nodes by digit; a
 * node made with a label (the region file's name) is an end node that holds its loaded data in value.
 */
public class TrieNode {

    public TrieNode[] children;
    public Object key;
    public Object value;

    public TrieNode(int size) {
        children = new TrieNode[size];
    }

    public TrieNode(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public TrieNode getChild(int index) {
        return children != null && index >= 0 && index < children.length ? children[index] : null;
    }

    /** Puts the child in an empty slot; false when this node has no such slot or it is taken. */
    public boolean putChild(int index, TrieNode child) {
        if (children == null || index < 0 || index >= children.length || children[index] != null) return false;
        children[index] = child;
        return true;
    }
}
