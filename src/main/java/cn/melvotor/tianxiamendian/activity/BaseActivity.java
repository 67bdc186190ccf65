/*
 * Shows one order's details in a screen whose layout each subclass supplies, filling the views
 * from a single order-detail request. onCreate sets the layout, looks up the shared views and
 * shows a loading dialog. It then starts the request, whose callback copies the order into fields
 * and views and always dismisses that dialog. Any thumbnail can open a shared full-screen
 * PhotoView overlay that zooms out from the thumbnail's position; a tap or the back key zooms it
 * back and hides it. Views absent from a subclass layout come back null, and many branches test
 * that null to decide which sections apply.
 */
package cn.melvotor.tianxiamendian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.dialog.QuoteSubmitDialog;
import cn.melvotor.tianxiamendian.entity.OrderModel;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.util.DialogUtil;
import cn.melvotor.tianxiamendian.widgets.photoView.Info;
import cn.melvotor.tianxiamendian.widgets.photoView.PhotoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;

public abstract class BaseActivity extends Activity {
	protected ImageView addressImg, orderPic, uploadImgOne, uploadImgTwo, uploadImgThree, starOne, starTwo, starThree,
			starFour, starFive, customerHead;
	/**
	 * Position snapshot of the thumbnail last opened, stored on open and passed to animaTo when
	 * the overlay closes, so the overlay shrinks back to that image.
	 */
	protected Info info;
	/**
	 * Longitude and latitude come from the order response and stay null until it arrives; the
	 * address icon opens the map only when both are non-empty.
	 */
	protected String longitude;
	protected String latitude;
	protected BitmapUtils bitmapUtils;
	/**
	 * Relative signboard picture path from the response; the click handler appends it to the
	 * server base URL.
	 */
	protected String orderPicUrl;
	protected TextView wechatUserName, commentTime, evaluationDesc, address, expectTime, customerName, customerPhone,
			remarkText, startTimeText, endTimeText, quoteText, quoteRemark, quoteRemarkTwo, changeRemark,
			changeRepairText, signboardHeight, signboardWidth, timeSpellText, changeRepairTextTwo;
	/**
	 * Signboard width and height copied as floats from the response; they are not read in this
	 * class.
	 */
	protected float signboardWidthf;
	protected LinearLayout finishTwoLinear, uploadImageLinearThree, finishThreeLinear, changeRemarkLinear, remarkTextLinear;
	protected PhotoView finishOne, finishTwo, finishThree, photoView, codeImage;
	/**
	 * Full-screen container for photoView; if the layout lacks it, the whole finished-picture
	 * section is skipped and back behaves normally.
	 */
	protected FrameLayout photoViewParentLayout;
	/**
	 * Relative paths of up to three finished pictures, split from one comma-separated response
	 * field; the click handlers read them later.
	 */
	protected String finishPicOne;
	protected String finishPicTwo;
	protected String finishPicThree;
	protected float signboardHeightf;
	/**
	 * Order type from the response, also compared with Constant.ORDER_TYPE_REPAIR to choose which
	 * remark views stay visible.
	 */
	protected int orderType;
	protected View quoteRemarkLinear;
	protected View quoteRemarkLinearTwo;
	protected View comment;
	protected View nocomment;
	protected LinearLayout changeRepairTextLinear;
	protected LinearLayout changeRepairTextLinearTwo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android rejects a window feature request made after content has been added, so this must
		// come before initLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bitmapUtils = new BitmapUtils(this);
		initLayout();
		initViews();
		// The dialog is handed to httpData, which dismisses it on success, on a non-success status
		// and on network failure.
		QuoteSubmitDialog quoteSubmitDialog = QuoteSubmitDialog.createDialog(this, "数据请求中...");
		DialogUtil.deployDialog(quoteSubmitDialog, this, this.getWindowManager(), 0.45f);
		quoteSubmitDialog.show();
		httpData(quoteSubmitDialog);

