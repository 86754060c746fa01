/*
 * Abstract edit holding an inclusive byte range and a target value; each subclass supplies its
 * serialized form through toBytes.
 */
package tuba.tools.blocks;

import java.io.Serializable;

import tuba.tools.codec.HexException;

/**
 * One edit laid over the file: the inclusive range start..end it covers and target, the
 * maxPosition the provider had when the edit was made.
 */
public abstract class Change implements Serializable {

    private long start;
    private long end;
    private long target;

    /**
     * Leaves start, end and target all at 0.
     */
    public Change() {
    }

    public Change(long start, long end, long target) {
        this.start = start;
        this.end = end;
        this.target = target;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * The range is inclusive: start 4 and end 7 give 4; end one below start gives 0.
     */
    public long getLength() {
        return end - start + 1;
    }

    public long getTarget() {
        return target;
    }

    /**
     * Reads the same field as getTarget, so the two getters always agree.
     */
    public long getPreviousMaxPosition() {
        return target;
    }

    public abstract byte[] toBytes() throws HexException;
}
