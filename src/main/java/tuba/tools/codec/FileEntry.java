/*
 * Wraps a File, with an optional FileType that marks it as a root or parent entry in the file
 * list.
 */
package tuba.tools.codec;

import java.io.File;

public class FileEntry {
    private File file;
    private FileType type;

    /**
     * Leaves type null, so isRoot and isParent both return false for this entry.
     */
    public FileEntry(File file) {
        this.file = file;
    }

    public FileEntry(String filePath, FileType type) {
        file = new File(filePath);
        this.type = type;
    }

    public boolean isRoot() {
        return type == FileType.ROOT_FILE;
    }

    public boolean isParent() {
        return type == FileType.PARENT_FILE;
    }
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return file.getName();
    }
}
