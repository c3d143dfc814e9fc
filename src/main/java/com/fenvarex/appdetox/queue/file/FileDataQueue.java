/*
 * Keeps a persistent queue of gzip-compressed JSON entries as "entry.<id>" files in one directory
 * and hands them out in batches through transactions. openTransaction takes a time-limited lock
 * and gives the oldest entries to a FileTransaction, whose commit, revert or postpone calls back
 * into finishTransaction to delete the files, leave them, or rename them under a per-transaction
 * pending prefix. listPendingIds, discardPending and revertPending then act on those pending files
 * by id. Size and count are cached in atomic counters that are lowered on deletion and recounted
 * from disk by refreshStats. A background thread trims the oldest files once the directory reaches
 * its size limit.
 */
package com.fenvarex.appdetox.queue.file;

import android.os.SystemClock;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.fenvarex.appdetox.sdk.device.ErrorLog;
import com.fenvarex.util.IoUtils;
import com.fenvarex.appdetox.queue.api.DataQueue;
import com.fenvarex.appdetox.queue.api.JsonConverter;
import com.fenvarex.appdetox.queue.api.JsonWritable;
import com.fenvarex.appdetox.queue.api.QueueMetric;
import com.fenvarex.appdetox.queue.api.Transaction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class FileDataQueue implements DataQueue {

    static final String ENTRY_FILE_PREFIX = "entry.";
    static final String PENDING_FILE_PREFIX = "pending.";
    private static final String VERSION = "2";
    /**
     * Threshold for writesSinceGc at which maybeScheduleGc starts a collection.
     */
    private static final int GC_PERIOD = 100;
    /**
     * At most this many of the oldest entries go into one transaction.
     */
    private static final int EXPORT_BATCH_SIZE = 50;
    /**
     * 180000 ms is three minutes; after that the lock lapses and a new transaction may open,
     * cancelling the old one.
     */
    private static final long LOCK_DURATION_MILLIS = 180000L;

    public static final String TAG = FileDataQueue.class.getName();
    public volatile int writesSinceGc = 0;
    /**
     * Counts getMetrics calls so that every hundredth one recounts from disk.
     */
    private volatile int metricsCalls = 0;
    /**
     * Highest entry id found by the last recount, including ids inside pending names.
     */
    public final AtomicLong lastEntryId = new AtomicLong(0L);
    public final AtomicLong totalSize = new AtomicLong(0L);
    public final AtomicInteger entryCount = new AtomicInteger(0);
    private boolean initialized = false;
    /**
     * After resetLock both values are zero, and isLockActive is then false because the elapsed
     * time since boot exceeds zero.
     */
    private long lockDurationMs = 0L;
    private long lockStartedAt = 0L;
    private long maxSizeBytes;
    public File rootDir;
    /**
     * Weak, so an abandoned transaction object can be collected; once it is, getCurrentTransaction
     * returns null and a late finish from it changes nothing.
     */
    private WeakReference<FileTransaction> currentTransactionRef = null;

    /**
     * Creates the directory when missing and throws if that fails; counters stay at zero until
     * initialize recounts them.
     */
    public FileDataQueue(File rootDir, long maxSizeBytes) {
        this.rootDir = rootDir;
        this.maxSizeBytes = maxSizeBytes;
        if (!rootDir.exists()) {
            if (!rootDir.mkdirs()) {
                throw new RuntimeException("Cannot access data queue root dir " + rootDir.getAbsolutePath());
            }
        }
    }

    /**
     * Opens the gzip stream, lets the converter parse it and returns the result, or null when
     * anything fails; errors are logged, not thrown, so callers treat null as unreadable.
     */
    protected static <T> T readEntry(File file, JsonConverter<T> converter) {
        JsonReader reader = null;
        T entry = null;
        FileInputStream fileInStream = null;
        GZIPInputStream zipInStream = null;
        try {
            fileInStream = new FileInputStream(file);
            zipInStream = new GZIPInputStream(fileInStream);
            reader = new JsonReader(new InputStreamReader(zipInStream));
            entry = converter.readFrom(reader);
        } catch (Throwable error) {
            ErrorLog.logError(error);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
            IoUtils.closeQuietly(zipInStream);
            IoUtils.closeQuietly(fileInStream);
        }
        return entry;
    }

    /**
     * Compresses the entry's JSON into the given stream and returns whether that worked; the
     * passed stream is closed in every case, so the caller must not reuse it.
     */
    public static boolean writeEntry(JsonWritable entry, OutputStream outStream) {
        GZIPOutputStream zipOut = null;
        try {
            zipOut = new GZIPOutputStream(outStream);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(zipOut));
            entry.writeTo(writer);
            // Pushes characters buffered in the OutputStreamWriter into the gzip stream before
            // finish writes the trailer, so the compressed data is complete.
            writer.flush();
            zipOut.flush();
            zipOut.finish();
            return true;
        } catch (Throwable error) {
            ErrorLog.logError(error);
            return false;
        } finally {
            IoUtils.closeQuietly(zipOut);
            IoUtils.closeQuietly(outStream);
        }
    }

    /**
     * Every filter checks this so the version marker never counts as an entry.
     */
    static boolean isVersionFile(String fileName) {
        return "version".equals(fileName);
    }

    /**
     * Null clears the reference; the argument is returned so openTransaction can store and return
     * it in one step.
     */
    private FileTransaction rememberTransaction(FileTransaction transaction) {
        if (transaction == null) {
            currentTransactionRef = null;
        } else {
            currentTransactionRef = new WeakReference<FileTransaction>(transaction);
        }
        return transaction;
    }

    /**
     * Overwrites the marker with VERSION; a failure is only logged.
     */
    private static void writeVersion(File versionFile) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(versionFile);
            PrintWriter writer = new PrintWriter(fos);
            writer.write(VERSION);
            writer.flush();
            writer.close();
        } catch (Throwable error) {
            ErrorLog.logError(error);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Rebuilds all three counters from the files actually present, replacing whatever the
     * incremental updates produced.
     */
    private synchronized void refreshStats() {
        EntryStatsFilter filter = new EntryStatsFilter(this);
        rootDir.listFiles(filter);
        totalSize.set(filter.totalSize);
        entryCount.set(filter.entryCount);
        lastEntryId.set(filter.maxEntryId);
    }

    /**
     * Id "abc" gives "pending.abc.", so a postponed "entry.7" becomes "pending.abc.entry.7".
     */
    static String pendingPrefix(String transactionId) {
        return PENDING_FILE_PREFIX + transactionId + '.';
    }

    /**
     * Uses time since boot, so wall-clock changes neither extend nor end the lock.
     */
    private boolean isLockActive() {
        final long currentTime = SystemClock.elapsedRealtime();
        return currentTime - lockStartedAt <= lockDurationMs;
    }

    private void resetLock() {
        this.lockDurationMs = 0;
        this.lockStartedAt = 0;
    }

    private FileTransaction getCurrentTransaction() {
        return currentTransactionRef == null ? null : currentTransactionRef.get();
    }

    /**
     * Runs collectGarbage on a new thread; being synchronized, it waits until the caller releases
     * the queue's monitor.
     */
    private void scheduleGc() {
        writesSinceGc = 0;
        Thread garbageCollector = new Thread(new GcTask(this));
        garbageCollector.start();
    }

    /**
     * Skipped while a transaction holds the lock, so files already handed out are not deleted
     * under it.
     */
    final synchronized void collectGarbage() {
        if (!isLockActive()) {
            File[] entryFiles = rootDir.listFiles(new NonVersionFileFilter(this));
            if (entryFiles != null) {
                final List<File> entryFilesList = new ArrayList<File>(entryFiles.length);
                long currentTotalSize = 0;
                for (File file : entryFiles) {
                    // Files renamed by deleteEntryFile after a failed delete are removed here; the
                    // pattern below admits both "entry.7" and "pending.abc.entry.7" to the size
                    // count.
                    if (file.getName().startsWith("orphaned.")) {
                        file.delete();
                    } else if (file.getName().matches("(pending\\..+\\.)?entry\\.\\d+")) {
                        // a stray file that is not an entry is left alone
                        entryFilesList.add(file);
                        currentTotalSize += file.length();
                    }
                }
                if (currentTotalSize >= maxSizeBytes) {
                    // delete the oldest entries until the queue fits its size limit
                    Collections.sort(entryFilesList, new EntryFileComparator(this));
                    // With a limit of 1000 and three 400-byte files (1200 in all), the lowest id
                    // is deleted, leaving 800, and the loop stops; a failed delete does not lower
                    // the total, so the next file is tried.
                    for (File entryFile : entryFilesList) {
                        if (currentTotalSize < maxSizeBytes) {
                            break;
                        }
                        long size = entryFile.length();
                        boolean deleted = entryFile.delete();
                        if (deleted) {
                            currentTotalSize -= size;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the cached counters without touching the disk except on every hundredth call, which
     * recounts first.
     */
    @Override
    public QueueMetric getMetrics() {
        metricsCalls++;
        if (metricsCalls >= 100) {
            metricsCalls = 0;
            refreshStats();
        }
        return new FileQueueMetric(totalSize.get(), entryCount.get());
    }

    /**
     * Returns null while the lock holds; otherwise cancels any earlier transaction, takes up to 50
     * lowest-id entry files and starts a three-minute lock, even when the batch is empty.
     */
    @Override
    public synchronized Transaction openTransaction(String id) {
        if (isLockActive()) {
            // another transaction still holds the lock
            return null;
        } else {
            // cancel the previous transaction, if any, so that it stops reading
            final FileTransaction previousTransaction = getCurrentTransaction();
            if (previousTransaction != null) {
                previousTransaction.cancelled = true;
            }
            rememberTransaction(null);
            // A failed listing yields null and is treated as an empty directory.
            String[] entryNames = rootDir.list(new EntryNameFilter(this));
            if (entryNames == null) {
                entryNames = new String[0];
            }
            // Numeric order puts "entry.10" after "entry.9", unlike plain string order.
            Arrays.sort(entryNames, new EntryIdComparator(this));
            File[] entryFiles = new File[Math.min(EXPORT_BATCH_SIZE, entryNames.length)];
            for (int i = 0; i < entryFiles.length; i++) {
                entryFiles[i] = new File(rootDir, entryNames[i]);
            }
            FileTransaction transaction = new FileTransaction(entryFiles, this, id);
            lockDurationMs = LOCK_DURATION_MILLIS;
            lockStartedAt = SystemClock.elapsedRealtime();
            return rememberTransaction(transaction);
        }
    }

    protected synchronized void finishTransaction(FileTransaction transaction) {
        // Only the current transaction changes files; a cancelled or collected one falls through
        // to maybeScheduleGc. A reverted transaction leaves its files as entries, so they return
        // in the next batch.
        if (getCurrentTransaction() == transaction) {
            try {
                rememberTransaction(null);
                TransactionState transactionState = transaction.state;
                if (transactionState == TransactionState.COMMITTED || transactionState == TransactionState.POSTPONED) {
                    for (File file : transaction.files) {
                        if (transactionState == TransactionState.COMMITTED) {
                            // transaction is committed, delete data files
                            final long fileSize = file.length();
                            // Counters drop only when the file is gone or orphaned, keeping the
                            // cached metrics in step with what new batches can see.
                            boolean deleted = deleteEntryFile(file);
                            if (deleted) {
                                entryCount.decrementAndGet();
                                totalSize.addAndGet(-fileSize);
                            }
                        } else {
                            // transaction is postponed; mark files as pending, these files
                            // will be listed by discardPending or revertPending methods
                            file.renameTo(new File(rootDir, pendingPrefix(transaction.id) + file.getName()));
                        }
                    }
                }
            } finally {
                // In finally so the lock is released even if moving the files throws.
                resetLock();
            }
        }
        maybeScheduleGc();
    }

    /**
     * When delete fails the file is renamed to "orphaned." plus its name, so no entry filter lists
     * it and the next collection removes it; false comes back only if both steps fail.
     */
    public boolean deleteEntryFile(File file) {
        boolean result = true;
        final boolean deleted = file.delete();
        if (!deleted) {
            final String fileName = file.getName();
            final File orphanedFile = new File(rootDir, "orphaned." + fileName);
            final boolean renamed = file.renameTo(orphanedFile);
            if (!renamed) {
                result = false;
            }
        }
        return result;
    }

    /**
     * The collector gathers ids through accept while the listing itself stays empty; the set
     * leaves one id per postponed transaction, in no fixed order.
     */
    @Override
    public List<String> listPendingIds() {
        final PendingIdCollector idCollector = new PendingIdCollector(this);
        rootDir.list(idCollector);
        return new ArrayList<String>(idCollector.pendingIds);
    }

    /**
     * Deletes every file postponed under the id and lowers the counters; an unknown id matches
     * nothing and changes nothing.
     */
    @Override
    public synchronized void discardPending(String pendingId) {
        File[] pendingFiles = rootDir.listFiles(new PendingPrefixFilter(this, pendingId));
        if (pendingFiles != null && pendingFiles.length > 0) {
            for (File file : pendingFiles) {
                final long fileSize = file.length();
                boolean deleted = deleteEntryFile(file);
                if (deleted) {
                    entryCount.decrementAndGet();
                    totalSize.addAndGet(-fileSize);
                }
            }
        }
    }

    /**
     * Runs its body once per instance: releases the lock, recounts, starts a collection and checks
     * the version marker.
     */
    public synchronized void initialize() {
        if (!initialized) {
            initialized = true;
            resetLock();
            refreshStats();
            scheduleGc();
            boolean versionExists = false;
            final File versionFile = new File(rootDir, "version");
            String versionString = null;
            if (versionFile.exists()) {
                versionExists = true;
                FileInputStream versionStream = null;
                try {
                    versionStream = new FileInputStream(versionFile);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(versionStream));
                    versionString = reader.readLine();
                    reader.close();
                } catch (Throwable error) {
                    ErrorLog.logError(error);
                    // an unreadable version file is written again
                    versionExists = false;
                } finally {
                    IoUtils.closeQuietly(versionStream);
                }
            }
            // An unreadable marker is rewritten here, as is a missing one.
            if (!versionExists) {
                writeVersion(versionFile);
            }
            // A missing or unreadable file leaves versionString null, so it also counts as a
            // mismatch and the queue is cleared, just as for a stored value other than "2".
            if (!VERSION.equals(versionString)) {
                // version mismatch, clearing the queue
                writeVersion(versionFile);
                // Clearing runs on its own thread and blocks on the queue's monitor until
                // initialize returns.
                final Thread clearingThread = new Thread() {

                    @Override
                    public void run() {
                        clearQueue();
                    }

                };
                clearingThread.start();
            }
        }
    }

    /**
     * Turns postponed files back into entries by cutting off their prefix: "pending.abc." is 12
     * characters, so "pending.abc.entry.7" becomes "entry.7"; counters stay as they are because
     * nothing is deleted.
     */
    @Override
    public synchronized void revertPending(String pendingId) {
        File[] pendingFiles = rootDir.listFiles(new PendingPrefixFilter(this, pendingId));
        String prefix = pendingPrefix(pendingId);
        final int prefixLength = prefix.length();
        if (pendingFiles != null && pendingFiles.length > 0) {
            for (File file : pendingFiles) {
                file.renameTo(new File(rootDir, file.getName().substring(prefixLength)));
            }
        }
    }

    /**
     * Deletes or orphans every file except the marker, pending ones included, then recounts so the
     * counters reflect any files that were only renamed.
     */
    public synchronized void clearQueue() {
        resetLock();
        File[] files = rootDir.listFiles(new NonVersionFileFilter(this));
        if (files != null) {
            for (File entryFile : files) {
                deleteEntryFile(entryFile);
            }
        }
        maybeScheduleGc();
        refreshStats();
    }

    /**
     * Starts a collection once writesSinceGc reaches GC_PERIOD, which is 100.
     */
    public void maybeScheduleGc() {
        if (writesSinceGc >= GC_PERIOD) {
            scheduleGc();
            writesSinceGc = 0;
        }
    }

}
