/*
 * Orders FileEntry items with root entries first, then the parent entry, then directories before
 * files. Within each group names are compared ignoring case, so "apple" sorts before "Banana".
 */
package tuba.tools.codec;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator{
    public int compareEntries(FileEntry fi1, FileEntry fi2) {
        File file1 = fi1.getFile(), file2 = fi2.getFile();
        if (fi1.isRoot()) {
            return -1;
        } else if (fi2.isRoot()) {
            return 1;
        } else if (fi1.isParent()) {
            return -1;
        } else if (fi2.isParent()) {
            return 1;
        } else if (file1.isDirectory() && !file2.isDirectory()) {
            return -1;
        } else if (!file1.isDirectory() && file2.isDirectory()) {
            return 1;
        } else {
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareEntries((FileEntry) lhs, (FileEntry) rhs);
    }
}
