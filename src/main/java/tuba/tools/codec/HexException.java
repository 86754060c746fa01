/*
 * Exception whose message is stored in its own field: given directly, read from a string resource,
 * or copied from a wrapped cause.
 */
package tuba.tools.codec;

import tuba.tools.HexEditorApplication;

public class HexException extends Exception {

    private String message;

    public HexException() {
        message = "";
    }

    /**
     * Resolves the text through the application singleton, which must already exist when this
     * runs.
     */
    public HexException(int resId) {
        message = HexEditorApplication.getInstance().getString(resId);
    }

    public HexException(String msg) {
        message = msg;
    }

    public HexException(String msg, Throwable cause) {
        super(cause);
        message = msg;
    }

    /**
     * Copies the cause's message, which may be null, and keeps the cause as well.
     */
    public HexException(Throwable cause) {
        this(cause.getMessage(), cause);
    }

    @Override
    public String getMessage() {
        return message;
    }


}
