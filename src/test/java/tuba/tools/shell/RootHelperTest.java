/*
 * Runs RootHelper and Terminal against a real shell on a Linux host with /proc. Before each test,
 * busybox is installed and a terminal is started on the shared RootHelper singleton. The tests
 * compare getMountPoint with what /proc/self/mounts says, and check that commands sent back to
 * back each get only their own output. They also check the digits and error messages of
 * getOctalFileAccess.
 */
package tuba.tools.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final RootHelper rh = RootHelper.getInstance();

    @Before
    public void startShell() throws Exception {
        RootHelper.installBusybox(context);
        rh.startTerminal(context, false);
    }

    // The longest mount point that prefixes the real path, as /proc/self/mounts lists them.
    private static String[] expectedMount(String path) throws IOException {
        // best starts empty, so the first matching mount replaces it. Field 1 of a mounts line is
        // the mount point and field 3 its comma-separated options; for example, /proc with
        // rw,nosuid gives {"/proc", "true"}.
        String[] best = {"", ""};
        for (String line : Files.readAllLines(Paths.get("/proc/self/mounts"))) {
            String[] f = line.split(" ");
            if (path.startsWith(f[1]) && f[1].length() > best[0].length()) {
                best = new String[]{f[1], String.valueOf(Arrays.asList(f[3].split(",")).contains("rw"))};
            }
        }
        return best;
    }

    @Test
    public void mountPointOfFile() throws Exception {
        File file = tmp.newFile("m.bin");
        File proc = new File("/proc/self/status");
        FileMountInfo[] infos = new FileMountInfo[2];
        // the first lookup starts the shell itself
        rh.finish();
        for (int i = 0; i < 2; i++) {
            File f = i == 0 ? file : proc;
            // The expected side uses the canonical parent directory, while the lookup gets the
            // absolute file path.
            String[] want = expectedMount(f.getParentFile().getCanonicalPath());
            infos[i] = rh.getMountPoint(context, f.getAbsolutePath());
            assertEquals(want[0], infos[i].getMountPoint());
            assertEquals(want[1], String.valueOf(infos[i].isRw()));
        }
        // A temporary folder must sit on a writable mount.
        assertTrue(infos[0].isRw());
        // "/proc" must win over "/".
        assertTrue(infos[1].getMountPoint().length() > 1);
    }

    @Test
    public void commandsBackToBackEachGetTheirOutput() throws Exception {
        // The shell's prompt for one command may land on the first line of the next one's output.
        for (int i = 0; i < 100; i++)
            assertEquals(Arrays.asList("line " + i), rh.executeCommand(context, "echo line " + i));
        // output lines that hold the command's own text are kept
        tmp.newFile("tools");
        Terminal terminal = new Terminal("/system/bin/sh");
        terminal.execute("cd '" + tmp.getRoot() + "'");
        assertEquals(Arrays.asList("tools"), terminal.execute("ls"));
        terminal.finish();
    }

    @Test
    public void octalFileAccess() throws Exception {
        // The apostrophe in the name checks that the path reaches the shell intact.
        File file = tmp.newFile("it's a.bin");
        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
        // Each rwx group sums r=4, w=2 and x=1: rw- is 6 and r-- is 4, giving 644, while rwx, r-x
        // and --x give 751.
        assertEquals("644", rh.getOctalFileAccess(context, file.getAbsolutePath()));
        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rwxr-x--x"));
        assertEquals("751", rh.getOctalFileAccess(context, file.getAbsolutePath()));
        String[][] bad = {{tmp.getRoot().getAbsolutePath(), "Can't get directory permissions"},
                {file.getAbsolutePath() + ".missing", "Wrong file permission"}};
        // A directory and a missing file each throw an IOException whose message starts with the
        // text paired with them.
        for (String[] b : bad) {
            try {
                rh.getOctalFileAccess(context, b[0]);
                fail(b[0]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(b[1]));
            }
        }
    }
}
