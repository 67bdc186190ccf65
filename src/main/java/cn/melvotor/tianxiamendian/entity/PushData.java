/*
 * Read-only push payload. All four fields are strings that stay null when missing, so type must be
 * matched as text, and dataId carries the order id as text.
 */
package cn.melvotor.tianxiamendian.entity;

/**
 * Payload of a push message: its type, the order id, title and text.
 */
public class PushData {
	
	private String type;
	private String dataId;
	private String title;
	private String text;
	
	public String getType() {
		return type;
	}
	public String getDataId() {
		return dataId;
	}
	public String getTitle() {
		return title;
	}
	public String getText() {
		return text;
	}
}
