/*
 * Runs the payment screen for one order. The pay button opens a bottom popup of payment methods.
 * One method goes straight to EvaluationActivity with the order id. The other posts the order id
 * to the server, copies the returned fields into a PayReq and hands it to the WeChat API created
 * in onCreate. Nothing advances after that until a broadcast with ACTION_FLAG reaches the receiver
 * registered in onResume, which chains two three-second steps on the shared handler; onDestroy
 * clears those steps and unregisters the receiver.
 */
package cn.melvotor.tianxiamendian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.dialog.QuoteSubmitDialog;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.entity.WxAppPayInfo;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.util.DialogUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;

/**
 * 订单付款页
 * 
 * */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener {
	private TextView payText;
	private ImageView imageBack;
	private IWXAPI api; // 微信SDKAPI接口
	private OrderPayReceiver orderPayReceiver; // 广播接受者
	/**
	 * The IntentFilter and the equals check in onReceive both use this value, so only broadcasts
	 * with exactly this action start the post-payment steps.
	 */
	private String ACTION_FLAG = "cn.melvotor.tianxiamendian.action.pay"; // 广播Filter
	/**
	 * onResume runs every time the screen comes back, so this flag stops a second registration;
	 * only onDestroy resets it, after unregistering.
	 */
	private boolean isRegister; // 是否注册广播
	private String orderId;
	/**
	 * It is created with the activity on the main thread, so its posted Runnables may touch views.
	 * onDestroy removes everything still pending.
	 */
	private Handler handler = new Handler(); // runs the delayed steps after payment

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//接受订单编号
		orderId = getIntent().getStringExtra("orderId").toString();
		// 本应用在微信中注册
		regToWx();

		payText = (TextView) findViewById(R.id.pay);//支付按钮
		imageBack = (ImageView) findViewById(R.id.imageBack);//返回
	
		initEvents();
	}

	/**
	 * 初始化页面的点击事件
	 */
	private void initEvents() {
		payText.setOnClickListener(this);
		imageBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			// Back always starts WorkplatformActivity explicitly instead of popping the stack,
			// then finishes this screen.
			startActivity(new Intent(OrderPayActivity.this,
					WorkplatformActivity.class));
			this.finish();
			break;
		case R.id.pay:
			showPopupWindow();
			break;

		default:
			break;
		}

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_orderinfo_pay_layout);
	}

	/***
	 * 点击支付展示支付方式对话框
	 */
	@SuppressWarnings("deprecation")
	private void showPopupWindow() {

		View contentView = getLayoutInflater().inflate(
				R.layout.pay_popupwindow_layout, null);
		// The view is inflated with no parent, so these sizes decide the popup: full width,
		// content height.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow
				.setAnimationStyle(android.R.style.Animation_Translucent);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.popup_window));
		popupWindow.getBackground().setAlpha(255);// 设置透明度
		// A touch outside the popup dismisses it, which runs the dismiss listener below.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// This dims the activity window to 0.7 while the popup is up; the dismiss listener sets it
		// back to 1.
		changeBackgroundAlpha(0.7f);
		popupWindow.showAtLocation((View) findViewById(R.id.orderPay),
				Gravity.BOTTOM, 0, 0);
		// 设置关闭之后背景不透明
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				changeBackgroundAlpha(1f);
			}
		});

		// alipay支付订单
		LinearLayout methodAlipayLayout = (LinearLayout) contentView
				.findViewById(R.id.methodAliPay);

		// Re-read into a final local so the anonymous listeners can capture it; it holds the same
		// value as the field.
		final String orderId = getIntent().getStringExtra("orderId");

		// Built once per popup and reused by every tap on the first method.
		final Intent intent = new Intent(OrderPayActivity.this, EvaluationActivity.class);
		intent.putExtra("orderId", orderId);
		// 跳转界面
		methodAlipayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(intent);
				OrderPayActivity.this.finish();
			}
		});

		// 微信支付
		final LinearLayout methodWeChatLayout = (LinearLayout) contentView
				.findViewById(R.id.methodWeChat);
		
		methodWeChatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 请求中
				final QuoteSubmitDialog quoteSubmitDialog = QuoteSubmitDialog
						.createDialog(OrderPayActivity.this, "请求中...");
				// 设置大小
				DialogUtil.deployDialog(quoteSubmitDialog,
						OrderPayActivity.this, getWindowManager(), 0.45f);
				quoteSubmitDialog.show();
				// This blocks a second makeOrder request while one is pending. It is never
				// re-enabled, but reopening the popup inflates a fresh, enabled layout.
				methodWeChatLayout.setEnabled(false);//点击一次后按压无效
				
				// 从服务器获得微信支付所需参数
				// 请求地址
				String url = "https://api.shop.example/weixinapppay/makeOrder";
				RequestParams params = new RequestParams();
				// 加入参数orderId
				params.addBodyParameter("orderId", orderId);
				// Every path of the callback dismisses the progress dialog: success, a non-success
				// status, or a network failure.
				HttpRequestClient.httpRequest("post", params, url,
						new HttpRequestClient.HttpCallBack() {

							@Override
							public void onSuccess(String responseInfo) {

								Gson gson = new Gson();
								Type type = new TypeToken<ResponseEntity<WxAppPayInfo>>() {
								}.getType();
								ResponseEntity<WxAppPayInfo> responseEntity = gson
										.fromJson(responseInfo, type);

								// Only a status equal to Constant.SUCCESS carries usable data; any
								// other status toasts the server's detail text.
								if (responseEntity.getStatus() == Constant.SUCCESS) {
									WxAppPayInfo wxAppPayInfo = responseEntity
											.getData();

									// 将获得的信息封装到PayReq中
									PayReq req = new PayReq();
									// Each field, the signature included, is copied from the
									// server response without change.
									req.appId = wxAppPayInfo.getAppid();
									req.partnerId = wxAppPayInfo
											.getPartnerid();
									req.prepayId = wxAppPayInfo.getPrepayid();
									req.nonceStr = wxAppPayInfo.getNoncestr();
									req.timeStamp = wxAppPayInfo
											.getTimestamp();
									req.packageValue = wxAppPayInfo
											.getPackageValue();
									req.sign = wxAppPayInfo.getSign();

									// 发送到微信
									api.sendReq(req);
									quoteSubmitDialog.dismiss();
								} else {
									quoteSubmitDialog.dismiss();
									Toast.makeText(OrderPayActivity.this,
											responseEntity.getDetail(),
											Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFailed(HttpException e,
									String message) {
								quoteSubmitDialog.dismiss();
								Toast.makeText(OrderPayActivity.this,
										"网络连接超时", Toast.LENGTH_LONG)
										.show();
							}
						});
			}
		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	private void changeBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Values below 1 dim the whole activity window behind a popup.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/***
	 * 将本应用在微信中注册
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER",
				true);
		// 将该APP注册到微信
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}

	/**
	 * 广播接收者
	 */
	private class OrderPayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// The action schedules two chained 3000 ms steps on handler. At 3 s the progress
			// dialog closes and the success popup shows; at 6 s EvaluationActivity starts with the
			// field orderId and this activity finishes.
			if (ACTION_FLAG.equals(action)) {
				// 正在支付中
				final QuoteSubmitDialog quoteSubmitDialog = QuoteSubmitDialog
						.createDialog(OrderPayActivity.this, "支付中...");
				// 设置大小
				DialogUtil.deployDialog(quoteSubmitDialog,
						OrderPayActivity.this, getWindowManager(), 0.45f);
				quoteSubmitDialog.show();
				
				final Intent payReceIntent = new Intent(
						OrderPayActivity.this, EvaluationActivity.class);
				payReceIntent.putExtra("orderId", orderId);
				// 延迟3秒
				handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								quoteSubmitDialog.dismiss();
								// 显示支付结果
								showPaySuccessWindow();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// 启动评价完成预约
										startActivity(payReceIntent);
										OrderPayActivity.this.finish();
									}
								}, 3000);
							}
						}, 3000);
			}
		}
	}

	/**
	 * 为了方便注册广播接收器
	 */
	public void registerBoradcastReceiver() {
		// 已注册则不重复注册
		if (isRegister) {
			return;
		}
		orderPayReceiver = new OrderPayReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_FLAG);
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(orderPayReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(orderPayReceiver, myIntentFilter);
		}
		isRegister = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册广播接收者
		registerBoradcastReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This drops both pending three-second steps, so neither shows a popup nor starts an
		// activity after destruction.
		handler.removeCallbacksAndMessages(null);
		if (isRegister) {
			// 取消广播
			unregisterReceiver(orderPayReceiver);
			isRegister = false;
		}
		this.finish();
	}

	/**
	 * 支付成功显示的对话框
	 */
	@SuppressWarnings("deprecation")
	private void showPaySuccessWindow() {

		View contentView = getLayoutInflater().inflate(
				R.layout.server_pay_success_popupwindow_layout, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow
				.setAnimationStyle(android.R.style.Animation_Translucent);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.server_pay_popupwindow_background));
		popupWindow.getBackground().setAlpha(255);// 设置透明度
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// This popup sets no dismiss listener, so the dim stays until the activity finishes three
		// seconds later.
		changeBackgroundAlpha(0.7f);
		popupWindow.showAtLocation((View) findViewById(R.id.orderPay), Gravity.CENTER,
				0, 0);
	}

}
