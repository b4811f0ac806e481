/*
 * Drives AppStorage's read records, shared static state backed by lastreadinfo.json, through
 * adding, rereading, scanning and cover changes; field() reads one key of the record at a list
 * index.
 */
package com.fenneLin.importer;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** The reading history rules the bookshelf rests on (lastreadinfo.json through AppStorage). */
@RunWith(RobolectricTestRunner.class)
public class ShelfRecordsTest {
	static Object field(int index, String key) throws Exception {
		return ((Map) AppStorage.getReadRecords().get(index)).get(key);
	}

	@Test
	public void recordsMatchByFileNameAndReadingAgainMovesRatherThanCopies() throws Exception {
		assertEquals(0, AppStorage.addReadRecord("/sd/a/Book.txt", 2, 10, "1K", "", true));
		assertEquals(0, AppStorage.addReadRecord("/sd/other.txt", 2, 0, "1K", "", true));
		// the same file name in another folder, in other case, is the same book
		assertEquals(-1, AppStorage.addReadRecord("/sd/b/book.TXT", 2, 40, "1K", "", true));
		List records = AppStorage.getReadRecords();
		assertEquals(2, records.size());
		assertEquals("/sd/b/book.TXT", field(0, "file_fullname"));
		assertEquals(40.0, field(0, "read_percentage_raw"));
		assertEquals("/sd/b/book.TXT", AppStorage.getLastReadFileName());
		Vector<File> scanned = new Vector<File>();
		scanned.add(new File("/sd/c/Book.txt"));
		// A scanned file whose name matches a record adds nothing: the return is 0 and the size
		// stays 2.
		assertEquals(0, AppStorage.addBookRecords(scanned));
		assertEquals(2, AppStorage.getReadRecords().size());
	}

	@Test
	public void coverChangesKeepTheRecordInItsPlace() throws Exception {
		AppStorage.addReadRecord("/sd/a.txt", 2, 10, "1K", "", true);
		AppStorage.addReadRecord("/sd/b.txt", 2, 10, "1K", "", true);
		// Neither call moves a.txt: b.txt, added last, stays first, and a.txt at index 1 takes the
		// cover with cover_type 1.
		AppStorage.updateReadRecord("/sd/a.txt", 0, null);
		AppStorage.updateCoverPath("a.txt", "/sd/cover.png");
		assertEquals(2, AppStorage.getReadRecords().size());
		assertEquals("/sd/b.txt", AppStorage.getLastReadFileName());
		assertEquals("/sd/cover.png", field(1, "cover_path"));
		assertEquals(1, field(1, "cover_type"));
	}

	@Test
	public void anEmptyHistoryFileReadsAsNoRecordsAndTakesTheNext() throws Exception {
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "lastreadinfo.json").createNewFile();
		String[] last = {"unread"};
		Thread t = new Thread(() -> last[0] = AppStorage.getLastReadFileName());
		t.setDaemon(true); // a hung read must not keep the run alive
		t.start();
		// The 20 s join bounds a read that might hang; on timeout last[0] is still "unread" and
		// assertNull fails.
		t.join(20000);
		assertNull(last[0]);
		assertEquals(0, AppStorage.addReadRecord("/sd/a.txt", 2, 10, "1K", "", true));
		assertEquals("/sd/a.txt", AppStorage.getLastReadFileName());
	}
}
