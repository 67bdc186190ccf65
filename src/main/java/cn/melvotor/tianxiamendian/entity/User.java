/*
 * Read-only technician record with no setters or constructor, so it is filled only through
 * reflective parsing. id and points are boxed and stay null when the reply omits them.
 */
package cn.melvotor.tianxiamendian.entity;

/**
 * A technician as the server returns it.
 */
public class User {
	
	private Integer id;
	private String account;
	private String name;
	private String position;
	private Integer points;
	private String code;
	private String head;
	/**
	 * A primitive, so a missing star count reads as 0.
	 */
	private int star;
	/**
	 * Getui push id sent by the server, as a string; it may be null.
	 */
	private String getuiId;
	
	public Integer getId() {
		return id;
	}
	public String getAccount() {
		return account;
	}
	public String getName() {
		return name;
	}
	public String getPosition() {
		return position;
	}
	public Integer getPoints() {
		return points;
	}
	public String getCode() {
		return code;
	}
	public String getHead() {
		return head;
	}
	public int getStar() {
		return star;
	}
	public String getGetuiId() {
		return getuiId;
	}
}
