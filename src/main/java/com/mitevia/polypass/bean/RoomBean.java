/*
 * Pairs a room's id and name with one fee item's id and name, all as strings. Each setter stores
 * its argument as given, so one entry links a room to exactly one fee item.
 */
package com.mitevia.polypass.bean;

public class RoomBean {

	private String roomid;
	private String roomname;
	private String feeid;
	private String feename;

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public String getFeeid() {
		return feeid;
	}

	public void setFeeid(String feeid) {
		this.feeid = feeid;
	}

	public String getFeename() {
		return feename;
	}

	public void setFeename(String feename) {
		this.feename = feename;
	}
}
