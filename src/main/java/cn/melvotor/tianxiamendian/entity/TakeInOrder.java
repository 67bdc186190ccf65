/*
 * Plain data holder for an order record, with prices, a type code, an order id, a time and an
 * address kept as private fields behind getters and setters that do no checking or conversion.
 */
package cn.melvotor.tianxiamendian.entity;

public class TakeInOrder {
	
	/**
	 * The prices are Integer wrappers, so an unset one reads as null. Unboxing such a value into
	 * an int throws NullPointerException.
	 */
	private Integer monthPrice;
	private Integer cleanPrice;
	private Integer repairPrice;
	private Integer type;
	private String orderId;
	/**
	 * The time is held as a String, so nothing here parses or validates its format.
	 */
	private String takeTime;
	private String takeInAddress;
	private Integer takeInPrice;
	
	public Integer getMonthPrice() {
		return monthPrice;
	}
	public void setMonthPrice(Integer monthPrice) {
		this.monthPrice = monthPrice;
	}
	public Integer getCleanPrice() {
		return cleanPrice;
	}
	public void setCleanPrice(Integer cleanPrice) {
		this.cleanPrice = cleanPrice;
	}
	public Integer getRepairPrice() {
		return repairPrice;
	}
	public void setRepairPrice(Integer repairPrice) {
		this.repairPrice = repairPrice;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getTakeTime() {
		return takeTime;
	}
	public void setTakeTime(String takeTime) {
		this.takeTime = takeTime;
	}
	public String getTakeInAddress() {
		return takeInAddress;
	}
	public void setTakeInAddress(String takeInAddress) {
		this.takeInAddress = takeInAddress;
	}
	public Integer getTakeInPrice() {
		return takeInPrice;
	}
	public void setTakeInPrice(Integer takeInPrice) {
		this.takeInPrice = takeInPrice;
	}
	
	
}
