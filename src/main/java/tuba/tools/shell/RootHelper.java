/*
 * Runs file operations (copy, mkdir, touch, delete, chmod, chown, listing, mount lookups) as shell
 * command lines through one static Terminal. Most lines are prefixed with the path of a busybox
 * binary, which installBusybox copies from a raw resource into the app files directory and
 * replaces when its MD5 differs. executeCommand is the single entry point: it lazily starts the
 * terminal in the root or plain mode stored under IS_ROOT, installs busybox if the file is
 * missing, then runs the command. Paths go through escaping before being spliced into command
 * lines, and callers read failures from the returned output lines.
 */
package tuba.tools.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tuba.tools.codec.HexUtils;

/**
 * Helper class for root operations. Operations run through a Busybox shell.
 */
public class RootHelper {

    public static final String TAG = "RootHelper";
    public static final String IS_ROOT = "is_root";
    /**
     * The terminal is static, so every RootHelper, including the getInstance singleton, shares one
     * shell session until finish() clears it.
     */
    private static RootHelper instance;
    private static Terminal terminal;

    private static final String DEFAULT_SHELL = "/system/bin/sh";
    private static final String ROOT_SHELL_3X = "/system/bin/su";
    private static final String ROOT_SHELL = "/system/xbin/su";

    public static byte[] createChecksum(InputStream in) {
        return createChecksum(in, null);
    }

    /**
     * Returns the MD5 of the optional prefix followed by the whole stream, closing the stream on
     * success. Any failure is printed and yields null, which callers treat as no checksum.
     */
    public static byte[] createChecksum(InputStream in, byte[] prefix) {
        byte[] buffer = new byte[1024];
        byte[] complete = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            if (prefix != null && prefix.length > 0) {
                md5.update(prefix);
            }
            int numRead;
            // Loops until read reports -1; a zero-length read is simply skipped.
            do {
                numRead = in.read(buffer);
                if (numRead > 0) {
                    md5.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            in.close();
            complete = md5.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return complete;
    }

    public static byte[] createChecksum(String path) {
        return createChecksum(path, null);
    }

    public static byte[] createChecksum(String path, byte[] prefix) {
        byte[] fileDigest = null;
        try {
            // A missing file gives null instead of an exception, which installBusybox takes as
            // busybox not installed.
            InputStream input = new FileInputStream(path);
            fileDigest = createChecksum(input, prefix);
        } catch (FileNotFoundException e) {
        }
        return fileDigest;
    }

    private static String escaping(String source) {
        // Wraps the text in single quotes and replaces each inner quote by closing the quote,
        // adding an escaped quote and reopening. For example, a'b becomes 'a'\''b' and the shell
        // sees one literal argument.
        return "'" + source.replace("'", "'\\''") + "'";
    }

    private static String getBusyboxPath(Context context) {
        return context.getFilesDir() + "/busybox";
    }

    public static synchronized RootHelper getInstance() {
        if (instance == null) {
            instance = new RootHelper();
        }
        return instance;
    }

    public static void installBusybox(Context context) throws IOException {
        Log.i(TAG, "CPU_API = " + Build.CPU_ABI);

        int busyboxId;
        // Uses a substring match on Build.CPU_ABI, so armeabi-v7a counts as armeabi. Any ABI with
        // neither substring is rejected before anything is written.
        if (Build.CPU_ABI.contains("armeabi")) {
            busyboxId = tuba.tools.R.raw.busybox_arm;

        } else if (Build.CPU_ABI.contains("x86")) {
            busyboxId = tuba.tools.R.raw.busybox_x86;
        } else {
            throw new IOException("Unsupported CPU");
        }

        try {
            String busyboxPath = getBusyboxPath(context);
            Log.i(TAG, "busyboxPath = " + busyboxPath);
            byte[] newBusyboxChecksumm = createChecksum(context.getResources()
                    .openRawResource(busyboxId));
            byte[] actualBusyboxChecksumm = createChecksum(busyboxPath);

            boolean isActual = false;
            // A null checksum for the installed file (absent or unreadable) leaves isActual false
            // and forces a reinstall.
            if (actualBusyboxChecksumm != null) {
                isActual = Arrays.equals(newBusyboxChecksumm, actualBusyboxChecksumm);
            }

            if (isActual) {
                Log.i(TAG, ">>>>>> Busybox is actual");
            } else {
                Log.i(TAG, " >>>>>> Install new Busybox");
                installFromResource(context, busyboxId,
                        busyboxPath, null, null, "755");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while install busybox");
            // Any failure, including from the checksum or the copy, reaches callers as an
            // IOException wrapping the cause.
            throw new IOException(e);
        }
    }

    private static void installFromResource(Context context, int resourceID,
                                            String targetFullPath, String chownValue, String chgrpValue,
                                            String chmodValue) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        File installOn = new File(targetFullPath);
        if (installOn.exists()) {
            installOn.delete();
        }
        // chmod and chown go through a separate non-root shell on the default shell path. It is
        // started here and finished in the finally block whatever happens.
        Terminal term = new Terminal(DEFAULT_SHELL);
        try {
            output = new FileOutputStream(installOn);
            input = context.getResources().openRawResource(resourceID);
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) >= 0) {
                output.write(buffer, 0, bytesRead);
            }
            // The output is closed before chmod so the file is complete on disk; the quiet close
            // in finally only matters after an earlier failure.
            output.close();
            if (chmodValue != null) {
                term.execute("chmod " + chmodValue + " " + escaping(targetFullPath));
            }
            // chown runs only when both owner and group are given. installBusybox passes null for
            // both, so only chmod 755 is applied there.
            if (chownValue != null && chgrpValue != null) {
                term.execute("chown " + chownValue + ":" + chgrpValue + " "
                        + escaping(targetFullPath));
            }
        } finally {
            term.finish();
            HexUtils.closeQuietly(input);
            HexUtils.closeQuietly(output);
        }
    }

