package tuba.tools;

import tuba.tools.ui.ByteCallback;

class ByteSelectionListener implements ByteCallback {

    final HexTableActivity activity;

    ByteSelectionListener(HexTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBytesEntered(byte[] array, boolean signed) {
        FindTask findTask = new FindTask(activity, signed);
        // execute takes varargs of byte arrays, so the single search pattern is wrapped in a
        // one-element array.
        findTask.execute(new byte[][]{array});
    }
}
