/*
 * Checks that DeleteFileThread removes an existing file when run as a thread, and that running it
 * again on the now-missing file does not throw.
 */
package com.garvanix.EDSystem.upload;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

public class DeleteFileThreadTest {

	@Test
	public void deletesFileAndIgnoresMissingOne() throws Exception {
		File file = File.createTempFile("edsystem", ".txt");
		DeleteFileThread thread = new DeleteFileThread(file.getPath());
		thread.start();
		thread.join();
		assertFalse(file.exists());

		new DeleteFileThread(file.getPath()).run();
	}
}