    public void copy(Context context, String source, String target) throws IOException {
        source = escaping(source);
        target = escaping(target);
        String commandLine = "cp -f " + source + " " + target;
        // Any non-blank output line is taken as an error and thrown with the tool's prefix
        // stripped, so a silent cp means success. mkdir and touch below follow the same rule.
        List result = executeCommand(context, commandLine);
        for (String next : (List<String>) result) {
            if (!next.trim().isEmpty()) {
                throw new IOException(next.replace("cp: ", ""));
            }
        }
    }

    public void createNewDirectory(Context context, String filePath) throws IOException {
        filePath = escaping(filePath);
        String commandLine = "mkdir -p " + filePath;
        List result = executeCommand(context, commandLine);
        for (String next : (List<String>) result) {
            if (!next.trim().isEmpty()) {
                throw new IOException(next.replace("mkdir: ", ""));
            }
        }
    }

    public void createNewFile(Context context, File file) throws IOException {
        createNewFile(context, file.getAbsolutePath());
    }

    public void createNewFile(Context context, String filePath) throws IOException {
        filePath = escaping(filePath);
        String commandLine = "touch " + filePath;
        List result = executeCommand(context, commandLine);
        for (String next : (List<String>) result) {
            if (!next.trim().isEmpty()) {
                throw new IOException(next.replace("touch: ", ""));
            }
        }
    }

    public void delete(Context context, String target) throws IOException {
        target = escaping(target);
        // rm -r removes directories recursively; unlike copy, output lines are not inspected.
        String commandLine = "rm -r " + target;
        executeCommand(context, commandLine);
    }

    public List executeCommand(Context context, String command) throws IOException {
        return executeCommand(context, command, true);
    }

    public List executeCommand(Context context, String command, boolean throughBusybox)
            throws IOException {
        // A lazy start uses the root mode last saved by startTerminal, defaulting to non-root when
        // none was saved.
        if (terminal == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );
            startTerminal(context, pref.getBoolean(IS_ROOT, false));
        }

