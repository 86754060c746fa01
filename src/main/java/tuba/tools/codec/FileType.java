/*
 * Two constants, one for each special listing entry.
 */
package tuba.tools.codec;

/**
 * Marks the "/" and ".." entries of a file listing.
 */
public enum FileType {
    ROOT_FILE, PARENT_FILE
}
