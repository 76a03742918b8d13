/*
 * Serves file downloads over HTTP GET. A 32-character "url" parameter is first looked up as an
 * attachment id; any other path must resolve inside the upload root under the web app's real path.
 * downLoad streams the file as an attachment. The id is then recovered from the file's last path
 * segment, and updateAttachmentById raises the row's download count and stamps its download times.
 * Any failure after the upload-root check is logged and swallowed.
 */
package com.garvanix.EDSystem.download;

import com.garvanix.EDSystem.upload.Attachment;
import com.garvanix.EDSystem.upload.AttachmentOperate;
import com.garvanix.EDSystem.upload.UploadFileLocation;
import com.garvanix.EDSystem.util.FileUtil;
import com.garvanix.EDSystem.util.StringUtil;
import com.garvanix.exception.DBException;
import com.garvanix.jdbc.DBConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 附件下载类
 * 
 * 
 */
public class DownloadUtils extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(DownloadUtils.class);

	/**
	 * 下载接口，需要参数name，url
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// Set before anything is written, so the sendError messages below use UTF-8.
		response.setCharacterEncoding("utf-8");

		// 获取下载参数
		String filePath = request.getParameter("url");
		// Without a "name" parameter or a matching record, this stays empty and the download name
		// is only the suffix, e.g. ".doc".
		String name = "";
		// Set only for a path read from the database, and such a path skips the upload-root check.
		boolean fromAttachment = false;

		if (null != request.getParameter("name")) {
			// 获取到参数带有.的文件名称，去除.
			String fullName = request.getParameter("name");
			// Only the base name is kept; the extension of the served name is always taken from
			// the file path further down.
			name = FileUtil.trimExtension(fullName);
		}

		// url为32位附件id时，从数据库获取附件信息
		if (null != filePath && filePath.length() == 32) {
			// If no record has this id, filePath keeps the raw 32-character value and must pass
			// the upload-root check like any other path.
			AttachmentOperate attachmentOperate = new AttachmentOperate();

			Attachment attachment = attachmentOperate.getAttachmentById(filePath);
			if (null != attachment) {
				// 从attachment获取文件路径和文件名称
				filePath = attachment.getUrl();
				// The stored name replaces any "name" parameter the client sent.
				name = FileUtil.trimExtension(attachment.getName());
				fromAttachment = true;
			}
		}

		// 请求直接给出的路径必须位于上传根目录之内
		if (!fromAttachment && !isInUploadLocation(filePath)) {
			// Paths outside the upload root get a 404, and nothing is read or counted.
			response.sendError(HttpServletResponse.SC_NOT_FOUND,
					"File not found!");
			return;
		}

		// 获取带.号的文件后缀，没有后缀时为空
		String suffix = filePath.substring(FileUtil.trimExtension(filePath).length());

		// 最终下载文件的名称
		String parsedName = name + suffix;

		try {
			// 开始下载
			this.downLoad(filePath, response, false, parsedName);

			// 更新数据库 下载次数，第一次下载时间，最后一次下载时间
			ParseURL parseURL = new ParseURL();
			// For ".../upload/aea05c58834f4dc3af45f6361b2a0c02.doc" this gives
			// "aea05c58834f4dc3af45f6361b2a0c02.doc", and the id is that name without its
			// extension, so counting relies on stored files being named after their attachment id.
			String fileName = parseURL.parseURL(filePath);

			// 根据attachmentid查询这条记录，获取下载次数等
			String attachmentId = FileUtil.trimExtension(fileName);

			AttachmentOperate attachmentOperate = new AttachmentOperate();
			Attachment attachment = attachmentOperate.getAttachmentById(attachmentId);
			int downloadCount = attachment.getDownloadTimes();
			int downloadTimes = downloadCount + 1;

			// Times are kept as text with minute precision, e.g. "2020-01-31 09:05" in this
			// pattern.
			SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String firstDownloadTime = "";
			// The first download time is filled only when the record has none; otherwise the empty
			// string tells updateAttachmentById to leave that column alone.
			if (StringUtil.isNull(attachment.getFirstDownloadTime())) {
				firstDownloadTime = simp.format(new Date());
			}
			String lastDownloadTime = simp.format(new Date());

			// 修改下载时间和下载次数
			updateAttachmentById(attachmentId, firstDownloadTime,
					lastDownloadTime, downloadTimes);

		} catch (Exception e) {
			logger.error("文件下载失败......");
			e.printStackTrace();
		}
	}

	/**
	 * Both paths are made canonical, so "..", "." and symbolic links are resolved before the
	 * prefix test, and a relative path resolves against the working directory.
	 */
	private boolean isInUploadLocation(String path) throws IOException {
		String base = new File(getServletContext().getRealPath("") + UploadFileLocation.DOC_LOCATION).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator keeps a sibling like ".../uploads2" from matching the base
		// ".../uploads".
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * 修改当前客户端下载时间和下载次数
	 * @param attachmentId，附件唯一标示
	 * @param firstDownloadTime，第一次下载时间
	 * @param lastDownloadTime，最后一次下载时间
	 * @param downloadTimes，附件下载次数
	 */
	private void updateAttachmentById(String attachmentId,
			String firstDownloadTime, String lastDownloadTime, int downloadTimes) {
		String sql = "update EDATTACHMENT set firstDownloadTime=?,lastDownloadTime=?,downloadtimes=? where attachmentid=?";
		// Used when no first download time is passed, so an existing firstDownloadTime stays
		// unchanged.
		String sqlWithoutFirst = "update EDATTACHMENT set lastDownloadTime=?,downloadtimes=? where attachmentid=?";
		
		//获取连接
		Connection conn = null;
		try {
			conn = DBConnection.getInstance().getConnection();
		} catch (DBException e1) {
			e1.printStackTrace();
		}
		
		//预编译
		PreparedStatement pstmt = null;
		try {
			//不存在第一次下载时间时
			if ("".equals(firstDownloadTime.trim())) {
				pstmt = conn.prepareStatement(sqlWithoutFirst);
				pstmt.setString(1, lastDownloadTime);
				pstmt.setString(2, String.valueOf(downloadTimes));
				pstmt.setString(3, attachmentId);
			}
			else {
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, firstDownloadTime);
				pstmt.setString(2, lastDownloadTime);
				pstmt.setString(3, String.valueOf(downloadTimes));
				pstmt.setString(4, attachmentId);
			}
			pstmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("更新附件信息出错......");
		}
		finally{
			// The statement is closed before the connection, and each close has its own handler so
			// a failed statement close still lets the connection close.
			if(pstmt!=null){
				try {
					pstmt.close();
					pstmt=null;
				} catch (SQLException e) {
					e.printStackTrace();
					logger.error("附件更新时conn关闭异常");
				}
			}
			if(conn!=null){
				try {
					conn.close();
					conn = null;
				} catch (SQLException e) {
					e.printStackTrace();
					logger.error("附件更新时pstmt关闭异常");
				}
			}
		}
	}

	/**
	 * 文件下载功能实现
	 * @param filePath，文件路径
	 * @param response，响应
	 * @param isOnLine，是否在线打开
	 * @param name，带有附带后缀.的全名称
	 * @throws Exception
	 */
	public void downLoad(String filePath, HttpServletResponse response,
			boolean isOnLine, String name) throws Exception {

		File f = new File(filePath);

		// A missing file gets a 404, and the exception stops doGet before it updates the download
		// count.
		if (!f.exists()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND,
					"File not found!");
			throw new FileNotFoundException(filePath);
		}

		BufferedInputStream br = new BufferedInputStream(new FileInputStream(f));
		byte[] buf = new byte[1024];
		int len = 0;

		// Clears any buffered output and headers set earlier, so only the content type and
		// disposition set below reach the client.
		response.reset();
		if (isOnLine) { // 在线打开方式
			// Only the inline mode guesses a content type from the file; doGet always passes
			// false.
			URL u = new URL("file:///" + filePath);
			response.setContentType(u.openConnection().getContentType());
			response.setHeader("Content-Disposition", "inline; filename="
					+ URLEncoder.encode(name, "UTF-8"));
			// 文件名应该编码成UTF-8
		} else { // 纯下载方式
			response.setContentType("application/x-msdownload");
			// URLEncoder uses form encoding, so a space in the name arrives as "+".
			response.setHeader("Content-Disposition", "attachment; filename="
					+ URLEncoder.encode(name, "UTF-8"));
		}
		ServletOutputStream out = response.getOutputStream();
		try {
			// Copies in 1024-byte chunks; read on a non-empty buffer returns -1 only at the end of
			// the file, so this loop ends there.
			while ((len = br.read(buf)) > 0)
				out.write(buf, 0, len);
		} finally {
			// The input file is closed even if writing to the client fails; the output stream is
			// closed only after a complete copy.
			br.close();
		}
		out.close();
	}

}
