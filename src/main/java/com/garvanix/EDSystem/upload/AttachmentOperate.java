/*
 * Reads and deletes rows of the EDATTACHMENT table. The list query goes through DBHelper and
 * returns one map per row; the id lookup and the bulk delete use plain JDBC. Each JDBC method
 * opens its own connection and closes it in finally. Errors are printed and swallowed, so callers
 * get an empty list, null or nothing.
 */
package com.garvanix.EDSystem.upload;

import com.garvanix.exception.DBException;
import com.garvanix.jdbc.DBConnection;
import com.garvanix.zapi.DBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 附件信息的数据库操作
 * 
 * 
 */
public class AttachmentOperate {
	private static Logger logger = Logger.getLogger(AttachmentOperate.class
			.getName());

	public List<Map<String, Object>> getAllAttachments() {
		String sql = "SELECT * FROM EDATTACHMENT";
		DBHelper dbh = new DBHelper();
		try {
			return dbh.queryForList(sql);
		} catch (DBException e) {
			e.printStackTrace();
			// An empty list instead of null lets callers iterate without a check.
			return new LinkedList<Map<String, Object>>();
		}
	}

	public Attachment getAttachmentById(String id) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		// Stays null when no row matches or when any database error occurs.
		Attachment attachment = null;
		try {
			conn = DBConnection.getInstance().getConnection();

			String sql = "SELECT * FROM EDATTACHMENT WHERE ATTACHMENTID=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, id);
			ResultSet rs = pstmt.executeQuery();
			// If several rows share the id, the last one read wins; the id comes from the
			// argument, not the column.
			while (rs.next()) {
				attachment = new Attachment();
				attachment.setAttachmentId(id);
				attachment.setName(rs.getString("NAME"));
				attachment.setType(rs.getString("TYPE"));
				attachment.setUrl(rs.getString("URL"));
				attachment.setAttachmentSize(rs.getString("ATTACHMENTSIZE"));
				// getInt gives 0 for a SQL NULL, so a row with no count behaves as never
				// downloaded.
				attachment.setDownloadTimes(rs.getInt("DOWNLOADTIMES"));
				attachment.setUploadTime(rs.getString("UPLOADTIME"));
				attachment.setFirstDownloadTime(rs.getString("FIRSTDOWNLOADTIME"));
				attachment.setLastDownloadTime(rs.getString("LASTDOWNLOADTIME"));
				attachment.setRemarks(rs.getString("REMARKS"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		} finally {
			// Closing the statement also closes its result set under JDBC rules.
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (SQLException e) {
					logger.error("数据库关闭失败......");
					e.printStackTrace();

				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("connection关闭失败.....");
					e.printStackTrace();
				}
			}
		}
		return attachment;
	}
	
	/**
	 * 批量删除文件记录
	 * @param ids，以逗号分隔的字符串eg: '1','2','3'
	 */
	public void deleteAttachmentByIds(String ids){
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		// The text is placed into the SQL as it stands, e.g. ids "'a','b'" gives "... IN
		// ('a','b')".
		String sql = "DELETE FROM EDATTACHMENT WHERE ATTACHMENTID IN ("+ids+")";
		try {
			conn = DBConnection.getInstance().getConnection();
			pstmt = conn.prepareStatement(sql);
			System.out.println("删除附件的sql==="+sql);
			pstmt.executeUpdate();

		}catch(SQLException e) {
			// A failed delete is only logged, at info level, and the caller cannot tell that it
			// failed.
			logger.info("删除附件信息出现异常......");
			e.printStackTrace();
		}
		catch (DBException e) {
			e.printStackTrace();
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (SQLException e) {
					logger.error("数据库关闭失败......");
					e.printStackTrace();

				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("connection关闭失败.....");
					e.printStackTrace();
				}
			}
		}
	}
}
