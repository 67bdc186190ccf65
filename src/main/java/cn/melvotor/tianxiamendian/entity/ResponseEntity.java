/*
 * Because status is an int, a reply with no status field reads as 0, which the class comment
 * counts as success.
 */
package cn.melvotor.tianxiamendian.entity;

/**
 * Server answer: status 0 (success) or 1 (failure), detail text and data.
 */
public class ResponseEntity<T> {
	
	private int status;
	private String detail;
	private T data;
	
	public int getStatus() {
		return status;
	}
	public String getDetail() {
		return detail;
	}
	public T getData() {
		return data;
	}
}
