/*
 * Orders entry files by the number after the first "entry." in their names, so "entry.9" sorts
 * before "entry.10", and a pending name such as "pending.abc.entry.5" sorts by 5 among the plain
 * entries.
 */
package com.fenvarex.appdetox.queue.file;

import java.io.File;
import java.util.Comparator;

final class EntryFileComparator implements Comparator {

    final FileDataQueue owner;

    EntryFileComparator(FileDataQueue owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        final File file1 = (File) o1;
        final File file2 = (File) o2;
        long id1 = Long.parseLong(file1.getName().substring(file1.getName().indexOf(FileDataQueue.ENTRY_FILE_PREFIX) + FileDataQueue.ENTRY_FILE_PREFIX.length()));
        long id2 = Long.parseLong(file2.getName().substring(file2.getName().indexOf(FileDataQueue.ENTRY_FILE_PREFIX) + FileDataQueue.ENTRY_FILE_PREFIX.length()));
        return (int) (id1 - id2);
    }

}
