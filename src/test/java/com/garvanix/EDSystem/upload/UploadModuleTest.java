/*
 * Exercises UploadModule and UploadModuleForOfficeDoc over HTTP. The tests cover a stored file and
 * its record, size formatting, requests with no file, files without an extension, refused script
 * types and a failed save. Several tests count the entries in the upload folder and the rows in
 * EDATTACHMENT before and after, so a stray file or row left by a rejected request shows up.
 */
package com.garvanix.EDSystem.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garvanix.EDSystem.WebAppTestBase;
import com.garvanix.zapi.DBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class UploadModuleTest extends WebAppTestBase {

	@Test
	public void uploadStoresFileAndRecord() throws Exception {
		byte[] content = new byte[1100];
		Arrays.fill(content, (byte) 'a');
		String id = upload("UploadModule", "hello.txt", content);
		// UploadModule's reply body is only the new 32-hex id.
		assertTrue(id, id.matches("[0-9a-f]{32}"));

		File stored = new File(UPLOADS, id + ".txt");
		assertArrayEquals(content, read(new FileInputStream(stored)));

		Map<String, Object> row = row(id);
		assertEquals("hello.txt", row.get("NAME"));
		assertEquals("txt", row.get("TYPE"));
		// Canonical paths are compared so that relative and absolute forms of the same file match.
		assertEquals(stored.getCanonicalPath(), new File((String) row.get("URL")).getCanonicalPath());
		assertEquals(0, row.get("DOWNLOADTIMES"));
		assertNotNull(row.get("UPLOADTIME"));
		// CREATETIME comes back as a java.sql.Date and is compared with today's date.
		assertEquals(Date.valueOf(LocalDate.now()), row.get("CREATETIME"));
		// 1100字节为1.07KB，小数为真实值截取两位
		assertEquals("1.07KB", row.get("ATTACHMENTSIZE"));
	}

	@Test
	public void sizeAboveOneMegabyteIsInMB() throws Exception {
		// 7 * 512 * 1024 bytes is exactly 3.5 times 1024 * 1024, which gives 3.50MB with two
		// decimals and the MB unit.
		String id = upload("UploadModule", "big.bin", new byte[7 * 512 * 1024]);
		assertEquals("3.50MB", row(id).get("ATTACHMENTSIZE"));
	}

	private static final String[] SERVLETS = { "UploadModule", "UploadModuleForOfficeDoc" };

	/**
	 * Counts all attachment rows through DBHelper, so a test can prove that a request added none.
	 */
	private static int rows() throws Exception {
		return new DBHelper().queryForList("SELECT * FROM EDATTACHMENT").size();
	}

	@Test
	public void requestWithoutFileStoresNothing() throws Exception {
		UPLOADS.mkdirs();
		int files = UPLOADS.list().length;
		int rows = rows();

		// Setting doOutput makes this a POST. Its body is plain form text with no multipart part,
		// and the servlet must answer 200 with an empty body.
		HttpURLConnection conn = get("/UploadModule");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write("file=hello.txt".getBytes("UTF-8"));
		out.close();

		assertEquals(200, conn.getResponseCode());
		assertEquals(0, read(conn.getInputStream()).length);
		// 表单中未选择文件
		for (String servlet : SERVLETS) {
			// Both servlets must answer with an empty body.
			assertEquals("", upload(servlet, "", new byte[0]));
		}
		assertEquals(files, UPLOADS.list().length);
		assertEquals(rows, rows());
	}

	@Test
	public void fileWithoutExtensionIsStoredAndDownloaded() throws Exception {
		String id = upload("UploadModule", "README", "hello".getBytes());
		// Without an extension the file is stored under the bare id and TYPE is empty; the office
		// servlet still returns the id with an empty text part.
		assertTrue(new File(UPLOADS, id).exists());
		assertEquals("", row(id).get("TYPE"));

		HttpURLConnection conn = get("/DownloadUtils?url=" + id);
		assertEquals("attachment; filename=README", conn.getHeaderField("Content-Disposition"));
		assertArrayEquals("hello".getBytes(), read(conn.getInputStream()));
		assertTrue(upload("UploadModuleForOfficeDoc", "README", "hello".getBytes()).matches("[0-9a-f]{32}, "));
	}

	@Test
	public void scriptTypesAreNotStored() throws Exception {
		UPLOADS.mkdirs();
		int files = UPLOADS.list().length;
		for (String servlet : SERVLETS) {
			// A .jsp placed under the webapp folder could be served as a page, so both servlets
			// must refuse it with 403 and write no file.
			assertEquals(403, post(servlet, "page.jsp", "<%= 6*7 %>".getBytes()).getResponseCode());
		}
		assertEquals(files, UPLOADS.list().length);
	}

	@Test
	public void failedSaveIsAnErrorWithoutRecord() throws Exception {
		// 上传目录位置被普通文件占用，文件无法写入
		UPLOADS.mkdirs();
		File moved = new File(UPLOADS.getPath() + ".moved");
		// Both the rename and the file creation must succeed, or the test would not reach the
		// failure it checks.
		assertTrue(UPLOADS.renameTo(moved) && UPLOADS.createNewFile());
		try {
			int rows = rows();
			for (String servlet : SERVLETS) {
				// Each servlet must answer 500, and the unchanged row count shows that no record
				// is written when the file cannot be saved.
				assertEquals(500, post(servlet, "hello.txt", "hello".getBytes()).getResponseCode());
			}
			assertEquals(rows, rows());
		} finally {
			// The finally block puts the real folder back even if an assertion fails, so later
			// tests see their uploads again.
			UPLOADS.delete();
			moved.renameTo(UPLOADS);
		}
	}
}
