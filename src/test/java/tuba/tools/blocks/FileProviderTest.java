/*
 * Checks FileProvider, an editable view whose inserts, inclusive range deletions and overwrites
 * sit over a file's bytes. Edits are read back through readBytes, getByte and search, and are
 * undone one by one. Saves go in place or to another file, and saveChanges writes a gzip diff that
 * loadChanges replays onto another provider. Expected arrays are built from slices of the seeded
 * original with join and part.
 */
package tuba.tools.blocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tuba.tools.R;
import tuba.tools.codec.HexException;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] random(int size, int seed) {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        return b;
    }

    private File file(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static byte[] part(byte[] b, int from, int to) {
        return Arrays.copyOfRange(b, from, to);
    }

    // The whole edited view through readBytes, which stops at change boundaries.
    private static byte[] view(FileProvider p) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (long pos = 0; pos < p.getLength(); ) {
            byte[] b = p.readBytes(pos, 1 << 20);
            out.write(b, 0, b.length);
            pos += b.length;
        }
        return out.toByteArray();
    }

    @Test
    public void editsReadAcrossChangesAndUndo() throws Exception {
        byte[] o = random(1000, 1);
        FileProvider p = new FileProvider(file("a.bin", o));
        // Inserting at 1010, past the 1000-byte end, is accepted and adds only its two bytes
        // (1012), with no filler for the gap.
        p.insert(1010, new byte[]{1, 2});
        assertEquals(1012, p.getLength());
        p.undo();
        assertEquals(1000, p.getLength());

        byte[] abc = {'A', 'B', 'C'}, xy = {'X', 'Y'};
        p.insert(10, abc);
        // Both ends are included: after the 3-byte insert, view bytes 20 to 24 are o[17] to o[21],
        // so five bytes go.
        p.deleteRange(20, 24);
        p.write(5, xy);
        // Overwrites the inserted C, as A is at 10 and B at 11.
        p.write(12, new byte[]{'Z'});
        byte[] want = join(part(o, 0, 5), xy, part(o, 7, 10), new byte[]{'A', 'B', 'Z'},
                part(o, 10, 17), part(o, 22, 1000));
        assertEquals(want.length, p.getLength());
        assertArrayEquals(want, view(p));
        for (int i = want.length - 1; i >= 0; i--) assertEquals("at " + i, want[i], p.getByte(i));
        // At the end position, readBytes gives null and getByte gives 0, without throwing.
        assertNull(p.readBytes(want.length, 4));
        assertEquals(0, p.getByte(want.length));

        // B at 11, Z at 12 and o[10] at 13 form a match that crosses from edited bytes into
        // original ones.
        assertEquals(11, p.search(0, new byte[]{'B', 'Z', o[10]}, false));
        assertEquals(14, p.search(0, part(o, 11, 14), false));
        // A backward search still reports the index where the match starts.
        assertEquals(14, p.search(want.length - 1, part(o, 11, 14), true));
        assertEquals(5, p.search(20, new byte[]{'X', 'Y'}, true));
        assertEquals(-1, p.search(0, new byte[]{'Y', 'X'}, false));
        assertEquals(-1, p.search(want.length - 1, new byte[]{'Y', 'X'}, true));
        // XY starts at 5, before 6, so a forward match must start at or after the given position.
        assertEquals(-1, p.search(6, new byte[]{'X', 'Y'}, false));

        // Undo goes back in reverse order: the Z write (C returns at 12), then the XY write
        // (length stays 998), then the deletion (1003, with o[17] back at 20), then the ABC
        // insert.
        p.undo();
        assertEquals('C', p.getByte(12));
        p.undo();
        assertEquals(o[5], p.getByte(5));
        assertEquals(want.length, p.getLength());
        p.undo();
        assertEquals(1003, p.getLength());
        assertEquals(o[17], p.getByte(20));
        p.undo();
        assertEquals(1000, p.getLength());
        assertArrayEquals(o, view(p));
        assertFalse(p.hasEdits());
    }

    @Test
    public void saveInPlaceAndSaveAs() throws Exception {
        // Over 2 MiB, so a save copies in more than one step.
        byte[] o = random(3 * 1024 * 1024, 2);
        File f = file("big.bin", o);
        FileProvider p = new FileProvider(f);
        byte[] r = {9, 8, 7, 6}, ins = {1, 2, 3};
        p.write(8, r);
        // Inserting at 10 splits the 4-byte write after its second byte: 9 8, then 1 2 3, then 7
        // 6.
        p.insert(10, ins);
        byte[] grown = join(part(o, 0, 8), part(r, 0, 2), ins, part(r, 2, 4), part(o, 12, o.length));
        assertArrayEquals(grown, view(p));
        File copy = new File(tmp.getRoot(), "copy.bin");
        p.saveAs(copy);
        assertArrayEquals(grown, Files.readAllBytes(copy.toPath()));
        assertArrayEquals(o, Files.readAllBytes(f.toPath()));

        p.save();
        assertArrayEquals(grown, Files.readAllBytes(f.toPath()));
        assertFalse(p.hasEdits());
        assertEquals(r[0], p.getByte(8));

        // Bytes 100 to 199 of grown are removed; the write at 50 lies before them and keeps its
        // place.
        p.deleteRange(100, 199);
        p.write(50, new byte[]{5});
        p.save();
        grown[50] = 5;
        byte[] shrunk = join(part(grown, 0, 100), part(grown, 200, grown.length));
        assertArrayEquals(shrunk, Files.readAllBytes(f.toPath()));
        assertArrayEquals(shrunk, view(p));

        p.write(0, new byte[]{42});
        p.save();
        assertEquals(42, Files.readAllBytes(f.toPath())[0]);
        try {
            p.save();
            fail();
        } catch (HexException e) {
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nothing_to_save), e.getMessage());
        }

        // An insert and a larger removal pull opposite ways, across the 2 MiB steps; then a
        // 4-byte write from the last byte grows the view by 3.
        byte[] now = Files.readAllBytes(f.toPath()), tail = {0x11, 0x22, 0x33, 0x44};
        p.insert(16, ins);
        // After the 3-byte insert, view position 2500000 is now[2499997], so now[2499997] to
        // now[2500096] are removed.
        p.deleteRange(2500000, 2500099);
        // The view now holds now.length - 97 bytes, so now.length - 98 is its last index, which
        // holds now's last byte; the write replaces that byte and appends three more.
        p.write(now.length - 98, tail);
        byte[] mixed = join(part(now, 0, 16), ins, part(now, 16, 2499997), part(now, 2500097, now.length - 1), tail);
        assertArrayEquals(mixed, view(p));
        // as a cancelled save leaves it
        p.cancel();
        p.saveAs(copy);
        assertArrayEquals(mixed, Files.readAllBytes(copy.toPath()));
        p.save();
        assertArrayEquals(mixed, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void changesRoundTripThroughDiffFile() throws Exception {
        byte[] o = random(200000, 3);
        FileProvider p = new FileProvider(file("a.bin", o));
        // Blocks over 64 KiB, which a single read of the gzip stream does not fill.
        p.insert(100, random(70000, 4));
        // The deletion covers o[50] to o[99] and the first 50 bytes of the block just inserted at
        // 100.
        p.deleteRange(50, 149);
        p.write(150000, random(80000, 5));
        // The view is 269900 bytes here (200000 + 70000 - 100), so this insert lands past its end.
        p.insert(300000, new byte[]{1});
        File diff = new File(tmp.getRoot(), "a.diff");
        p.saveChanges(diff);

        FileProvider q = new FileProvider(file("b.bin", o));
        q.loadChanges(diff);
        assertEquals(p.getLength(), q.getLength());
        assertArrayEquals(view(p), view(q));

        String error = RuntimeEnvironment.getApplication().getString(R.string.diff_format_error);
        File plain = file("plain.diff", "not a diff".getBytes());
        File unknown = new File(tmp.getRoot(), "unknown.diff");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(unknown))) {
            out.write(new byte[]{1, 0, 0});
        }
        for (File bad : new File[]{plain, unknown}) {
            try {
                q.loadChanges(bad);
                fail(bad.getName());
            } catch (HexException e) {
                assertEquals(error, e.getMessage());
            }
        }
        // A failed load leaves q's view as the earlier replay made it.
        assertArrayEquals(view(p), view(q));
    }
}
