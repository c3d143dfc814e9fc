/*
 * Passed to a directory listing only to gather ids: for each name containing "pending." it takes
 * the text up to the next dot and returns false, so the set, not the listing, holds the result.
 */
package com.fenvarex.appdetox.queue.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Set;

final class PendingIdCollector implements FilenameFilter {

    final FileDataQueue owner;
    final Set<String> pendingIds;

    PendingIdCollector(FileDataQueue owner) {
        this.owner = owner;
        this.pendingIds = new HashSet<String>();
    }

    @Override
    public final boolean accept(File dir, String filename) {
        if (!FileDataQueue.isVersionFile(filename)) {
            final int prefixPosition = filename.indexOf(FileDataQueue.PENDING_FILE_PREFIX);
            if (prefixPosition >= 0) {
                // For "pending.abc.entry.7" the search starts at 8, finds the dot at 11 and yields
                // "abc"; a name with no later dot adds nothing.
                final int delimiterPosition = filename.indexOf(".", prefixPosition + FileDataQueue.PENDING_FILE_PREFIX.length());
                if (delimiterPosition > prefixPosition) {
                    pendingIds.add(filename.substring(prefixPosition + FileDataQueue.PENDING_FILE_PREFIX.length(), delimiterPosition));
                }
            }
        }
        return false;
    }

}
