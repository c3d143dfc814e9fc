/*
 * Holds one batch of entry files and reads them in order through a converter, advancing an index
 * as it goes. The transaction ends with one of commit, revert or postpone, which sets its state
 * and lets the owning queue delete, keep or rename the files; any later ending call throws. The
 * queue sets cancelled when a newer transaction opens, after which read returns null.
 */
package com.fenvarex.appdetox.queue.file;

import com.fenvarex.appdetox.queue.api.JsonConverter;
import com.fenvarex.appdetox.queue.api.Transaction;

import java.io.File;

public final class FileTransaction implements Transaction {

    /**
     * Set by the queue, possibly from another thread; volatile lets a read loop already running
     * see the change.
     */
    volatile boolean cancelled = false;
    File[] files;
    TransactionState state = TransactionState.OPENED;
    String id;
    private int nextIndex = 0;
    private FileDataQueue queue;

    public FileTransaction(File[] files, FileDataQueue queue, String id) {
        this.files = files;
        this.queue = queue;
        this.id = id;
    }

    @Override
    public final int size() {
        return files.length;
    }

    @Override
    public final <T> T read(JsonConverter<T> converter) {
        if (cancelled) {
            // the transaction was cancelled by a newer one
            return null;
        } else if (nextIndex == files.length) {
            // no more unread files left
            return null;
        } else {
            // skip entries that cannot be read
            T entry;
            do {
                File entryFile = files[nextIndex++];
                entry = FileDataQueue.readEntry(entryFile, converter);
            } while (!cancelled && entry == null && nextIndex < files.length);
            return entry;
        }
    }

    @Override
    public final void commit() {
        if (state != TransactionState.OPENED) {
            throw new IllegalStateException(state.name());
        }
        state = TransactionState.COMMITTED;
        queue.finishTransaction(this);
    }

    @Override
    public final void revert() {
        if (state != TransactionState.OPENED) {
            throw new IllegalStateException(state.name());
        }
        state = TransactionState.REVERTED;
        queue.finishTransaction(this);
    }

    @Override
    public final void postpone() {
        if (state != TransactionState.OPENED) {
            throw new IllegalStateException(state.name());
        }
        state = TransactionState.POSTPONED;
        queue.finishTransaction(this);
    }

}
