/*
 * Serves as a listFiles filter only for its side effects: each entry or pending file adds to the
 * count and byte total and can raise the highest id, while accept returns false so the listing
 * itself stays empty.
 */
package com.fenvarex.appdetox.queue.file;

import java.io.File;
import java.io.FileFilter;

final class EntryStatsFilter implements FileFilter {

    final FileDataQueue owner;
    long maxEntryId;
    long totalSize;
    int entryCount;

    EntryStatsFilter(FileDataQueue owner) {
        this.owner = owner;
        this.maxEntryId = 0L;
        this.totalSize = 0L;
        this.entryCount = 0;
    }

    @Override
    public final boolean accept(File pathname) {
        final String name = pathname.getName();
        if (!FileDataQueue.isVersionFile(name) && (name.startsWith(FileDataQueue.ENTRY_FILE_PREFIX) || name.startsWith(FileDataQueue.PENDING_FILE_PREFIX))) {
            entryCount++;
            totalSize += pathname.length();
            // For "pending.abc.entry.5" the text after "entry." is parsed, giving id 5.
            maxEntryId = Math.max(maxEntryId, Long.parseLong(name.substring(name.indexOf(FileDataQueue.ENTRY_FILE_PREFIX) + FileDataQueue.ENTRY_FILE_PREFIX.length())));
        }
        return false;
    }
}
