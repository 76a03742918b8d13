/*
 * Deletes the file at the given path on its own thread once started; a missing file is skipped,
 * and the result of delete is not checked.
 */
package com.garvanix.EDSystem.upload;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 删除指定路径中的文件的线程对象
 * 
 * 
 */
public class DeleteFileThread extends Thread {
	private static Logger logger = Logger.getLogger(DeleteFileThread.class
			.getName());
	private String url;

	public DeleteFileThread(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		logger.info("开启线程" + this.getName() + "删除文件" + this.url);
		File file = new File(url);
		if (file.exists()) {
			file.delete();
		}
	}
}
