/*
 * A change that carries no data. Offset, position and max are other views of the inherited start
 * and end, and toBytes returns null, so there is nothing to serialize.
 */
package tuba.tools.blocks;

public class EmptyBlock extends Change {
    /**
     * A new block starts cleared rather than at a given range.
     */
    public EmptyBlock() {
        clear();
    }

    public EmptyBlock(long start, long end) {
        super(start, end, 0L);
    }

    /**
     * A cleared block runs from 0 to -1, so its length is 0.
     */
    public void clear() {
        setStart(0);
        setEnd(-1);
    }

    public long length() {
        return getLength();
    }

    public long getOffset() {
        return getStart();
    }

    public long getPosition() {
        return getStart();
    }

    public void setPosition(long position) {
        setStart(position);
    }

    public long getMax() {
        return getEnd();
    }

    @Override
    public byte[] toBytes() {
        return null;
    }
}
