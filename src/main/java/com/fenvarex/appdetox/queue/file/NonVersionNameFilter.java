/*
 * Name-based filter that rejects only the "version" marker and stays open to subclasses, such as
 * EntryNameFilter, that narrow it further through super.accept.
 */
package com.fenvarex.appdetox.queue.file;

import java.io.File;
import java.io.FilenameFilter;

class NonVersionNameFilter implements FilenameFilter {

    final FileDataQueue owner;

    NonVersionNameFilter(FileDataQueue owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return !FileDataQueue.isVersionFile(filename);
    }

}
