/*
 * Hands out JDBC connections through one shared instance. Every call rereads jdbc.properties from
 * the classpath root for the driver class, URL, user and password.
 */
package com.garvanix.jdbc;

import com.garvanix.exception.DBException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * 数据库连接，连接参数读取自classpath中的jdbc.properties
 * 
 * 
 */
public class DBConnection {

	private static DBConnection instance = new DBConnection();

	public static DBConnection getInstance() {
		return instance;
	}

	/**
	 * 每次调用返回一个新的连接，由调用者关闭
	 */
	public Connection getConnection() throws DBException {
		try {
			Properties props = new Properties();
			InputStream is = DBConnection.class.getResourceAsStream("/jdbc.properties");
			try {
				props.load(is);
			} finally {
				is.close();
			}
			// Loading the driver class by name registers it with DriverManager before the
			// connection is asked for.
			Class.forName(props.getProperty("jdbc.driver"));
			return DriverManager.getConnection(props.getProperty("jdbc.url"),
					props.getProperty("jdbc.user"), props.getProperty("jdbc.password"));
		} catch (Exception e) {
			throw new DBException("获取数据库连接失败......", e);
		}
	}
}