		// addressImg, orderPic and photoView are used here without null checks, so every subclass
		// layout must contain them.
		addressImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both coordinates must be present; before the response arrives they are still
				// null and the toast shows instead.
				if (longitude != null && !"".equals(longitude) && latitude != null && !"".equals(latitude)) {
					Intent intent = new Intent(BaseActivity.this, BaiduMapActivity.class);
					intent.putExtra("longitude", longitude);
					intent.putExtra("latitude", latitude);
					startActivity(intent);
				} else {
					Toast.makeText(BaseActivity.this,
							"定位异常,"+"经度或纬度为空", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		orderPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The start position is taken from photoView itself, not from orderPic, so this
				// zoom starts from the overlay's own bounds.
				info = photoView.getInfo();
				photoView.animaFrom(info);
				Picasso.with(BaseActivity.this).load("https://api.storefront.example"+orderPicUrl)
				.config(Bitmap.Config.RGB_565).placeholder(R.mipmap.face).into(photoView);
				photoViewParentLayout.setVisibility(View.VISIBLE);
			}
		});
		photoView.enable();
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing animates back to the last stored position and hides the container only
				// when the animation finishes.
				photoView.animaTo(info, new Runnable() {
					@Override
					public void run() {
						photoViewParentLayout.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Subclasses must call setContentView here; it runs before initViews, which searches that
	 * layout.
	 */
	protected abstract void initLayout();

	/**
	 * findViewById returns null for ids missing from the subclass layout; later code treats null
	 * photoViewParentLayout, finishOne, uploadImgOne and codeImage as meaning that section does
	 * not exist.
	 */
	protected void initViews() {
		addressImg = (ImageView) findViewById(R.id.addressImg);
		orderPic = (ImageView) findViewById(R.id.orderPic);
		finishOne = (PhotoView) findViewById(R.id.finishOne);
		finishTwo = (PhotoView) findViewById(R.id.finishTwo);
		finishThree = (PhotoView) findViewById(R.id.finishThree);
		photoView = (PhotoView) findViewById(R.id.photoView);
		uploadImgOne = (ImageView) findViewById(R.id.uploadImageOne);
		uploadImgTwo = (ImageView) findViewById(R.id.uploadImageTwo);
		uploadImgThree = (ImageView) findViewById(R.id.uploadImageThree);
		codeImage = (PhotoView) findViewById(R.id.codeImage);
		nocomment=findViewById(R.id.nocomment);
		comment=findViewById(R.id.comment);

		changeRepairTextTwo=(TextView)findViewById(R.id.changeRepairTextTwo);
		signboardWidth = (TextView) findViewById(R.id.signboardWidth);
		signboardHeight = (TextView) findViewById(R.id.signboardHeight);
		address = (TextView) findViewById(R.id.address);
		expectTime = (TextView) findViewById(R.id.expectTime);
		customerName = (TextView) findViewById(R.id.customerName);
		customerPhone = (TextView) findViewById(R.id.customerPhone);
		remarkText = (TextView) findViewById(R.id.remarkText);
		quoteText = (TextView) findViewById(R.id.quoteText);
		startTimeText = (TextView) findViewById(R.id.startTimeText);
		endTimeText = (TextView) findViewById(R.id.endTimeText);
		quoteRemark = (TextView) findViewById(R.id.quoteRemark);
		quoteRemarkTwo = (TextView) findViewById(R.id.quoteRemarkTwo);
		changeRemark = (TextView) findViewById(R.id.changeRemark);
		changeRepairText = (TextView) findViewById(R.id.changeRepairText);
		timeSpellText = (TextView) findViewById(R.id.timeSpellText);
		photoViewParentLayout = (FrameLayout) findViewById(R.id.photoViewParentLayout);
		finishTwoLinear = (LinearLayout) findViewById(R.id.finishTwoLinear);
		finishThreeLinear = (LinearLayout) findViewById(R.id.finishThreeLinear);
		uploadImageLinearThree = (LinearLayout) findViewById(R.id.uploadImageLinearThree);
		quoteRemarkLinear = findViewById(R.id.quoteRemarkLinear);
		quoteRemarkLinearTwo = findViewById(R.id.quoteRemarkLinearTwo);
		changeRemarkLinear=(LinearLayout)findViewById(R.id.changeRemarkLinear);
		changeRepairTextLinear=(LinearLayout)findViewById(R.id.changeRepairTextLinear);
		changeRepairTextLinearTwo=(LinearLayout)findViewById(R.id.changeRepairTextLinearTwo);
		remarkTextLinear=(LinearLayout)findViewById(R.id.remarkTextLinear);
	}

	/**
	 * Reads orderId from the launching intent and issues a GET for that order's detail; everything
	 * below runs in the callback.
	 */
	private void httpData(final QuoteSubmitDialog quoteSubmitDialog) {
		Intent intent = getIntent();
		final String orderId = intent.getStringExtra("orderId");
		String url = "https://api.storefront.example/order/orderDetail?orderId=" + orderId;
		HttpRequestClient.httpRequest("get", null, url, new HttpRequestClient.HttpCallBack() {
			@Override
			public void onSuccess(String responseInfo) {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic ResponseEntity<OrderModel>
				// type so Gson can build the nested data object.
				Type type = new TypeToken<ResponseEntity<OrderModel>>() {
				}.getType();
				ResponseEntity<OrderModel> responseEntity = gson.fromJson(responseInfo, type);
				// Only a status equal to Constant.SUCCESS fills the screen; any other status
				// dismisses the dialog and shows the response's detail text.
				if (responseEntity.getStatus() == Constant.SUCCESS) {
					OrderModel orderModel = responseEntity.getData();
					longitude = orderModel.getLongitude();
					latitude = orderModel.getLatitude();
					orderType = orderModel.getType();
					// The size getters return boxed values, since toString is called on them
					// below; they are unboxed into the float fields here.
					signboardWidthf = orderModel.getSignboardWidth();
					signboardHeightf = orderModel.getSignboardHeight();
                    timeSpellText.setText(orderModel.getTimeSpell());
					signboardWidth.setText(orderModel.getSignboardWidth().toString());
					signboardHeight.setText(orderModel.getSignboardHeight().toString());
					address.setText(orderModel.getAddress());
					expectTime.setText(orderModel.getExpectTime());
					customerName.setText(orderModel.getName());
					customerPhone.setText(orderModel.getPhone());
					// Repair orders show the remark in quoteRemarkTwo and hide the change and
					// plain remark rows; other types hide both quote remark rows and the remark
					// row.
					if (orderModel.getType() == Constant.ORDER_TYPE_REPAIR) {
						quoteRemarkTwo.setText(orderModel.getRemark() == null ? "" : orderModel.getRemark());
						changeRemark.setVisibility(View.GONE);
						changeRemarkLinear.setVisibility(View.GONE);
						remarkText.setVisibility(View.GONE);
						remarkTextLinear.setVisibility(View.GONE);
						quoteRemarkLinear.setVisibility(View.GONE);
						quoteRemarkLinearTwo.setVisibility(View.GONE);
					} else {
						quoteRemark.setVisibility(View.GONE);
						quoteRemarkLinear.setVisibility(View.GONE);
						quoteRemarkTwo.setVisibility(View.GONE);
						quoteRemarkLinearTwo.setVisibility(View.GONE);
						remarkTextLinear.setVisibility(View.GONE);
					}
					if (orderModel.getRemark() != null) {
						remarkText.setText(orderModel.getRemark());
					} else {
						remarkText.setText("");
					}
					quoteText.setText(orderModel.getPrice());
					if (orderModel.getStartTime() != null) {
						startTimeText.setText(orderModel.getStartTime());
					} else {
						startTimeText.setText("");
					}
					if (orderModel.getEndTime() != null) {
						endTimeText.setText(orderModel.getEndTime());
					} else {
						endTimeText.setText(orderModel.getEndTime());
					}

					// The picture section applies only to layouts that have the overlay, and only
					// when the order has a finished-picture string.
					if (photoViewParentLayout != null) {//判断上传图片的情况
						if (orderModel.getFinishPicture() != null) {
							if (finishOne != null) {
								// The string is split on commas; for example "a.jpg,b.jpg" gives
								// two entries, so finishOne and finishTwo load while
								// finishPicThree keeps its earlier value.
								String[] pictureUrl = orderModel.getFinishPicture().split(",");
								Picasso.with(BaseActivity.this).load("https://api.storefront.example" + pictureUrl[0]).config(Bitmap.Config.RGB_565)
								.placeholder(R.mipmap.face).into(finishOne);
								finishPicOne = pictureUrl[0];
								finishOne.setVisibility(View.VISIBLE);
								System.out.println("这是第一张"+"---------"+finishPicOne);
								if (pictureUrl.length > 1) {
									Picasso.with(BaseActivity.this).load("https://api.storefront.example" + pictureUrl[1])
									.config(Bitmap.Config.RGB_565).placeholder(R.mipmap.face).into(finishTwo);
									finishPicTwo = pictureUrl[1];
									finishTwo.setVisibility(View.VISIBLE);
									System.out.println("这是第二张"+"---------"+finishPicTwo);
									if (pictureUrl.length > 2) {
										finishThree.setVisibility(View.VISIBLE);
										Picasso.with(BaseActivity.this).load("https://api.storefront.example" + pictureUrl[2])
										.config(Bitmap.Config.RGB_565).placeholder(R.mipmap.face).into(finishThree);
										finishThree.setVisibility(View.VISIBLE);
										finishPicThree = pictureUrl[2];
										System.out.println("这是第三张"+"---------"+finishPicThree);
									}
								}
								// Each handler reads the finishPic field when tapped, not a value
								// captured at setup, so it shows the current path.
								finishOne.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										info = finishOne.getInfo();
										photoView.animaFrom(info);
										Picasso.with(BaseActivity.this)
										.load("https://api.storefront.example" + finishPicOne)
										.config(Bitmap.Config.RGB_565)
										.placeholder(R.mipmap.face).into(photoView);
										photoViewParentLayout.setVisibility(View.VISIBLE);
									}
								});
								// A second path decides between a tap handler and hiding; the
								// whole row is hidden if the layout has one, otherwise just the
								// image.
								if (finishPicTwo != null && !"".equals(finishPicTwo)) {
									finishTwo.setOnClickListener(new View.OnClickListener() {
										@Override public void onClick(View v) {
											if (finishPicTwo != null && !"".equals(finishPicTwo)) {
												info = finishTwo.getInfo();
												photoView.animaFrom(info);
												Picasso.with(BaseActivity.this).load("https://api.storefront.example" + finishPicTwo)
												.config(Bitmap.Config.RGB_565)
												.placeholder(R.mipmap.face)
												.into(photoView);
												photoViewParentLayout.setVisibility(View.VISIBLE);
											}
										}
									});
								} else {
									if (finishTwoLinear != null) {
										finishTwoLinear.setVisibility(View.GONE);
									} else {
										finishTwo.setVisibility(View.GONE);
									}
								}
								// The third picture follows the same rule, so with fewer than
								// three entries its row or image is hidden.
								if (finishPicThree != null && !"".equals(finishPicThree)) {
									finishThree.setOnClickListener(new View.OnClickListener() {
										@Override public void onClick(View v) {
											info = finishThree.getInfo();
											photoView.animaFrom(info);
											Picasso.with(BaseActivity.this)
											.load("https://api.storefront.example" + finishPicThree)
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.mipmap.face).into(photoView);
											photoViewParentLayout.setVisibility(View.VISIBLE);
										}
									});
								} else {
									if (finishThreeLinear != null) {
										finishThreeLinear.setVisibility(View.GONE);
									} else {
										finishThree.setVisibility(View.GONE);
									}
								}
							}
							// This layout uses uploadImg views and fills them from the same
							// comma-separated string; the third-image row is made visible once
							// there are at least two pictures.
							if (uploadImgOne != null) {//工单完结界面
								String[] pictureUrl = orderModel.getFinishPicture().split(",");
								System.out.println(pictureUrl.length);
								for(int i=0;i<pictureUrl.length;i++){
									System.out.println(pictureUrl[i]);
								}
								if(pictureUrl!=null&&pictureUrl.length>0){
								Picasso.with(BaseActivity.this).load("https://api.storefront.example" + pictureUrl[0]).
								config(Bitmap.Config.RGB_565).placeholder(R.mipmap.face).into(uploadImgOne);
								finishPicOne=pictureUrl[0];
									if (pictureUrl.length>1) {
										Picasso.with(BaseActivity.this).load("https://api.storefront.example" + pictureUrl[1]).
										config(Bitmap.Config.RGB_565).placeholder(R.mipmap.face).into(uploadImgTwo);
										finishPicTwo=pictureUrl[1];
										uploadImageLinearThree.setVisibility(View.VISIBLE);
										if (pictureUrl.length>2) {
											Picasso.with(BaseActivity.this).load("https://api.storefront.example" + pictureUrl[2]).
											config(Bitmap.Config.RGB_565).placeholder(R.mipmap.face).into(uploadImgThree);
											finishPicThree=pictureUrl[2];
										}
									}
								}
							}
							// The QR image is served by a payment endpoint keyed by orderId, not
							// by a path from the response; on tap the zoom starts from photoView's
							// own position.
							if (codeImage != null) {
								Picasso.with(BaseActivity.this).load("https://api.storefront.example/weixinqrcodepay/makeOrder?orderId="+orderId)
								.config(Bitmap.Config.RGB_565).placeholder(R.mipmap.face).into(codeImage);
								codeImage.setOnClickListener(new View.OnClickListener() {
									@Override public void onClick(View v) {
										info = photoView.getInfo();
										photoView.animaFrom(info);
										Picasso.with(BaseActivity.this)
										.load("https://api.storefront.example/weixinqrcodepay/makeOrder?orderId="+orderId)
										.config(Bitmap.Config.RGB_565)
										.placeholder(R.mipmap.face).into(photoView);
										photoViewParentLayout.setVisibility(View.VISIBLE);
									}
								});
							}
						}
					}


					// The signboard image skips Picasso's memory cache both for reading and
					// storing, so each load is requested again.
					if (orderModel.getSignboardPicture() != null) {
						Picasso.with(BaseActivity.this).load("https://api.storefront.example"
						+ orderModel.getSignboardPicture())
						.config(Bitmap.Config.RGB_565).placeholder(R.mipmap.face)
						.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(orderPic);
						orderPicUrl=orderModel.getSignboardPicture();
					} else {
						orderPic.setImageResource(R.mipmap.face);
					}

					// Comment views are looked up and filled only when the order has a non-empty
					// comment; otherwise the no-comment view keeps its layout visibility.
					if (orderModel.getComment()!=null&&!"".equals(orderModel.getComment())) {
						afterShowView(orderModel);
						nocomment.setVisibility(View.GONE);
						comment.setVisibility(View.VISIBLE);
					}

					// Dismissed last, after all views are filled, so the dialog covers the whole
					// update.
					quoteSubmitDialog.dismiss();
				} else {
					quoteSubmitDialog.dismiss();
					Toast.makeText(BaseActivity.this, responseEntity.getDetail(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailed(HttpException e, String s) {
				quoteSubmitDialog.dismiss();
				Toast.makeText(BaseActivity.this, "网络请求超时", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Looks up the comment views only now, because they are needed only when a comment exists;
	 * every layout that can receive a comment must contain them.
	 */
	private void afterShowView(OrderModel orderModel) {
		customerHead = (ImageView) findViewById(R.id.customerHead);
		wechatUserName = (TextView) findViewById(R.id.wechatUserName);
		commentTime = (TextView) findViewById(R.id.commentTime);
		evaluationDesc = (TextView) findViewById(R.id.evaluationDesc);
		starOne = (ImageView) findViewById(R.id.starOne);
		starTwo = (ImageView) findViewById(R.id.starTwo);
		starThree = (ImageView) findViewById(R.id.starThree);
		starFour = (ImageView) findViewById(R.id.starFour);
		starFive = (ImageView) findViewById(R.id.starFive);
		// The avatar value is loaded as a full URL without the server prefix; if it is empty, the
		// placeholder is shown.
		if (orderModel.getWechatUserHead() != null && !"".equals(orderModel.getWechatUserHead())) {
			Picasso.with(this).load(orderModel.getWechatUserHead()).config(Bitmap.Config.RGB_565)
					.placeholder(R.mipmap.face).into(customerHead);
		}else{
			customerHead.setImageResource(R.mipmap.face);
		}
		// An empty or missing reviewer name is replaced by a fixed fallback label.
		wechatUserName.setText((orderModel.getWechatUserName() != null && !"".equals(orderModel.getWechatUserName()))
				? orderModel.getWechatUserName() : "匿名");
		commentTime.setText(orderModel.getCommentTime());
		evaluationDesc.setText(orderModel.getComment());
		// Stars are hidden from the top down; for example, 3 hides starFour and starFive and
		// leaves three shown, while 5 or any other value hits default and leaves all five visible.
		switch (orderModel.getCommentStar()) {
			case 0:
				starFive.setVisibility(View.GONE);
				starFour.setVisibility(View.GONE);
				starThree.setVisibility(View.GONE);
				starTwo.setVisibility(View.GONE);
				starOne.setVisibility(View.GONE);
				break;
			case 1:

				starFive.setVisibility(View.GONE);
				starFour.setVisibility(View.GONE);
				starThree.setVisibility(View.GONE);
				starTwo.setVisibility(View.GONE);
				break;
			case 2:
				starFive.setVisibility(View.GONE);
				starFour.setVisibility(View.GONE);
				starThree.setVisibility(View.GONE);
				break;
			case 3:
				starFive.setVisibility(View.GONE);
				starFour.setVisibility(View.GONE);
				break;
			case 4:
				starFive.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (photoViewParentLayout != null) {
			if (photoViewParentLayout.getVisibility() == View.VISIBLE) {
				photoView.animaTo(info, new Runnable() {
					@Override
					public void run() {
						photoViewParentLayout.setVisibility(View.GONE);
					}
				});
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
}
