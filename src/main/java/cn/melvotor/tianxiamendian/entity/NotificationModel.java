/*
 * Read-only row data. NotificationAdapter shows title, text and createTime, while orderId is never
 * shown in the row.
 */
package cn.melvotor.tianxiamendian.entity;

/**
 * A notification row; orderId names the order it opens.
 */
public class NotificationModel {
	
	private String orderId;
	private String title;
	private String text;
	private String createTime;
	
	public String getOrderId() {
		return orderId;
	}
	public String getTitle() {
		return title;
	}
	public String getText() {
		return text;
	}
	public String getCreateTime() {
		return createTime;
	}
}
