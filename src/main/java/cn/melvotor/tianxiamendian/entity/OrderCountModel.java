/*
 * All counts are boxed Integers, so a tab that the reply leaves out reads as null rather than 0.
 * Callers must allow for that before unboxing.
 */
package cn.melvotor.tianxiamendian.entity;

/**
 * Order counts per tab of the work platform.
 */
public class OrderCountModel {
	
	private Integer all;
	private Integer waitService;
	private Integer comment;
	private Integer finish;
	private Integer notification;
	
	public Integer getAll() {
		return all;
	}
	public Integer getWaitService() {
		return waitService;
	}
	public Integer getComment() {
		return comment;
	}
	public Integer getFinish() {
		return finish;
	}
	public Integer getNotification() {
		return notification;
	}
}
