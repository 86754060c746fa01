/*
 * Checks the HexUtils conversions between bytes, hex text and numbers, and the order
 * FileNameComparator gives a FileEntry list. Each assertion pins one input to its result, chosen
 * at the edges. These include one-digit groups and separators in hex text, empty input, range
 * bounds in either order, sign bits, too-long input, and names that differ only in case.
 */
package tuba.tools.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HexUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hexTextAndNumberConversions() {
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, HexUtils.hexToBytes("0A ff"));
        // A one-digit group gives one byte, 0x01, instead of pairing with the next digit.
        assertArrayEquals(new byte[]{0x01, 0x23}, HexUtils.hexToBytes("1 23"));
        assertArrayEquals(new byte[]{(byte) 0xab, (byte) 0xcd}, HexUtils.hexToBytes("ab:cd"));
        assertEquals(0, HexUtils.hexToBytes("").length);
        assertEquals("00ff807f", HexUtils.bytesToHex(new byte[]{0, -1, -128, 127}));
        assertEquals("0a", HexUtils.byteToHex((byte) 10));
        assertEquals("0000001a", HexUtils.toPaddedHex(0x1a, 4));
        // Only the low bytes are kept: 0x123456 at two bytes gives 3456, while 0x1a at four bytes
        // is zero-padded.
        assertEquals("3456", HexUtils.toPaddedHex(0x123456, 2));
        assertEquals('A', HexUtils.charOf((byte) 'A'));
        // Line feed and DEL both show as a dot.
        assertEquals('.', HexUtils.charOf((byte) 10));
        assertEquals('.', HexUtils.charOf((byte) 127));

        assertTrue(HexUtils.inRange(2, 2, 10));
        // Bounds may come in either order and are inclusive: 10 lies in 10..2, while 1 does not.
        assertTrue(HexUtils.inRange(10, 10, 2));
        assertFalse(HexUtils.inRange(11, 2, 10));
        assertFalse(HexUtils.inRange(1, 10, 2));
    }

    @Test
    public void bytesNumbersAndEndianness() {
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 1, 2}, HexUtils.toBytes(0x0102L));
        // The result is eight bytes, big-endian, in two's complement, so -2 ends in 0xfe.
        assertArrayEquals(new byte[]{-1, -1, -1, -1, -1, -1, -1, -2}, HexUtils.toBytes(-2L));
        assertEquals(258, HexUtils.toLong(new byte[]{1, 2}));
        // Bytes are read as unsigned and big-endian, so {-1, -128} is 0xff80 and seven 0xff bytes
        // stay positive; eight bytes are refused further down.
        assertEquals(0xff80L, HexUtils.toLong(new byte[]{-1, -128}));
        assertEquals(0xffffffffffffffL, HexUtils.toLong(new byte[]{-1, -1, -1, -1, -1, -1, -1}));
        assertEquals(0, HexUtils.toLong(new byte[0]));
        assertEquals(255, HexUtils.unsigned((byte) -1));

        byte[] little = {1, 2, 3, 4};
        HexUtils.reverse(little);
        assertArrayEquals(new byte[]{4, 3, 2, 1}, little);
        byte[] odd = {1, 2, 3};
        HexUtils.reverse(odd);
        assertArrayEquals(new byte[]{3, 2, 1}, odd);
        // Zeros go on the left, or on the right when the flag is true; input longer than size
        // throws.
        assertArrayEquals(new byte[]{0, 0, 1, 2}, HexUtils.padBytes(new byte[]{1, 2}, 4, false));
        assertArrayEquals(new byte[]{1, 2, 0, 0}, HexUtils.padBytes(new byte[]{1, 2}, 4, true));
        try {
            HexUtils.padBytes(new byte[]{1, 2, 3}, 2, false);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            HexUtils.toLong(new byte[8]);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void fileListOrder() throws Exception {
        File dir = tmp.newFolder("dir");
        for (String d : new String[]{"b", "A"}) new File(dir, d).mkdir();
        for (String f : new String[]{"c.txt", "B.bin", "a.bin"}) new File(dir, f).createNewFile();
        List<FileEntry> entries = new ArrayList<>();
        for (String f : new String[]{"c.txt", "b", "B.bin", "A", "a.bin"}) {
            entries.add(new FileEntry(new File(dir, f)));
        }
        entries.add(new FileEntry(dir.getParent(), FileType.PARENT_FILE));
        entries.add(new FileEntry("/", FileType.ROOT_FILE));
        Collections.sort(entries, new FileNameComparator());
        List<String> names = new ArrayList<>();
        // The root entry is recorded by its path, every other entry by toString.
        for (FileEntry e : entries) names.add(e.getAbsolutePath().equals("/") ? "/" : e.toString());
        // The order is root first, then the parent entry under its folder name, then directories,
        // then files, with names compared ignoring case (A before b, a.bin before B.bin).
        assertEquals(Arrays.asList("/", dir.getParentFile().getName(), "A", "b", "a.bin", "B.bin", "c.txt"),
                names);
        assertTrue(entries.get(1).isParent());
    }
}
