/*
 * Three modes the dialog can switch between, converting the typed text.
 */
package tuba.tools.ui;

/**
 * Encoding of the text typed in the find and jump dialogs.
 */
public enum EncodingMode {
    BINARY, ASCII, DECIMAL
}
