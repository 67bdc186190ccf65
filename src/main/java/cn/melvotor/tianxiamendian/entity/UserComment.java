/*
 * Pairs one User with a list of OrderComment. Either one stays null when the reply omits it.
 */
package cn.melvotor.tianxiamendian.entity;

import java.util.List;

/**
 * The user centre page: the user and a page of comments.
 */
public class UserComment {
	
	private User user;
	private List<OrderComment> commentList;
	
	public User getUser() {
		return user;
	}
	public List<OrderComment> getCommentList() {
		return commentList;
	}
}
