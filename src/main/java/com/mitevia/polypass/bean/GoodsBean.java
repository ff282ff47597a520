/*
 * Serializable record for one flea-market listing. Every field is read and written through a plain
 * getter and setter pair with no validation, and the two int ids stay 0 until they are set.
 */
package com.mitevia.polypass.bean;

import java.io.Serializable;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：GoodsBean
 *
 * 功能说明：跳蚤市场的一条信息：信息类别（“出售”或“需购”）、编号、附件编号、标题、描述、分类、价格、成色、联系人、联系电话
 *
 */
public class GoodsBean implements Serializable {

	/**
	 * Fixed serial version for Java serialization; changing it makes data serialized with the old
	 * value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int goodsId;
	private String infoCategory;
	private int accessoryId;
	private String goodsTitle;
	/**
	 * Title, description, category and condition are free text, stored as given.
	 */
	private String describe;
	private String goodsCategory;
	/**
	 * Price stays a string and is never parsed here, so any text, including an empty one, is kept
	 * as given.
	 */
	private String price;
	private String newLevel;
	private String linkMan;
	private String linkPhone;

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getInfoCategory() {
		return infoCategory;
	}

	public void setInfoCategory(String infoCategory) {
		this.infoCategory = infoCategory;
	}

	public int getAccessoryId() {
		return accessoryId;
	}

	public void setAccessoryId(int accessoryId) {
		this.accessoryId = accessoryId;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getGoodsCategory() {
		return goodsCategory;
	}

	public void setGoodsCategory(String goodsCategory) {
		this.goodsCategory = goodsCategory;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNewLevel() {
		return newLevel;
	}

	public void setNewLevel(String newLevel) {
		this.newLevel = newLevel;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLinkPhone() {
		return linkPhone;
	}

	public void setLinkPhone(String linkPhone) {
		this.linkPhone = linkPhone;
	}
}
