/*
 * Read-only comment record. OrderCommentAdapter shows a null or empty name as 匿名, and it shows as
 * many of its five stars as commentStar, which is 0 when the reply omits it.
 */
package cn.melvotor.tianxiamendian.entity;

/**
 * A customer comment on an order, with 0 to 5 stars.
 */
public class OrderComment {
	
	private String wechatUserName;
	private String wechatUserHead;
	private String comment;
	private String commentTime;
	private int commentStar;
	
	public String getWechatUserName() {
		return wechatUserName;
	}
	public String getWechatUserHead() {
		return wechatUserHead;
	}
	public String getComment() {
		return comment;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public int getCommentStar() {
		return commentStar;
	}
}
