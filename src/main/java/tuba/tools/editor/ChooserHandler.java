/*
 * Runs on the handler's looper and passes the path and request code carried by a message to the
 * FileSelectCallback stored in that message.
 */
package tuba.tools.editor;

import android.os.Handler;
import android.os.Message;

final class ChooserHandler extends Handler {
    public void handleMessage(Message message) {
        String fileName = message.getData().getString("file_name");
        ((FileSelectCallback)message.obj).onFileSelected(fileName, message.arg1);
    }
}
