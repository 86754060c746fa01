/*
 * Insertion that writes itself as a tagged record and can be read back. toBytes starts the record
 * with a tag byte, but read begins at the start field, so the caller must consume the tag before
 * calling read.
 */
package tuba.tools.blocks;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tuba.tools.codec.HexException;

public class Insert extends DataChange {

    public Insert(long startPos, byte[] data, long target) {
        super(startPos, data, target);
    }

    /**
     * Fields are read in the order toBytes writes them after the tag: long start, int length, the
     * data, long target.
     */
    public static Insert read(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        long start = din.readLong();
        int len = din.readInt();
        // A negative length makes the allocation throw, and a stream ending early makes readFully
        // throw EOFException.
        byte[] data = new byte[len];
        din.readFully(data);
        long target = din.readLong();
        return new Insert(start, data, target);
    }

    @Override
    public byte[] toBytes() throws HexException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dou = new DataOutputStream(bout);
        try {
//            insert block, same layout as replace block
//            MAGIC_BYTE(byte) start(long) length(int) bytes(byte[]) target(long)
            dou.writeByte(-15);
            dou.writeLong(getStart());
            dou.writeInt(data.length);
            dou.write(data);
            dou.writeLong(getTarget());
        } catch (IOException e) {
            // Writing to a ByteArrayOutputStream does not throw; any IOException would be rethrown
            // as a HexException carrying the same message.
            throw new HexException(e.getMessage());
        }
        // Two data bytes give 1 + 8 + 4 + 2 + 8 = 23 bytes.
        return bout.toByteArray();
    }
}
