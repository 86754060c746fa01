/*
 * Implemented by the find and jump listeners, which start a search or a seek.
 */
package tuba.tools.ui;

/**
 * Receives the bytes typed in a find or jump dialog, with the search direction.
 */
public interface ByteCallback {
    public void onBytesEntered(byte[] bytes, boolean backward);
}
