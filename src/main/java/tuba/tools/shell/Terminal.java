/*
 * Keeps one shell subprocess open on a single descriptor used for both writing and reading. Each
 * command is fenced between echoed start and end markers so its output lines can be separated from
 * prompts and echoed input. The constructor must pass a startup handshake before isRunning turns
 * true. finish() exits the shell and closes both streams.
 */
package tuba.tools.shell;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class Terminal {

    public final static String TAG = Terminal.class.getSimpleName();
    private static final String HELLO_MARKER = ">>>>>>>>>>HELLO<<<<<<<<<<";
    private static final String OUT_START_MARKER = ">>>>>>>>OUT_START<<<<<<<<";
    private static final String OUT_END_MARKER = ">>>>>>>>>OUT_END<<<<<<<<<";
    int mProcId;
    FileDescriptor mTermFd;
    FileOutputStream mTermOut;
    FileInputStream mTermIn;
    private Thread mWatcherThread;

    AtomicBoolean isRunning = new AtomicBoolean();

    public Terminal(final String shell) throws IOException {
        int[] pProcId = new int[1];
        Map<String, String> environment = System.getenv();

        ArrayList<String> envlist = new ArrayList<String>();

        // The child receives a copy of this process's environment as KEY=VALUE strings.
        for (Map.Entry<String, String> entry : environment.entrySet()) {
            String var = entry.getKey() + "=" + entry.getValue();
            envlist.add(var);
        }

        String[] envp = envlist.toArray(new String[envlist.size()]);


        // Create the process into which we will eventually write.
        mTermFd = Exec.createSubprocess(shell,
                new String[]{shell},
                envp, pProcId);
        // The one-element array is filled by Exec.createSubprocess, and the id is kept for
        // hangupProcessGroup in finish().
        mProcId = pProcId[0];
        mTermOut = new FileOutputStream(mTermFd);
        mTermIn = new FileInputStream(mTermFd);

        // The watcher thread is not started: it would read the output that execute() waits for.
        mWatcherThread = new Thread("Watcher") {
            public void run() {
                byte[] buffer = new byte[4096];
                int read;
                try {
                    for (; ; ) {
                        read = mTermIn.read(buffer);
                        if (read == -1) {
                            return;
                        }
                        Log.e(TAG, new String(buffer, 0, read));
                    }
                } catch (IOException e) {
                }
            }
        };
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        // After a half-second pause, two line separators are sent, and a second pause lets the
        // shell's response arrive.
        mTermOut.write(System.getProperty("line.separator").getBytes());
        mTermOut.write(System.getProperty("line.separator").getBytes());
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        Log.i(TAG, "Try to clean garbage...");
        byte[] garbageBuffer = new byte[1024];
        int size;
        // Drains startup output. A chunk is logged only while more bytes are still available, and
        // the loop stops at the first chunk after which nothing is pending.
        while ((size = mTermIn.read(garbageBuffer)) > 0) {
            if (mTermIn.available() > 0)
                Log.i(TAG, "Garbage line : " + new String(garbageBuffer, 0, size));
            else
                break;
        }
        Log.i(TAG, "Clean garbage done");

        Log.i(TAG, "Waiting for shell start done!");
        List isDoneResult = execute("echo \"" + HELLO_MARKER + "\"");
        boolean isDone = false;
        if (isDoneResult != null) {
            for (String line : (List<String>) isDoneResult) {
                if (line.equals(HELLO_MARKER)) {
                    isDone = true;
                    break;
                }
            }
        }
        if (!isDone) {
            // A failed handshake shuts the shell down before throwing, so a constructor that never
            // returns leaves no process behind.
            finish();
            throw new IOException("Shell does not start");
        }
        isRunning.set(true);
    }

    private synchronized void write(String s) {
        try {
            mTermOut.write(s.getBytes("UTF-8"));
            mTermOut.flush();
        } catch (IOException ignored) {
        }
    }

    public List execute(String command) {
        // Newlines are removed so the start echo, the command and the end echo form one shell
        // line.
        command = command.replace("\n", "");
        Log.d(TAG, "Execute command : " + command);
        String fullCommand = "echo \"" + OUT_START_MARKER + "\";" + command + ";echo \"" + OUT_END_MARKER + "\"\n";
        write( fullCommand);
        List result = new ArrayList();
        boolean isData = false;
        String line;
        BufferedReader br = new BufferedReader(
                new InputStreamReader(mTermIn, Charset.forName("UTF8")));
        try {
            synchronized (this) {
                while (true) {
                    line = br.readLine();
                    Log.d(TAG, "Read : " + line);
                    // End of stream stops the loop and returns what was collected so far; an
                    // IOException does the same after printing.
                    if (line == null) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // The start marker is matched with endsWith, which tolerates a prompt printed
                    // before it on the same line. The end marker must be the whole line.
                    if (line.endsWith(OUT_START_MARKER)) {
                        isData = true;
                        continue;
                    } else if (OUT_END_MARKER.equals(line)) {
                        isData = false;
                        break;
                    }
                    // Lines holding the end marker, such as an echoed copy of the command, are
                    // never added. Empty lines are skipped above, so blank output never appears.
                    if (isData && !line.contains(OUT_END_MARKER)) {
                        result.add(line);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Execute command DONE ");
        return result;
    }

    public void finish() throws IOException {
        // Sends exit, then hangs up the process group by id. The finally block clears isRunning
        // and closes both streams even when the join is interrupted.
        write("exit\n");
        Exec.hangupProcessGroup(mProcId);
        try {
            if (mWatcherThread != null) {
                mWatcherThread.join();
                mWatcherThread = null;
            }
        } catch (InterruptedException e) {
            throw new IOException();
        } finally {
            isRunning.set(false);
            mTermIn.close();
            mTermOut.close();
        }
    }

    public FileOutputStream getTermOut() {
        return mTermOut;
    }

    public boolean isRunning() {
        return isRunning.get();
    }
}
