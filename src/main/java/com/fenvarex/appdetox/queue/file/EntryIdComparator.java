/*
 * Orders file names, not File objects, by the number that follows the first "entry." in each name;
 * openTransaction uses it so a batch takes the lowest ids first.
 */
package com.fenvarex.appdetox.queue.file;

import java.util.Comparator;

final class EntryIdComparator implements Comparator {

    final FileDataQueue owner;

    EntryIdComparator(FileDataQueue owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        final String o1Name = (String) o1;
        final String o2Name = (String) o2;
        // For "entry.12" the prefix sits at 0, the digits start at 6 and the id is 12.
        final long o1Id = Long.parseLong(o1Name.substring(o1Name.indexOf(FileDataQueue.ENTRY_FILE_PREFIX) + FileDataQueue.ENTRY_FILE_PREFIX.length()));
        final long o2Id = Long.parseLong(o2Name.substring(o2Name.indexOf(FileDataQueue.ENTRY_FILE_PREFIX) + FileDataQueue.ENTRY_FILE_PREFIX.length()));
        return (int) (o1Id - o2Id);
    }

}
