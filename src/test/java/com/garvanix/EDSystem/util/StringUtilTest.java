/*
 * Pins the behaviour of the StringUtil helpers: prefix removal, id generation, checks for
 * null-like text, integer checks, date formatting and page parsing.
 */
package com.garvanix.EDSystem.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void removeStringHead() {
		// The array form trims spaces before and after removing the prefix, giving c, and returns
		// null for null prefixes or empty text. The single-string form leaves one space, giving "
		// c", and returns the text unchanged when the prefix is not at its start.
		assertEquals("c", StringUtil.removeStringHead("  ab c", new String[] { "ab" }));
		assertNull(StringUtil.removeStringHead("  ab c", (String[]) null));
		assertNull(StringUtil.removeStringHead("", new String[] { "ab" }));
		assertEquals(" c", StringUtil.removeStringHead("  ab c", "ab"));
		assertEquals("  c ab", StringUtil.removeStringHead("  c ab", "ab"));
		assertNull(StringUtil.removeStringHead(null, "ab"));
	}

	@Test
	public void getID() {
		String id = StringUtil.getID();
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		assertNotEquals(id, StringUtil.getID());
	}

	@Test
	public void emptinessAndNumbers() {
		assertTrue(StringUtil.isNull(null));
		// The literal text null and blank text count as empty, the same as null itself.
		assertTrue(StringUtil.isNull("null"));
		assertTrue(StringUtil.isNull("  "));
		assertFalse(StringUtil.isNotNull("null"));
		assertTrue(StringUtil.isNotNull("a"));
		// objToString turns the text null into an empty string and other objects into their string
		// form.
		assertEquals("", StringUtil.objToString("null"));
		assertEquals("5", StringUtil.objToString(5));
		assertTrue(StringUtil.isNumber("-5"));
		assertFalse(StringUtil.isNumber(" 5"));
		// isNumber rejects text with spaces and values beyond int, since 2147483648 is one more
		// than the int maximum.
		assertFalse(StringUtil.isNumber("2147483648"));
		assertFalse(StringUtil.isNumber(null));
	}

	@Test
	public void dates() {
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), StringUtil.getTime("yyyy-MM-dd"));
		assertEquals("2026/03/05 07:08:09", StringUtil.StringDateSimple("2026-03-05 07:08:09", "yyyy/MM/dd HH:mm:ss"));
		// Text that does not parse as a date gives null rather than an exception.
		assertNull(StringUtil.StringDateSimple("2026-x-05", "yyyy-MM-dd"));
	}

	@Test
	public void changePage() {
		assertEquals(0, StringUtil.changePage(null));
		assertEquals(0, StringUtil.changePage("null"));
		assertEquals(0, StringUtil.changePage(""));
		// Spaces around the number are trimmed before parsing, while null, the text null and empty
		// text all give 0.
		assertEquals(7, StringUtil.changePage(" 7 "));
		try {
			StringUtil.changePage("abc");
			fail();
		} catch (NumberFormatException e) {
			// 其他非数字文本抛出异常
		}
	}
}
