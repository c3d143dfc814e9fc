/*
 * Accepts the files postponed under one transaction id, whose names begin with "pending.<id>.",
 * for discardPending and revertPending.
 */
package com.fenvarex.appdetox.queue.file;

import java.io.File;
import java.io.FileFilter;

final class PendingPrefixFilter implements FileFilter {

    final FileDataQueue owner;
    private final String prefix;

    PendingPrefixFilter(FileDataQueue owner, String pendingId) {
        this.owner = owner;
        // The trailing dot keeps id "ab" from matching files of id "abc".
        this.prefix = FileDataQueue.pendingPrefix(pendingId);
    }

    @Override
    public final boolean accept(File file) {
        return !FileDataQueue.isVersionFile(file.getName()) && file.getName().startsWith(prefix);
    }

}
