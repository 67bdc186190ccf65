/*
 * Login screen. It checks the mobile number and password typed in, then posts them to the login
 * endpoint while a progress dialog is showing. The response JSON is parsed into a ResponseEntity
 * wrapping a User, and its status decides what happens next: on success the user is recorded and
 * the workplatform opens; otherwise the server's detail text is shown. The dialog is dismissed on
 * every outcome of the request, and the activity finishes only after a successful login. The
 * forgot-password link opens SendCodeActivity instead.
 */
package cn.melvotor.tianxiamendian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.application.MyApplication;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.dialog.LoginDialog;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.entity.User;
import cn.melvotor.tianxiamendian.entity.UserSession;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.util.DialogUtil;
import cn.melvotor.tianxiamendian.util.SharedPreferencesUtil;
import cn.melvotor.tianxiamendian.util.VerifyUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.lang.reflect.Type;

/**
 * @description 登录页面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private TextView mobileText, passwordText, forgetPasswordText;
	private Button loginButton;
	private PreferencesCookieStore cookieStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_layout);
		// Views must be looked up before initEvents attaches listeners to them.
		initViews();
		initEvents();
	}

	private void initEvents() {
		loginButton.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
	}

	private void initViews() {
		mobileText = (TextView) findViewById(R.id.mobile);
		passwordText = (TextView) findViewById(R.id.password);
		forgetPasswordText = (TextView) findViewById(R.id.forgetPassword);
		loginButton = (Button) findViewById(R.id.loginButton);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginButton:
			String mobile = mobileText.getText().toString();
			String password = passwordText.getText().toString();
			// Checks run in order and stop at the first failure, so only one toast appears per
			// tap.
			if (mobile == null || "".equals(mobile)) {
				Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if (!VerifyUtil.isMobile(mobile)) {
				Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_LONG).show();
				return;
			}
			if (password == null || "".equals(password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
				return;
			}
			// Length must be 6 to 10 inclusive: a 5- or 11-character password is rejected, while 6
			// and 10 pass.
			if (password.length() > 10 || password.length() < 6) {
				Toast.makeText(this, "密码格式有误,请限制在6到10位以内",
						Toast.LENGTH_LONG).show();
				return;
			}
			final LoginDialog loginDialog = LoginDialog.createDialog(this);
			// The dialog is shown before the request starts, so each path in the callback below
			// must dismiss it.
			DialogUtil.deployDialog(loginDialog, this, getWindowManager(), 0.45f);
			loginDialog.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("account", mobile);
			params.addBodyParameter("password", password);
			HttpRequestClient.httpRequest("post", params,
					"https://api.vendor.example/user/login",
					new HttpRequestClient.HttpCallBack() {
						@Override
						public void onSuccess(String responseInfo) {
							Gson gson = new Gson();
							// The anonymous TypeToken subclass keeps the generic argument User,
							// which Gson needs to build the data field.
							Type type = new TypeToken<ResponseEntity<User>>() {
							}.getType();
							ResponseEntity<User> responseEntity = gson
									.fromJson(responseInfo, type);
							if (responseEntity.getStatus() == Constant.SUCCESS) {
								User user = responseEntity.getData();
								// Saves the id through SharedPreferencesUtil, the same utility
								// GuidanceActivity asks for a saved id at startup.
								SharedPreferencesUtil.getInstance()
										.setSharpUserId(user.getId(),
												LoginActivity.this);
								UserSession userSession = new UserSession();
								userSession
										.setUserId(user.getId().toString());
								userSession.setPushId(user.getGetuiId());
								MyApplication.getInstance()
										.setUser(userSession);
								Intent intent = new Intent(LoginActivity.this,
										WorkplatformActivity.class);
								// The id is passed as a String both in the session and in this
								// extra.
								intent.putExtra("userId", user.getId()
										.toString());
								startActivity(intent);
								loginDialog.dismiss();
								LoginActivity.this.finish();
							} else {
								Toast.makeText(LoginActivity.this,
										responseEntity.getDetail(),
										Toast.LENGTH_LONG).show();
								loginDialog.dismiss();
							}
						}

						@Override
						public void onFailed(HttpException error, String msg) {
							// Every transport failure shows this same timeout message; error and
							// msg are not displayed.
							Toast.makeText(LoginActivity.this, "网络连接超时",
									Toast.LENGTH_LONG).show();
							loginDialog.dismiss();
						}
					});
			break;
		case R.id.forgetPassword:
			startActivity(new Intent(this, SendCodeActivity.class));
			break;
		}
	}
}
