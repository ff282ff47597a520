/*
 * Holds one attached photo's local path, size and name; only the path has a getter, the size and
 * name are write-only here.
 */
package com.mitevia.polypass.bean;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：Accessory
 *
 * 功能说明：投诉/建议附带的一张照片：本地路径、大小和文件名
 *
 */
public class Accessory {

	private String fileUrl;// 本地文件路径
	private long fileSize;// 文件大小（字节）
	private String fileName;// 文件名

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
