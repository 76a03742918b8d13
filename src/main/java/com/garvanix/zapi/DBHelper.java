/*
 * Runs raw SQL strings, opening a fresh connection for each call and closing it in a finally block
 * whether the call succeeds or throws. queryForList copies each row into a HashMap keyed by the
 * upper-cased column label, so callers read names like ATTACHMENTID whatever case the database
 * reports.
 */
package com.garvanix.zapi;

import com.garvanix.exception.DBException;
import com.garvanix.jdbc.DBConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 执行SQL的数据库操作
 * 
 * 
 */
public class DBHelper {

	/**
	 * 查询，每行一个Map，键为大写的列名
	 */
	public List<Map<String, Object>> queryForList(String sql) throws DBException {
		Connection conn = DBConnection.getInstance().getConnection();
		try {
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			// A query with no rows returns an empty list, never null.
			List<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// Upper-casing makes labels that differ only in case share one key, and the
					// later column's value wins.
					row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
				}
				list.add(row);
			}
			stmt.close();
			return list;
		} catch (SQLException e) {
			throw new DBException("查询失败......", e);
		} finally {
			close(conn);
		}
	}

	/**
	 * 执行增删改语句
	 */
	public void execute(String sql) throws DBException, SQLException {
		Connection conn = DBConnection.getInstance().getConnection();
		try {
			Statement stmt = conn.createStatement();
			stmt.execute(sql);
			stmt.close();
		} finally {
			close(conn);
		}
	}

	/**
	 * Close errors are printed, not thrown, so they never replace the result or the exception
	 * already on its way out.
	 */
	private void close(Connection conn) {
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
