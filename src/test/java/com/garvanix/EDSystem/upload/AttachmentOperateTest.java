/*
 * Uploads three files through the running server. It then checks that AttachmentOperate lists all
 * three, maps one record into an Attachment, and returns null for an unknown id. Deleting by id
 * must remove only the ids given.
 */
package com.garvanix.EDSystem.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvanix.EDSystem.WebAppTestBase;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class AttachmentOperateTest extends WebAppTestBase {

	@Test
	public void readAndDeleteRecords() throws Exception {
		String first = upload("UploadModule", "a.txt", "a".getBytes());
		String second = upload("UploadModule", "b.txt", "b".getBytes());
		String kept = upload("UploadModule", "c.txt", "c".getBytes());
		AttachmentOperate operate = new AttachmentOperate();

		Set<Object> ids = new HashSet<Object>();
		for (Map<String, Object> row : operate.getAllAttachments()) {
			ids.add(row.get("ATTACHMENTID"));
		}
		assertTrue(ids.contains(first) && ids.contains(second) && ids.contains(kept));

		Attachment attachment = operate.getAttachmentById(first);
		assertEquals("a.txt", attachment.getName());
		// TYPE holds the extension without its dot.
		assertEquals("txt", attachment.getType());
		assertNull(operate.getAttachmentById("0123456789abcdef0123456789abcdef"));

		// The ids go in as one string of single-quoted, comma-separated values; the third id is
		// left out to show that it survives.
		operate.deleteAttachmentByIds("'" + first + "','" + second + "'");
		assertNull(row(first));
		assertNull(row(second));
		assertNotNull(row(kept));
	}
}
