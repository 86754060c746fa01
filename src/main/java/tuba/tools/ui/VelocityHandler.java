/*
 * Receives the velocity samples that VelocityRunnable posts and scrolls the HexTable one step per
 * message, on the handler's thread.
 */
package tuba.tools.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Velocity handler responsible for receiving messages from the
 * VelocityRunnable
 *
 */
class VelocityHandler extends Handler {
    final HexTable table;

    VelocityHandler(HexTable table) {
        this.table = table;
    }

    @Override
    public void handleMessage(Message msg) {
        float velocity = msg.getData().getFloat("velocity");

        // Positive velocity scrolls backward, negative scrolls forward, and zero only redraws.
        if (velocity > 0) {
            table.scrollBackward();
        } else if (velocity < 0) {
            table.scrollForward();
        }

        table.invalidate();
    }
}
