/*
 * Quote screen for a new order. Tapping the price text opens a price-entry dialog, and the price
 * and remark entered there come back through myListener into quotePrice and remark. Confirming the
 * quote closes that dialog, shows a narrower submit dialog and then opens
 * OrderStartServiceActivity; cancelling only dismisses it. The back image returns to the
 * workplatform.
 */
package cn.melvotor.tianxiamendian.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.dialog.QuotePriceDialog;
import cn.melvotor.tianxiamendian.dialog.QuoteSubmitDialog;

public class NewOrderQuoteActivity extends Activity {
	private ImageView imageBack;
	private TextView quotePriceText;
	private String quotePrice;
	private String remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_neworderinfo_layout);
		imageBack = (ImageView) findViewById(R.id.imageBack);
		quotePriceText = (TextView) findViewById(R.id.quotePriceText);
		quotePriceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// myListener is a field initializer, so it is already set when this click runs
				// even though it is declared after onCreate.
				QuotePriceDialog.Builder mybuilder = new QuotePriceDialog.Builder(
						NewOrderQuoteActivity.this, myListener);
				mybuilder.setCancelButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(NewOrderQuoteActivity.this,
										"我点了取消", Toast.LENGTH_LONG).show();
								dialog.dismiss();
							}
						});
				mybuilder.setConfirmButton("报价",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The price dialog closes first; the submit dialog then appears
								// and the next activity starts right after, without waiting for
								// the submit dialog.
								dialog.dismiss();
								QuoteSubmitDialog quoteSubmitDialog = QuoteSubmitDialog
										.createDialog(
												NewOrderQuoteActivity.this, null);
								quoteSubmitDialog.setCanceledOnTouchOutside(false);// 禁止外部触摸窗口关闭
								// 获取Dialog窗口相对应的Window属性
								Window dialogWindow = quoteSubmitDialog
										.getWindow();
								// 获取窗口管理器
								WindowManager wm = getWindowManager();
								// 获取屏幕高宽
								Display d = wm.getDefaultDisplay();
								Point size = new Point();
								d.getSize(size); // 将屏幕宽高设置给size
								/**
								 * 获取对话框的布局属性，以便下一步设置对话框占屏幕高宽比.
								 */
								WindowManager.LayoutParams lp = dialogWindow
										.getAttributes();
								// Width is 45% of the screen width, truncated by the int cast: on
								// a 1080-pixel-wide screen lp.width becomes 486.
								lp.width = (int) (size.x * 0.45);// 设置对话框占屏幕宽度比例
								dialogWindow.setAttributes(lp);
								quoteSubmitDialog.show();
								startActivity(new Intent(
										NewOrderQuoteActivity.this,
										OrderStartServiceActivity.class));
							}
						});
				QuotePriceDialog quotePriceDialog = mybuilder.createView();
				quotePriceDialog.setCanceledOnTouchOutside(false);// 禁止外部触摸窗口关闭
				// 获取Dialog窗口相对应的Window属性
				Window dialogWindow = quotePriceDialog.getWindow();
				// 获取窗口管理器
				WindowManager wm = getWindowManager();
				// 获取屏幕高宽
				Display d = wm.getDefaultDisplay();
				Point size = new Point();
				d.getSize(size); // 将屏幕宽高设置给size
				/**
				 * 获取对话框的布局属性，以便下一步设置对话框占屏幕高宽比.
				 */
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// The price dialog is wider, at 85%: a 1080-pixel-wide screen gives 918.
				lp.width = (int) (size.x * 0.85);// 设置对话框占屏幕宽度比例
				// Attributes are written back before show so the dialog opens at this width.
				dialogWindow.setAttributes(lp);
				quotePriceDialog.show();
			}
		});
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This activity is not finished, so it stays on the back stack under the
				// workplatform.
				startActivity(new Intent(NewOrderQuoteActivity.this,
						WorkplatformActivity.class));
			}
		});
	}

	/*
	 * 要获取嵌套Dialog里面的输入值就是实现一个回调的接口。该接口有两个参数，第一个是String类，即输入的金额值。第二个也是String类型，即备注内容。
	 */
	private QuotePriceDialog.MyListener myListener = new QuotePriceDialog.MyListener() {
		@Override
		public void resultToActivity(String price, String remarkText) {
			// Keeps the values the price dialog reports; nothing else in this class assigns them.
			quotePrice = price;
			remark = remarkText;
		}
	};
}
