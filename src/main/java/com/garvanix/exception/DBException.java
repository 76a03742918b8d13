/*
 * Checked exception that carries a database failure's message and its cause.
 */
package com.garvanix.exception;

/**
 * 数据库访问异常
 * 
 * 
 */
public class DBException extends Exception {

	private static final long serialVersionUID = 1L;

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}
}
