/*
 * Highlights a found byte range in the hex table and scrolls to its start offset; FindTask posts
 * it after a successful search.
 */
package tuba.tools;

import tuba.tools.blocks.EmptyBlock;
import tuba.tools.ui.HexTable;

class MarkSectionRunnable implements Runnable {
    final FindTask task;
    final HexTable table;
    final EmptyBlock section;

    MarkSectionRunnable(FindTask task, HexTable table, EmptyBlock section) {
        this.task = task;
        this.table = table;
        this.section = section;
    }

    @Override
    public void run() {
        table.setMarkedSection(section);
        table.seekTo(section.getOffset());
    }
}
