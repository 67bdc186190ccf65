/*
 * Mutable holder for two string ids. Both start null until set, and userId is a String here even
 * though User.id is an Integer.
 */
package cn.melvotor.tianxiamendian.entity;

/**
 * The logged-in user id and push id kept by MyApplication.
 */
public class UserSession {
	
	private String userId;
	private String pushId;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPushId() {
		return pushId;
	}
	public void setPushId(String pushId) {
		this.pushId = pushId;
	}
}
