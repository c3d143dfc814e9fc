/*
 * Checks a file-backed queue in which each record is an "entry.<n>" file in one root folder next
 * to a "version" file. Records are read oldest first by numeric id, and an open transaction locks
 * the whole queue. commit, revert and postpone, and then revertPending or discardPending, decide
 * whether a batch's files are deleted or go back into the queue. Further tests cover the lock's
 * expiry, the wiping of a queue written under another version, and garbage collection down to a
 * size limit.
 */
package com.fenvarex.appdetox.queue.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvarex.appdetox.queue.api.Transaction;
import com.fenvarex.appdetox.sdk.core.reader.model.UsageInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDataQueueTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File dir, int id) throws IOException {
		UsageInformation usage = new UsageInformation();
		usage.packageName = "app" + id;
		// Writes "entry.<id>"; the number in the file name is what orders the records.
		assertTrue(FileDataQueue.writeEntry(usage, new FileOutputStream(new File(dir, "entry." + id))));
	}

	private static String[] names(File dir) {
		String[] names = dir.list();
		Arrays.sort(names);
		return names;
	}

	/** An initialized queue whose folder held the version file and the given entries. */
	private FileDataQueue queue(String version, int... ids) throws IOException {
		File dir = tmp.newFolder();
		// The version file must exist before initialize reads it; 1 << 20 gives a limit of 1048576
		// bytes, far above these entries.
		Files.write(new File(dir, "version").toPath(), version.getBytes());
		for (int id : ids) {
			write(dir, id);
		}
		FileDataQueue queue = new FileDataQueue(dir, 1 << 20);
		queue.initialize();
		return queue;
	}

	@Test
	public void entriesAreReadOldestFirstAndCommitted() throws IOException {
		FileDataQueue queue = queue("2", 100, 9, 10);
		long size = 0;
		for (String name : names(queue.rootDir)) {
			// Only entry files count toward the data size, not the version file.
			size += name.startsWith("entry.") ? new File(queue.rootDir, name).length() : 0;
		}
		assertEquals(3, queue.getMetrics().getRecordsCount());
		assertEquals(size, queue.getMetrics().getDataSize());

		Transaction batch = queue.openTransaction("t1");
		// While the first transaction holds the lock, a second open returns null instead of
		// throwing.
		assertNull("the lock is held", queue.openTransaction("t2"));
		assertEquals(3, batch.size());
		// Ids 100, 9 and 10 come back as 9, 10, 100, in numeric order and not in name order, which
		// would be entry.10, entry.100, entry.9.
		for (String expected : new String[] {"app9", "app10", "app100"}) {
			assertEquals(expected, batch.read(UsageInformation.jsonAdapter).packageName);
		}
		assertNull(batch.read(UsageInformation.jsonAdapter));
		batch.commit();
		try {
			// A second commit on the same batch throws IllegalStateException.
			batch.commit();
			fail();
		}
		catch (IllegalStateException expected) {
		}
		assertEquals(0, queue.getMetrics().getRecordsCount());
		assertEquals(0, queue.getMetrics().getDataSize());
		assertArrayEquals(new String[] {"version"}, names(queue.rootDir));
	}

	@Test
	public void postponedBatchIsRevertedOrDiscarded() throws IOException {
		FileDataQueue queue = queue("2", 1, 2);
		// A postponed batch still counts toward the records but stays reserved under id t1, so a
		// new transaction sees none of them.
		queue.openTransaction("t1").postpone();
		assertEquals(Collections.singletonList("t1"), queue.listPendingIds());
		assertEquals(2, queue.getMetrics().getRecordsCount());
		Transaction empty = queue.openTransaction("t2");
		assertEquals(0, empty.size());
		empty.revert();

		// revertPending hands the batch back, so the next transaction gets both records.
		queue.revertPending("t1");
		assertTrue(queue.listPendingIds().isEmpty());
		Transaction again = queue.openTransaction("t3");
		assertEquals(2, again.size());
		again.revert();

		queue.openTransaction("t4").postpone();
		// discardPending deletes the reserved entry files.
		queue.discardPending("t4");
		assertEquals(0, queue.getMetrics().getRecordsCount());
		assertArrayEquals(new String[] {"version"}, names(queue.rootDir));
	}

	@Test
	public void abandonedTransactionLosesItsLockAfterThreeMinutes() throws IOException {
		FileDataQueue queue = queue("2", 1);
		Transaction abandoned = queue.openTransaction("t1");
		// Four minutes is past the three-minute expiry; afterwards the old transaction reads null
		// and the new one gets the record.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.MINUTES);
		Transaction next = queue.openTransaction("t2");
		assertNotNull(next);
		assertNull(abandoned.read(UsageInformation.jsonAdapter));
		assertEquals("app1", next.read(UsageInformation.jsonAdapter).packageName);
	}

	@Test
	public void queueOfAnotherVersionIsClearedAndClearKeepsTheVersion() throws Exception {
		FileDataQueue old = queue("1", 1, 2);
		// The queue was written as version "1", so initialize wipes it, possibly after returning;
		// this polls up to 100 times 20 ms until only the version file is left.
		for (int i = 0; i < 100 && names(old.rootDir).length > 1; i++) {
			Thread.sleep(20);
		}
		assertArrayEquals(new String[] {"version"}, names(old.rootDir));
		// The version file is rewritten with the current version.
		assertEquals("2", new String(Files.readAllBytes(new File(old.rootDir, "version").toPath())));

		FileDataQueue queue = queue("2", 1, 2);
		// clearQueue deletes the entries but keeps the version file.
		queue.clearQueue();
		assertArrayEquals(new String[] {"version"}, names(queue.rootDir));
		assertEquals(0, queue.getMetrics().getRecordsCount());
	}

	@Test
	public void cleanUpDeletesOldestEntriesDownToTheLimitAndSkipsStrayFiles() throws IOException {
		File dir = tmp.newFolder();
		for (int id = 1; id <= 3; id++) {
			write(dir, id);
		}
		// orphaned.entry.7 is removed while foo.tmp stays, and the 4096 bytes of foo.tmp do not
		// count against the limit.
		new File(dir, "orphaned.entry.7").createNewFile();
		Files.write(new File(dir, "foo.tmp").toPath(), new byte[4096]);
		// With 30-byte entries the limit is 61; all three make 90, and deleting the oldest,
		// entry.1, leaves 60, which fits.
		long limit = new File(dir, "entry.2").length() + new File(dir, "entry.3").length() + 1;
		new FileDataQueue(dir, limit).collectGarbage();
		assertArrayEquals(new String[] {"entry.2", "entry.3", "foo.tmp"}, names(dir));
	}
}
