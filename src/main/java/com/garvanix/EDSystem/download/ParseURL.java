/*
 * Returns the text after the last "/" of a path or URL, or the whole string when it contains no
 * "/".
 */
package com.garvanix.EDSystem.download;

public class ParseURL {
	
	/**
	 * 进行文件名称截取，从url中截取到包含后缀的文件名称
	 * @param url,文件全路径，http://files.example/upload/aea05c58834f4dc3af45f6361b2a0c02.doc
	 * @return 包含后缀的文件名称
	 */
	public String parseURL(String url){
		int locate = url.lastIndexOf("/");
		String fileName = url.substring(locate+1);
		return fileName;
	}

	public static void main(String[] args) {
	}
}
