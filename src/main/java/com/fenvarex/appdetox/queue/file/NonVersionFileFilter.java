/*
 * Accepts every file except the "version" marker; garbage collection and clearQueue use it to list
 * all entry, pending and orphaned files.
 */
package com.fenvarex.appdetox.queue.file;

import java.io.File;
import java.io.FileFilter;

final class NonVersionFileFilter implements FileFilter {

    final FileDataQueue owner;

    NonVersionFileFilter(FileDataQueue owner) {
        this.owner = owner;
    }

    @Override
    public final boolean accept(File file) {
        return !FileDataQueue.isVersionFile(file.getName());
    }

}
