/*
 * Find-dialog callback: every entry starts a new FindTask on the editor, carrying the pattern and
 * direction; the tests see its outcome as a toast.
 */
package tuba.tools;

import tuba.tools.ui.ByteCallback;

class FindBytesListener implements ByteCallback {

    final HexTableActivity activity;

    FindBytesListener(HexTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBytesEntered(byte[] array, boolean backward) {
        FindTask findTask = new FindTask(activity, backward);
        // execute takes varargs of byte arrays, so the single search pattern is wrapped in a
        // one-element array.
        findTask.execute(new byte[][]{array});
    }
}
