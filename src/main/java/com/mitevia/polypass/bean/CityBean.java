/*
 * Plain holder that pairs an id string with a name string for each of five levels: room,
 * community, floor, storey and area. Every setter stores its argument exactly as given, with no
 * checking, so null or empty values pass through unchanged.
 */
package com.mitevia.polypass.bean;

/**
 * 区域、小区、楼栋、楼层和房间的编号与名称，由RoomUtil、CommUtil等解析填入
 */
public class CityBean {

	/**
	 * Ids are kept as strings, so no numeric parsing or range check happens here.
	 */
	private String roomid;
	private String roomname;
	private String communityid;
	private String communityname;
	private String floorid;
	private String floorname;
	private String storeyid;
	private String storeyname;
	private String areaid;
	private String areaname;

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public void setCommunityid(String communityid) {
		this.communityid = communityid;
	}

	public void setCommunityname(String communityname) {
		this.communityname = communityname;
	}

	public void setFloorid(String floorid) {
		this.floorid = floorid;
	}

	public void setFloorname(String floorname) {
		this.floorname = floorname;
	}

	public void setStoreyid(String storeyid) {
		this.storeyid = storeyid;
	}

	public void setStoreyname(String storeyname) {
		this.storeyname = storeyname;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
}
