/*
 * Serializes a removal change as a fixed 25-byte record: one leading byte, then three longs for
 * start, end and target. read() rebuilds it and expects that leading byte to be already consumed.
 */
package tuba.tools.blocks;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tuba.tools.codec.HexException;

public class RemoveBlock extends Change {

    public RemoveBlock(long start, long end, long currentEnd) {
        super(start, end, currentEnd);
    }

    /**
     * Reads the three longs in the order toBytes writes them, so the stream must already be past
     * the leading byte. A short stream ends in EOFException from DataInputStream.
     */
    public static RemoveBlock read(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        long start = din.readLong();
        long end = din.readLong();
        long currentEnd = din.readLong();
        return new RemoveBlock(start, end, currentEnd);
    }

    @Override
    public byte[] toBytes() throws HexException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dou = new DataOutputStream(bout);
        try {
            dou.writeByte(-14);
            dou.writeLong(getStart());
            dou.writeLong(getEnd());
            dou.writeLong(getTarget());
        } catch (IOException e) {
            // An IOException from the in-memory streams is rethrown as HexException carrying only
            // its message.
            throw new HexException(e.getMessage());
        }
        return bout.toByteArray();
    }

    @Override
    public String toString() {
        String strSt = "start position : " + getStart() + "\n";
        String strEnd = "end position   : " + getEnd() + "\n";
        return "Block type     : REMOVE\n" + strSt + strEnd;
    }
}
