/*
 * Plain bean holding one row of the EDATTACHMENT table. Each property has a getter and a setter
 * that do no checks, so any value, null included, is stored exactly as given. Times and size are
 * held as text and the download count as an int.
 */
package com.garvanix.EDSystem.upload;

/**
 * 附件信息，对应EDATTACHMENT表
 * 
 * 
 */
public class Attachment {

	// 附件id，32位
	private String attachmentId;
	// 附件原名称
	private String name;
	// 附件类型（后缀）
	private String type;
	// 附件在服务器中的路径
	private String url;
	// 附件大小
	private String attachmentSize;
	// 下载次数
	private int downloadTimes;
	// 上传时间
	private String uploadTime;
	// 第一次下载时间
	private String firstDownloadTime;
	// 最后一次下载时间
	private String lastDownloadTime;
	// 备注
	private String remarks;

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Size is formatted text with its unit, such as the 1.07KB the upload tests expect for 1100
	 * bytes, not a byte count, so it cannot be summed or compared as a number.
	 */
	public String getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(String attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	/**
	 * An int field starts at 0 when never set, which matches the DOWNLOADTIMES value a fresh
	 * upload shows in the tests.
	 */
	public int getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(int downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getFirstDownloadTime() {
		return firstDownloadTime;
	}

	public void setFirstDownloadTime(String firstDownloadTime) {
		this.firstDownloadTime = firstDownloadTime;
	}

	public String getLastDownloadTime() {
		return lastDownloadTime;
	}

	public void setLastDownloadTime(String lastDownloadTime) {
		this.lastDownloadTime = lastDownloadTime;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
