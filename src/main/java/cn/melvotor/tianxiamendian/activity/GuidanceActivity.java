/*
 * Splash screen that shows its layout for three seconds and then opens either the login screen or
 * the workplatform, depending on whether a user id has been saved. It finishes itself afterwards
 * so that Back does not return to it.
 */
package cn.melvotor.tianxiamendian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.util.SharedPreferencesUtil;

/**
 * 
 *         应用程序第一次启动页面
 */
public class GuidanceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidance_layout);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 查看是否保存登录信息
				Integer userId = SharedPreferencesUtil.getInstance()
						.getSharpUserId(getApplicationContext());
				// Both null and -1 count as no saved login.
				if (userId == null || userId == -1) {
					startActivity(new Intent(GuidanceActivity.this,
							LoginActivity.class));
				} else {
					startActivity(new Intent(GuidanceActivity.this,
							WorkplatformActivity.class));
				}
				GuidanceActivity.this.finish();
			}
		}, 3000);
	}
}
