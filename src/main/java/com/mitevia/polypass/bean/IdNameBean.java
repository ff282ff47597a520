/*
 * Generic id and name pair with a parent id and a sort letter. CommonUtils saves one as the
 * default community, and its single-choice dialog lists names and puts the chosen id into the
 * TextView's tag.
 */
package com.mitevia.polypass.bean;

public class IdNameBean {

	private int id;
	private String name;
	private int dependId;
	private String sortLetter;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDependId() {
		return dependId;
	}

	public void setDependId(int dependId) {
		this.dependId = dependId;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
}
