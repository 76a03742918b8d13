/*
 * Shared base for integration tests. Before each test class it starts an embedded Jetty server on
 * a free port serving src/main/webapp, and it stops the server afterwards. Subclasses send
 * hand-built multipart requests with upload or post, plain requests with get, and drain streams
 * with read. They look up an EDATTACHMENT record directly through DBConnection with row. The
 * static server, context and base fields are shared, so the helpers work only after startServer
 * has run.
 */
package com.garvanix.EDSystem;

import com.garvanix.jdbc.DBConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * 测试用：以嵌入的Jetty按src/main/webapp中的web.xml启动本模块，并提供上传、请求和读取附件记录的方法
 * 
 * 
 */
public abstract class WebAppTestBase {

	// 上传文件所在目录
	protected static final File UPLOADS = new File("src/main/webapp/ZCOA/uploads");

	protected static Server server;
	protected static WebAppContext context;
	protected static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port; the real port is read back after start, so
		// base is valid only from then on.
		server = new Server(0);
		context = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the webapp use the test's own classes, so both sides
		// reach the same database settings.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * 以multipart表单上传一个文件，返回响应内容
	 */
	protected static String upload(String servlet, String fileName, byte[] content) throws Exception {
		return new String(read(post(servlet, fileName, content).getInputStream()), "UTF-8");
	}

	protected static HttpURLConnection post(String servlet, String fileName, byte[] content) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + servlet).openConnection();
		conn.setDoOutput(true);
		// The boundary named here must match the markers written into the body below.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=EDSystemBoundary");
		OutputStream out = conn.getOutputStream();
		// Only one part is sent. It is named file and carries the given name in its filename
		// attribute, so an empty name looks like a form with no file chosen.
		out.write(("--EDSystemBoundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(content);
		out.write("\r\n--EDSystemBoundary--\r\n".getBytes("UTF-8"));
		out.close();
		return conn;
	}

	protected static HttpURLConnection get(String path) throws Exception {
		return (HttpURLConnection) new URL(base + path).openConnection();
	}

	protected static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Copies in 8 KB chunks until read reports the end of the stream, then closes the stream.
		for (int len; (len = in.read(buf)) > 0;) {
			bytes.write(buf, 0, len);
		}
		in.close();
		return bytes.toByteArray();
	}

	/**
	 * 读取附件记录，键为大写列名；无此记录时返回null
	 */
	protected static Map<String, Object> row(String id) throws Exception {
		Connection conn = DBConnection.getInstance().getConnection();
		try {
			// The id is bound as a parameter, so any string can be looked up as it stands.
			PreparedStatement pstmt = conn.prepareStatement("SELECT * FROM EDATTACHMENT WHERE ATTACHMENTID=?");
			pstmt.setString(1, id);
			ResultSet rs = pstmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			Map<String, Object> row = new HashMap<String, Object>();
			// Keys are upper-cased labels, the same as DBHelper.queryForList, so tests read the
			// same column names either way.
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getObject(i));
			}
			return row;
		} finally {
			conn.close();
		}
	}
}
