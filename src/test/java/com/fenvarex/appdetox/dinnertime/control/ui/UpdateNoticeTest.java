/*
 * Checks IndexActivity.compareVersions, which orders dotted store version strings.
 */
package com.fenvarex.appdetox.dinnertime.control.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start screen's update notice: which store version counts as newer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {

	@Test
	public void storeVersionIsComparedNumberByNumber() {
		// Compared as text, "9.1" would sort after "10.0", but compared part by part it comes
		// first.
		assertTrue(IndexActivity.compareVersions("9.1", "10.0") < 0);
		// 10 is above 9 in the second part, so parts compare as whole numbers, not as decimals.
		assertTrue(IndexActivity.compareVersions("1.10", "1.9") > 0);
		// A missing trailing part must compare equal to a 0.
		assertTrue(IndexActivity.compareVersions("2.0", "2") == 0);
	}
}