        // install busybox if it is missing
        String busyboxPath = getBusyboxPath(context);
        // Only existence is checked here. The checksum comparison happens inside installBusybox,
        // which runs only when the file is missing.
        if (!new File(busyboxPath).exists()) {
            installBusybox(context);
        }

        List result;
        if (throughBusybox) {
            // With busybox, the command becomes busyboxPath followed by the command, so it must
            // start with a busybox applet name such as cp or ls.
            result = terminal.execute(busyboxPath + " " + command);
        } else {
            result = terminal.execute(command);
        }
        return result;
    }

    public void finish() {
        if (terminal != null) {
            try {
                // An IOException while closing the shell is printed and the terminal is dropped
                // anyway, so the next command starts a new one.
                terminal.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            terminal = null;
        }
    }

    public FileMountInfo getMountPoint(Context context, String filePath)
            throws IOException {
        FileMountInfo res = new FileMountInfo();

        File file = new File(filePath);
        String parent = file.getParent();
        StringBuilder sb = new StringBuilder();
        // Changes into the parent, then busybox pwd -P prints the physical directory with symlinks
        // resolved. This line already names busybox, so it is sent without the prefix.
        if (parent != null) {
            sb.append("cd ").append(escaping(parent)).append("&&");
        }
        sb.append(getBusyboxPath(context)).append(" pwd -P");
        List result = executeCommand(context, sb.toString(), false);
        if (result == null || result.isEmpty()) {
            return res;
        }
        // Only the first output line is used as the resolved path.
        String realFilePath = (String) result.get(0);
        List mountPointResult = executeCommand(context,"mount");
        for (Object o : mountPointResult) {
            String row = (String) o;
            Log.d(TAG, "mount row > " + row);
            String[] rows = row.split(" ");

            // Two mount layouts are handled. 'dev on /system type ext4 (ro,...)' puts the mount
            // point in column 2 and options in column 5, while 'dev /system ext4 ro,... 0 0' uses
            // columns 1 and 3. Rows with fewer than six fields are skipped.
            if (rows.length < 6) {
                continue;
            }
            int pointColumn = 1;
            if ("on".equals(rows[1])) {
                pointColumn = 2;
            }
            int optionsColumn = 3;
            if ("type".equals(rows[3])) {
                optionsColumn = 5;
            }
            // Keeps the longest mount point that prefixes the resolved path, so /data/media wins
            // over /data for a file under /data/media.
            if (realFilePath.startsWith(rows[pointColumn])
                    && res.getMountPoint().length() < rows[pointColumn].length()) {
                res.setDevice(rows[0]);
                res.setMountPoint(rows[pointColumn]);
                // A mount counts as read-write when its options field contains rw.
                res.setRw(rows[optionsColumn].contains("rw"));
            }
        }

        return res;
    }

    public String getOctalFileAccess(Context context, String filename)
            throws IOException {
        File file = new File(filename);
        if (file.isDirectory()) {
            throw new IOException("Can't get directory permissions");
        }
        String commandLine = "ls -la " + escaping(filename);
        List result = executeCommand(context, commandLine);
        if (result == null || result.isEmpty()) {
            throw new IOException("Can't get file permissions");
        }
        String linuxPerm = (String) result.get(0);
        Log.d(TAG, "Unparced Perm = " + linuxPerm);
        if (linuxPerm.length() != 0 && linuxPerm.contains(" ")) {
            // Drops the type character and everything from the first space, leaving the nine rwx
            // flags; for example, -rwxr-x--- gives rwxr-x---.
            linuxPerm = linuxPerm.substring(1, linuxPerm.indexOf(" "));
            Log.d(TAG, "Perm = " + linuxPerm);
            if (linuxPerm.length() != 9) {
                throw new IOException("Wrong file permission : " + linuxPerm + "\nTell it to the developer!");
            }
            StringBuilder octalAccess = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                int perm = 0;
                for (int k = 0; k < 3; k++) {
                    // Each group of three flags adds 4, 2 and 1 for every non-dash position: rwx
                    // is 7, r-x is 5 and --- is 0, so rwxr-x--- becomes 750. Letters such as s or
                    // t also count as set.
                    char c = linuxPerm.charAt(i * 3 + k);
                    if (c != '-') {
                        // read(4) write(2) execute(1)
                        perm += Math.pow(2, 2 - k);
                    }
                }
                octalAccess.append(perm);
            }
            return octalAccess.toString();
        } else {
            throw new IOException("Can't get file permissions");
        }
    }

    public boolean isHasTerminal() {
        return terminal != null;
    }

    public List listFiles(Context context, String strFile) throws IOException {
        // The trailing slash lists the directory's contents. The . and .. entries and lines
        // starting with ls: are dropped, and each remaining name is joined to strFile.
        List result = executeCommand(context, "ls -1a " + escaping(strFile) + "/");
        if (result == null) {
            return Collections.emptyList();
        }
        List<File> files = new ArrayList<File>(result.size());
        for (Object aResult : result) {
            String row = (String) aResult;
            if (!(".".equals(row) || "..".equals(row) || row.startsWith("ls:"))) {
                files.add(new File(strFile + "/" + row.trim()));
            }
        }
        return files;
    }

    public void ownByFile(Context context, String pathTo) throws IOException {
        // Copies the owner and group of the busybox file onto pathTo. Columns 2 and 3 of its ls
        // -la row supply the owner and group.
        String pathFrom = getBusyboxPath(context);
        String commandLine = "ls -la " + escaping(pathFrom);
        List result = executeCommand(context, commandLine);
        if (result == null || result.isEmpty()) {
            throw new IOException("Can't get file permissions");
        }
        String linuxPerm = (String) result.get(0);
        Log.d(TAG, "Unparced Perm = " + linuxPerm);
        if (linuxPerm.length() != 0 && linuxPerm.contains(" ")) {
            String[] linuxPerms = linuxPerm.split("\\s+");

            String chownCommand = "chown " + linuxPerms[2] + ":"
                    + linuxPerms[3] + " " + escaping(pathTo);
            executeCommand(context, chownCommand);
        } else {
            throw new IOException("Can't get file permissions");
        }
    }

    public void remount(Context context, FileMountInfo info) throws IOException {
        StringBuilder commandLine = new StringBuilder();
        // Builds mount -o rw,remount or ro,remount for the device and mount point in info, for
        // example as filled by getMountPoint.
        commandLine.append("mount -o ").append(info.isRw() ? "rw" : "ro").append(",remount ");
        commandLine.append(info.getDevice()).append(" ").append(info.getMountPoint());
        executeCommand(context, commandLine.toString());
    }

    public void setOctalFileAccess(Context context, String filename, String access)
            throws IOException {
        // access goes in unquoted, for example the 644 returned by getOctalFileAccess.
        String commandLine = "chmod " + access + " " + escaping(filename);
        executeCommand(context, commandLine);
    }

    public void startTerminal(Context context, boolean root) throws IOException {
        if (terminal != null) {
            terminal.finish();
            terminal = null;
        }
        if (root) {
            try {
                // Root mode tries the su at ROOT_SHELL_3X first and falls back to ROOT_SHELL if
                // that terminal fails to start.
                terminal = new Terminal(ROOT_SHELL_3X);
            } catch (IOException e) {
                terminal = new Terminal(ROOT_SHELL);
            }
        } else {
            terminal = new Terminal(DEFAULT_SHELL);
        }
        if (!terminal.isRunning()) {
            throw new IOException("Can't start shell in terminal");
        }
        // The mode is saved only after the shell has started, so a later lazy start in
        // executeCommand reopens the same mode.
        PreferenceManager.getDefaultSharedPreferences( context ).edit().putBoolean(IS_ROOT, root).commit();
    }

}
