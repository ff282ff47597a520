package com.mitevia.polypass.bean;

import java.io.Serializable;

/**
 * 一条资讯：标题、日期、内容、图片、摘要，活动资讯另有报名的开始和结束时间
 */
public class HomeBean implements Serializable {

	/**
	 * Fixed serial version for Java serialization; changing it makes data serialized with the old
	 * value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Title, date, content, image and summary are strings stored as given, with no date parsing.
	 */
	private String Htitle;
	private String Hdate;
	private String Hinfo;
	private String Himg;
	private String Briefbontent;
	/**
	 * ContentID is the only numeric identifier and stays 0 until set.
	 */
	private int ContentID;
	private boolean hIsActivity;
	/**
	 * The sign-up start and end times are plain strings; nothing here parses them or checks that
	 * the start comes before the end.
	 */
	private String hSignupStartTime;
	private String hSignupEndTime;

	public String getHtitle() {
		return Htitle;
	}

	public void setHtitle(String htitle) {
		Htitle = htitle;
	}

	public String getHdate() {
		return Hdate;
	}

	public void setHdate(String hdate) {
		Hdate = hdate;
	}

	public String getHinfo() {
		return Hinfo;
	}

	public void setHinfo(String hinfo) {
		Hinfo = hinfo;
	}

	public String getHimg() {
		return Himg;
	}

	public void setHimg(String himg) {
		Himg = himg;
	}

	public String getBriefbontent() {
		return Briefbontent;
	}

	public void setBriefbontent(String briefbontent) {
		Briefbontent = briefbontent;
	}

	public int getContentID() {
		return ContentID;
	}

	public void setContentID(int contentID) {
		ContentID = contentID;
	}

	/**
	 * The accessor names are the is and set prefixes applied literally to the field name
	 * hIsActivity.
	 */
	public boolean ishIsActivity() {
		return hIsActivity;
	}

	public void sethIsActivity(boolean hIsActivity) {
		this.hIsActivity = hIsActivity;
	}

	public String gethSignupStartTime() {
		return hSignupStartTime;
	}

	public void sethSignupStartTime(String hSignupStartTime) {
		this.hSignupStartTime = hSignupStartTime;
	}

	public String gethSignupEndTime() {
		return hSignupEndTime;
	}

	public void sethSignupEndTime(String hSignupEndTime) {
		this.hSignupEndTime = hSignupEndTime;
	}

	/**
	 * Only title, date, ContentID and the activity flag appear; content, image, summary and
	 * sign-up times are left out of the text.
	 */
	@Override
	public String toString() {
		return "HomeBean [Htitle=" + Htitle + ", Hdate=" + Hdate + ", ContentID=" + ContentID
				+ ", hIsActivity=" + hIsActivity + "]";
	}
}
