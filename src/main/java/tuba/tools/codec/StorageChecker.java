/*
 * True only in the MEDIA_MOUNTED state; a read-only mount gives false.
 */
package tuba.tools.codec;

import android.os.Environment;

public class StorageChecker {

    public boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
