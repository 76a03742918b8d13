package com.garvanix.EDSystem.upload;

/**
 * 上传文件在服务器中的根目录
 * 
 * 
 */
public final class UploadFileLocation {
	
	// 文件上传根目录
	public static final String DOC_LOCATION = "/ZCOA/uploads/";
	
}
