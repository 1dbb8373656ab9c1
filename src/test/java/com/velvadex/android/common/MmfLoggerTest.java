/*
 * Checks that MmfLogger appends formatted lines to the file named by getLatestLogFilePath, that
 * resetLogFile truncates it, and that error writes the message followed by the exception's stack
 * trace.
 */
package com.velvadex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MmfLoggerTest {

	private static String readLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get(MmfLogger.getLatestLogFilePath())), "UTF-8");
	}

	@Test
	public void linesGoToTheLatestLogFileAndResetEmptiesIt() throws Exception {
		MmfLogger.info("before the recording");
		// An info line is a space, the level letter I, a space, the message and a newline.
		assertTrue(readLog().contains(" I before the recording\n"));

		MmfLogger.resetLogFile();
		assertEquals(0, new File(MmfLogger.getLatestLogFilePath()).length());

		MmfLogger.error("save failed", new IllegalStateException("no network"));
		String log = readLog();
		assertFalse(log.contains("before the recording"));
		// The error line uses level E and is followed by the exception's toString and its first
		// stack frame line, and the line written before the reset must be gone.
		assertTrue(log.contains(" E save failed\njava.lang.IllegalStateException: no network\n\tat "));
	}
}
