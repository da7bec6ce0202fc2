/*
 * Checks that the game's DataReader rejects three malformed level files, each with its own
 * exception message. The reader comes from a freshly built game harness, and the helper fails the
 * test if a file is read without throwing DataReaderFailedException.
 */
package com.velmetor.donutparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.velmetor.donutparty.core.DataReader;
import com.velmetor.donutparty.core.DataReaderFailedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's own reader refuses malformed level files (test data in src/test/assets). */
@RunWith(RobolectricTestRunner.class)
public class DataReaderTest {
	/**
	 * Returns the refusal message. The trailing return null is never reached, because fail always
	 * throws.
	 */
	private static String refusal(DataReader reader, String file) {
		try {
			reader.ReadXml(file, DataReader.XmlType.LEVEL);
		} catch (DataReaderFailedException e) {
			return e.getMessage();
		}
		fail(file + " was read");
		return null;
	}

	@Test
	public void refusesBadGridMissingGoalsAndFreezeLevelOutOfRange() throws Exception {
		DataReader reader = new GameHarness(AndroidLauncher.class).getGame().getDataReader();
		assertEquals("bad grid size", refusal(reader, "levels/test_bad_rows.xml"));
		assertEquals("No goals", refusal(reader, "levels/test_no_goals.xml"));
		assertEquals("freezeLevel must be between 0 and 3", refusal(reader, "levels/test_freeze_range.xml"));
	}
}
