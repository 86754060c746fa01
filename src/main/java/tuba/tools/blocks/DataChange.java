/*
 * Change whose end comes from the length of its payload rather than being passed in.
 */
package tuba.tools.blocks;

/**
 * A change carrying its own bytes, which cover start..start + data.length - 1.
 */
public abstract class DataChange extends Change {

    byte[] data;

    public DataChange(long start, byte[] data, long target) {
        // A 3-byte payload at 10 ends at 12; an empty payload ends at 9, giving length 0.
        super(start, start + data.length - 1, target);
        this.data = data;
    }
}
