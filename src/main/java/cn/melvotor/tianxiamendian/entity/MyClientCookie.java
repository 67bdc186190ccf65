/*
 * Plain mutable name and value pair. Both fields start null, and the setters accept any value,
 * including null.
 */
package cn.melvotor.tianxiamendian.entity;

/**
 * A saved cookie: name and value.
 */
public class MyClientCookie {
	
	private String name;
	private String value;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
