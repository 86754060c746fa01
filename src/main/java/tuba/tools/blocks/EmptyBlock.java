package tuba.tools.blocks;

public class EmptyBlock extends Change {
    public EmptyBlock() {
    }

    public EmptyBlock(long start, long end) {
        super(start, end, 0L);
    }

    @Override
    public byte[] toBytes() {
        return null;
    }
}
