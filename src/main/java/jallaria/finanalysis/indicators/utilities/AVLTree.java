package jallaria.finanalysis.indicators.utilities;

/**
 * Self-balancing (AVL) binary search tree that keeps the size of every subtree, so that order
 * statistics and ranks take O(log n). Equal keys are allowed.
 * @param <K> the key type.
 * @param <V> the type of the value stored with each key.
 */
public class AVLTree<K extends Comparable<K>, V> {

    /**
     * size counts this node and everything below it. height is 1 for a leaf and 0 for null, as
     * height() and size() return.
     */
    static class Node<K, V> {
        K key;
        V value;
        Node<K, V> left, right;
        int height = 1, size = 1;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }
    }

    Node<K, V> root = null;

    /**
     * Constructor.
     * @param capacity the expected number of entries (nodes are allocated as entries are added).
     */
    public AVLTree(int capacity) {
    }

    /**
     * Adds an entry; an entry with an equal key may already be there.
     * @param key the key.
     * @param value the value.
     */
    public void add(K key, V value) {
        root = add(root, key, value);
    }

    /**
     * Removes one entry whose key is equal to the given one, if there is any.
     * @param key the key.
     */
    public void remove(K key) {
        root = remove(root, key);
    }

    /**
     * @return an iterator at the smallest key (not valid if the tree is empty).
     */
    public AVLTreeIterator<K, V> first() {
        return new AVLTreeIterator<K, V>(this, 0);
    }

    /**
     * @return an iterator at the largest key (not valid if the tree is empty).
     */
    public AVLTreeIterator<K, V> last() {
        // On an empty tree the rank is -1, so the iterator is invalid.
        return new AVLTreeIterator<K, V>(this, size(root) - 1);
    }

    /**
     * @param i the rank, counted from 0.
     * @return an iterator at the i-th smallest key (not valid if i is out of range).
     */
    public AVLTreeIterator<K, V> orderStatisticIterator(int i) {
        return new AVLTreeIterator<K, V>(this, i);
    }

    /**
     * @param key the key.
     * @return an iterator at the greatest key that is less than or equal to the given one
     * (the last of them if there are several; not valid if there is none).
     */
    public AVLTreeIterator<K, V> lessOrEqualIterator(K key) {
        // position stays -1 when every key is greater, which gives an invalid iterator.
        int position = -1, rank = 0;
        for (Node<K, V> node = root; node != null; ) {
            // Equal keys send the walk right, so it ends at the last of them: for keys 1, 2, 2, 3
            // and key 2 the position is 2.
            if (node.key.compareTo(key) <= 0) {
                position = rank + size(node.left);
                rank = position + 1;
                node = node.right;
            } else {
                node = node.left;
            }
        }
        return new AVLTreeIterator<K, V>(this, position);
    }

    /**
     * @return an independent copy of the tree.
     */
    @Override
    public AVLTree<K, V> clone() {
        AVLTree<K, V> copy = new AVLTree<K, V>(size(root));
        copy.root = copy(root);
        return copy;
    }

    /**
     * Walks down by rank, taking off each skipped left subtree and node. A negative or too large i
     * ends at null.
     */
    Node<K, V> node(int i) {
        Node<K, V> node = root;
        while (node != null) {
            int leftSize = size(node.left);
            if (i < leftSize) {
                node = node.left;
            } else if (i == leftSize) {
                return node;
            } else {
                i -= leftSize + 1;
                node = node.right;
            }
        }
        return null;
    }

    private Node<K, V> add(Node<K, V> node, K key, V value) {
        if (node == null)
            return new Node<K, V>(key, value);
        // Equal keys go right, so ties keep their insertion order in the ascending walk.
        if (key.compareTo(node.key) < 0)
            node.left = add(node.left, key, value);
        else
            node.right = add(node.right, key, value);
        // Rebalancing on the way back up also refreshes the height and size of every ancestor of
        // the new node.
        return balance(node);
    }

    private Node<K, V> remove(Node<K, V> node, K key) {
        if (node == null)
            return null;
        int comparison = key.compareTo(node.key);
        if (comparison < 0) {
            node.left = remove(node.left, key);
        } else if (comparison > 0) {
            node.right = remove(node.right, key);
        } else {
            if (node.left == null)
                return node.right;
            if (node.right == null)
                return node.left;
            // With two children, copy the in-order successor here and then remove that very node.
            // Removing by key could hit another equal key and lose its value.
            Node<K, V> successor = node.right;
            while (successor.left != null)
                successor = successor.left;
            node.key = successor.key;
            node.value = successor.value;
            node.right = removeFirst(node.right);
        }
        return balance(node);
    }

    private Node<K, V> removeFirst(Node<K, V> node) {
        if (node.left == null)
            return node.right;
        node.left = removeFirst(node.left);
        return balance(node);
    }

    private Node<K, V> balance(Node<K, V> node) {
        // Children may have changed, so height and size are recomputed before the heights are
        // compared.
        update(node);
        int difference = height(node.left) - height(node.right);
        if (difference > 1) {
            // The left-right case needs a double rotation. On equal heights, which can happen
            // after a removal, one rotation is enough.
            if (height(node.left.left) < height(node.left.right))
                node.left = rotateLeft(node.left);
            return rotateRight(node);
        }
        if (difference < -1) {
            if (height(node.right.right) < height(node.right.left))
                node.right = rotateRight(node.right);
            return rotateLeft(node);
        }
        return node;
    }

    private Node<K, V> rotateRight(Node<K, V> node) {
        Node<K, V> top = node.left;
        node.left = top.right;
        top.right = node;
        // node is now below top, so it is updated first.
        update(node);
        update(top);
        return top;
    }

    private Node<K, V> rotateLeft(Node<K, V> node) {
        Node<K, V> top = node.right;
        node.right = top.left;
        top.left = node;
        update(node);
        update(top);
        return top;
    }

    private static <K, V> Node<K, V> copy(Node<K, V> node) {
        if (node == null)
            return null;
        Node<K, V> result = new Node<K, V>(node.key, node.value);
        result.left = copy(node.left);
        result.right = copy(node.right);
        // Height and size are copied, not recomputed. Keys and values are the same objects as in
        // the source tree.
        result.height = node.height;
        result.size = node.size;
        return result;
    }

    private static void update(Node<?, ?> node) {
        node.height = Math.max(height(node.left), height(node.right)) + 1;
        node.size = size(node.left) + size(node.right) + 1;
    }

    private static int height(Node<?, ?> node) {
        return node == null ? 0 : node.height;
    }

    private static int size(Node<?, ?> node) {
        return node == null ? 0 : node.size;
    }

    /**
     * A position in the ascending order of the keys of a tree.
     */
    public static class AVLTreeIterator<K extends Comparable<K>, V> {

        /**
         * The rank of the current key, counted from 0.
         */
        int position;

        AVLTree<K, V> tree;
        Node<K, V> node;

        /**
         * The iterator keeps a rank, not a path. Each move walks from the root again, so an add or
         * remove in between shifts what the rank points to.
         */
        AVLTreeIterator(AVLTree<K, V> tree, int position) {
            this.tree = tree;
            this.position = position;
            node = tree.node(position);
        }

        /**
         * @return true while the iterator is at a key of the tree.
         */
        public boolean getValid() {
            return node != null;
        }

        /**
         * @return the current key.
         */
        public K getKey() {
            return node.key;
        }

        /**
         * @return the rank of the current key, counted from 0.
         */
        public int getPosition() {
            return position;
        }

        /**
         * Moves to the next key in ascending order.
         * @return true if the iterator is still valid.
         */
        public boolean next() {
            // position grows even past the end, so later calls stay invalid.
            node = tree.node(++position);
            return node != null;
        }
    }
}
