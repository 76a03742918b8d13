/*
 * Drives the DownloadUtils servlet over HTTP against files stored by UploadModule. It checks
 * response headers, body bytes and the download counters written to EDATTACHMENT. Files are
 * requested by attachment id or by stored path, and requests that match no stored record must give
 * 404. One test mounts its own servlet to call DownloadUtils.downLoad directly in inline mode.
 */
package com.garvanix.EDSystem.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garvanix.EDSystem.WebAppTestBase;
import com.garvanix.jdbc.DBConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

public class DownloadUtilsTest extends WebAppTestBase {

	/**
	 * getBytes() uses the platform charset; the tests only compare raw bytes, so any charset
	 * works.
	 */
	private static final byte[] CONTENT = "下载内容".getBytes();

	@Test
	public void downloadByIdCountsDownloads() throws Exception {
		String id = upload("UploadModule", "报告.txt", CONTENT);

		HttpURLConnection conn = get("/DownloadUtils?url=" + id);
		assertEquals(200, conn.getResponseCode());
		assertEquals("application/x-msdownload", conn.getContentType());
		// The name in the header is percent-encoded, not the raw characters that were uploaded.
		assertEquals("attachment; filename=%E6%8A%A5%E5%91%8A.txt", conn.getHeaderField("Content-Disposition"));
		assertArrayEquals(CONTENT, read(conn.getInputStream()));

		Map<String, Object> row = rowAfterDownloads(id, 1);
		assertEquals(1, row.get("DOWNLOADTIMES"));
		assertNotNull(row.get("LASTDOWNLOADTIME"));
		// After one download, both timestamps hold the same value.
		assertEquals(row.get("LASTDOWNLOADTIME"), row.get("FIRSTDOWNLOADTIME"));

		// 第一次下载时间由之后的下载保留
		Connection db = DBConnection.getInstance().getConnection();
		// Writing a fixed marker straight into the table lets the next download show whether it
		// overwrites the first-download time.
		PreparedStatement pstmt = db.prepareStatement("UPDATE EDATTACHMENT SET FIRSTDOWNLOADTIME=? WHERE ATTACHMENTID=?");
		pstmt.setString(1, "2000-01-01 00:00");
		pstmt.setString(2, id);
		pstmt.executeUpdate();
		db.close();

		read(get("/DownloadUtils?url=" + id).getInputStream());
		row = rowAfterDownloads(id, 2);
		assertEquals(2, row.get("DOWNLOADTIMES"));
		assertEquals("2000-01-01 00:00", row.get("FIRSTDOWNLOADTIME"));
	}

	// 下载次数在文件发出之后才更新
	private static Map<String, Object> rowAfterDownloads(String id, int times) throws Exception {
		// Polls up to 50 times at 100 ms, about five seconds, then returns the row as it stands so
		// the caller's assertion reports any mismatch; comparing from Integer.valueOf means a null
		// DOWNLOADTIMES does not throw.
		for (int i = 0; i < 50 && !Integer.valueOf(times).equals(row(id).get("DOWNLOADTIMES")); i++) {
			Thread.sleep(100);
		}
		return row(id);
	}

	@Test
	public void downloadByPathInUploadFolder() throws Exception {
		String id = upload("UploadModule", "hello.txt", CONTENT);
		String url = (String) row(id).get("URL");

		// The stored path is URL-encoded as a query value, and the name parameter replaces the
		// file name in the header.
		HttpURLConnection conn = get("/DownloadUtils?url=" + URLEncoder.encode(url, "UTF-8") + "&name=report.txt");
		assertEquals(200, conn.getResponseCode());
		assertEquals("attachment; filename=report.txt", conn.getHeaderField("Content-Disposition"));
		assertArrayEquals(CONTENT, read(conn.getInputStream()));
		assertEquals(1, rowAfterDownloads(id, 1).get("DOWNLOADTIMES"));
	}

	@Test
	public void unknownOrOutsideFilesAreNotFound() throws Exception {
		String id = upload("UploadModule", "hello.txt", CONTENT);
		String url = (String) row(id).get("URL");
		// Each request must give 404: an absolute system path, a parent-traversal path built from
		// a real file, an unknown 32-hex id, and a real path with its id swapped for that unknown
		// one.
		String[] paths = { "/etc/passwd", url + "/../../../../../../../../etc/passwd",
				"0123456789abcdef0123456789abcdef", url.replace(id, "0123456789abcdef0123456789abcdef") };
		for (String path : paths) {
			assertEquals(path, 404, get("/DownloadUtils?url=" + URLEncoder.encode(path, "UTF-8")).getResponseCode());
		}
	}

	@Test
	public void openInline() throws Exception {
		final String id = upload("UploadModule", "hello.txt", CONTENT);
		final String url = (String) row(id).get("URL");
		// The servlet is added to the running context and captures url from this upload, so
		// /inline stays live for later tests in the class.
		context.addServlet(new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				try {
					new DownloadUtils().downLoad(url, response, true, "报告.txt");
				} catch (Exception e) {
					// Wrapping in IOException fits doGet's throws clause.
					throw new IOException(e);
				}
			}
		}), "/inline");

		HttpURLConnection conn = get("/inline");
		// Inline mode sets a type from the file name, text/plain for .txt, instead of the download
		// type.
		assertEquals("text/plain", conn.getContentType());
		assertEquals("inline; filename=%E6%8A%A5%E5%91%8A.txt", conn.getHeaderField("Content-Disposition"));
		assertArrayEquals(CONTENT, read(conn.getInputStream()));
	}
}
