package com.garvanix.EDSystem.upload;

/**
 * 上传文件在服务器中的根目录
 * 
 * 
 */
public final class UploadFileLocation {
	
	// 文件上传根目录
	public static final String DOC_LOCATION = "/ZCOA/uploads/";
	
	// 不保存到上传根目录的服务器端脚本类型（带.号的小写后缀）
	public static final String SCRIPT_TYPES = "\\.(jspx?|jspf|xsp)";
	
}
