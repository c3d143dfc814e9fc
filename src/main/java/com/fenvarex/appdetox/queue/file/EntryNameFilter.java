/*
 * Accepts names starting with "entry.", other than the version marker, so pending and orphaned
 * files stay out of new batches.
 */
package com.fenvarex.appdetox.queue.file;

import java.io.File;

final class EntryNameFilter extends NonVersionNameFilter {

    EntryNameFilter(FileDataQueue owner) {
        super(owner);
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return super.accept(dir, filename) && filename.startsWith(FileDataQueue.ENTRY_FILE_PREFIX);
    }

}
