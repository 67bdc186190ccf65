/*
 * Read-only order record with no setters or constructor, so values arrive only through reflective
 * parsing; the tests use Gson this way. Boxed fields such as type, status and the signboard sizes
 * stay null when the reply leaves them out, while commentStar falls back to 0. Price, coordinates
 * and times are kept as the strings sent.
 */
package cn.melvotor.tianxiamendian.entity;

/**
 * An order with its signboard, customer, price, finish pictures and comment.
 */
public class OrderModel {
	
	/**
	 * The id is text, while userId is a number; the tests use ids such as "1".
	 */
	private String id;
	private Integer userId;
	/**
	 * OrderListAdapter picks the row text from this. The tests use types 1, 2 and 3, and only type
	 * 3 shows intervalUnit.
	 */
	private Integer type;
	/**
	 * OrderListAdapter turns this into a status label. The tests check the labels for 30, 60 and
	 * 80.
	 */
	private Integer status;
	/**
	 * May be null. The list row then shows 无 in place of the type text.
	 */
	private String typeValue;
	private String intervalUnit;
	/**
	 * May be null. The list row then shows 现在 as its time.
	 */
	private String createTime;
	private String price;
	/**
	 * Float, not float, so a missing width or height stays null and must be checked before any
	 * arithmetic.
	 */
	private Float signboardWidth;
	private Float signboardHeight;
	private String signboardPicture;
	private String finishPicture;
	private String address;
	private String longitude;
	private String latitude;
	private String expectTime;
	private String timeSpell;
	private String name;
	private String phone;
	private String remark;
	private String startTime;
	private String endTime;
	private String comment;
	/**
	 * A primitive, so an order without a comment reads as 0 stars, not null.
	 */
	private int commentStar;
	private String commentTime;
	private String wechatUserName;
	private String wechatUserHead;
	
	public String getId() {
		return id;
	}
	public Integer getUserId() {
		return userId;
	}
	public Integer getType() {
		return type;
	}
	public Integer getStatus() {
		return status;
	}
	public String getTypeValue() {
		return typeValue;
	}
	public String getIntervalUnit() {
		return intervalUnit;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getPrice() {
		return price;
	}
	public Float getSignboardWidth() {
		return signboardWidth;
	}
	public Float getSignboardHeight() {
		return signboardHeight;
	}
	public String getSignboardPicture() {
		return signboardPicture;
	}
	public String getFinishPicture() {
		return finishPicture;
	}
	public String getAddress() {
		return address;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getExpectTime() {
		return expectTime;
	}
	public String getTimeSpell() {
		return timeSpell;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public String getRemark() {
		return remark;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getComment() {
		return comment;
	}
	public int getCommentStar() {
		return commentStar;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public String getWechatUserName() {
		return wechatUserName;
	}
	public String getWechatUserHead() {
		return wechatUserHead;
	}
}
