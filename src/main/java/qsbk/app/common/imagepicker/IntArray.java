/*
 * Keeps a set of distinct ints as a singly linked list in insertion order. The head node is a
 * sentinel whose key holds the element count, and put, del and has walk the list recursively.
 */
package qsbk.app.common.imagepicker;

public class IntArray {
    private IntArray next;
    private int key;

    public IntArray() {
        this(0);
    }

    private IntArray(int k) {
        key = k;
    }

    public void put(int k) {
        put(this, k);
    }

    /**
     * Appends k only if it is absent. Putting 4, 7 and then 4 again leaves size 2, and toIntArray
     * gives [4, 7].
     */
    private void put(IntArray root, int k) {
        if (next == null) {
            next = new IntArray(k);
            root.key++;
        } else {
            if (next.key != k) {
                next.put(root, k);
            }
        }
    }

    public void del(int k) {
        del(this, k);
    }

    /**
     * Removes the first node holding k and lowers the count; a key that is not present changes
     * nothing.
     */
    private void del(IntArray root, int k) {
        if (next != null) {
            if (next.key == k) {
                next = next.next;
                root.key--;
            } else {
                next.del(root, k);
            }
        }
    }

    public boolean has(int k) {
        return next != null && (next.key == k || next.has(k));
    }

    public int[] toIntArray() {
        int[] ret = new int[key];
        IntArray n = this.next;
        for (int i = 0; i < key; i++) {
            ret[i] = n.key;
            n = n.next;
        }

        return ret;
    }

    public int size() {
        return key;
    }

}
