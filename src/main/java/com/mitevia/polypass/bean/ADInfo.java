/*
 * Serializable value object for one picture, passed as a list in the "pictureList" extra to
 * ShowPictureActivity, which reads only url.
 */
package com.mitevia.polypass.bean;

import java.io.Serializable;

/**
 * 一张图片：首页广告图（地址、说明、链接），或跳蚤市场信息的图片（编号、附件编号、文件类型）。
 * 本地新加的图片编号为-1，地址为文件路径
 */
public class ADInfo implements Serializable {

	/**
	 * Kept at 1; field changes that break compatibility leave earlier serialized copies
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ShowPictureActivity shows an entry only when this starts with http or /.
	 */
	private String url;
	private String content;
	private String linkUrl;
	private String type;
	private int pictureId;
	private int accessoryId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPictureId() {
		return pictureId;
	}

	public void setPictureId(int pictureId) {
		this.pictureId = pictureId;
	}

	public int getAccessoryId() {
		return accessoryId;
	}

	public void setAccessoryId(int accessoryId) {
		this.accessoryId = accessoryId;
	}
}
