/*
 * Checks that parseURL returns the text after the last slash, and the whole string when there is
 * no slash.
 */
package com.garvanix.EDSystem.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParseURLTest {

	@Test
	public void fileNameIsTextAfterLastSlash() {
		ParseURL parseURL = new ParseURL();
		assertEquals("aea05c58834f4dc3af45f6361b2a0c02.doc",
				parseURL.parseURL("http://files.example/upload/aea05c58834f4dc3af45f6361b2a0c02.doc"));
		assertEquals("report.doc", parseURL.parseURL("report.doc"));
	}
}
