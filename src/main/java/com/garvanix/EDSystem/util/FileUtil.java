/*
 * Removes a path's extension, but only from the last path segment.
 */
package com.garvanix.EDSystem.util;

import java.io.File;

public class FileUtil {

	/* 
	 * 功         能：去掉文件路径的扩展名
 	 */
	public static String trimExtension(String path)
	{
		int index = path.lastIndexOf(".");
		// With no dot, index is -1 and never greater, so the path comes back whole; a dot only in
		// a folder name is kept the same way.
		if(index > path.lastIndexOf(File.separator))return path.substring(0, index);
		return path;
	}
}
