/*
 * Lets a user who forgot the password prove ownership of a mobile number before resetting it. The
 * send-code button checks the typed number, asks the server by GET to text a code, and on success
 * starts a TimeCountUtil on that same button. The reset button posts the number and the typed code
 * for verification, shows a modal dialog while the request runs, and on success opens
 * ResetNewPasswordActivity carrying the number. Both handlers re-read the text fields on every
 * click, so neither click depends on the other having run first.
 */
package cn.melvotor.tianxiamendian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.dialog.QuoteSubmitDialog;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.util.DialogUtil;
import cn.melvotor.tianxiamendian.util.TimeCountUtil;
import cn.melvotor.tianxiamendian.util.VerifyUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;

/**
 * @desc 找回密码界面
 */

public class SendCodeActivity extends Activity {

    private Button codeButton;//发送验证码
    private Button resetButton;//忘记密码
    /**
     * Overwritten from mobileEdit on each click of either button; the verify callback reads it
     * when building the Intent, so it holds whatever was typed at the last click.
     */
    private String mobile;//手机号码
    private String code;//验证码

    private EditText mobileEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_code_layout);
        codeButton = (Button) findViewById(R.id.getCode);
        resetButton = (Button) findViewById(R.id.resetButton);
        mobileEdit = (EditText) findViewById(R.id.mobile);
        codeEdit = (EditText) findViewById(R.id.code);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = mobileEdit.getText().toString();
                // Empty input is reported before the format check, so VerifyUtil.isMobile is only
                // called with a non-empty string.
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(SendCodeActivity.this, "请输入手机号", Toast.LENGTH_LONG)
                            .show();
                } else if (!VerifyUtil.isMobile(mobile)) {//不是手机号码
                    Toast.makeText(SendCodeActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                } else {
                    // The number is sent as a GET query parameter, after it has passed the
                    // isMobile check above.
                    String urlStr = "https://api.store.example/user/sendSMS" +
                            "?mobile=" + mobile;
                    HttpRequestClient.httpRequest("get",
                            null, urlStr,
                            new HttpRequestClient.HttpCallBack() {
                                @Override
                                public void onSuccess(String json) {
                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass keeps the generic argument
                                    // at runtime so Gson can build a ResponseEntity<Object>; only
                                    // its status and detail are read.
                                    Type type = new TypeToken<ResponseEntity<Object>>() {
                                    }.getType();
                                    ResponseEntity<Object> responseObj =
                                            gson.fromJson(json, type);
                                    // Any status other than Constant.FAILED is treated as success,
                                    // so the countdown starts unless the server reports failure.
                                    if (responseObj.getStatus() == Constant.FAILED) {
                                        Toast.makeText(SendCodeActivity.this,
                                                responseObj.getDetail(),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(SendCodeActivity.this,
                                                "发送成功", Toast.LENGTH_LONG).show();
                                        // The timer is handed codeButton itself, so the button
                                        // that sent the request is the one TimeCountUtil drives; a
                                        // new timer is built for every successful send.
                                        TimeCountUtil time = new TimeCountUtil(60000, 60,
                                                codeButton);
                                        time.start();
                                    }
                                }

                                @Override
                                public void onFailed(HttpException error,
                                                     String msg) {
                                    // Every transport failure shows the same timeout message; the
                                    // error and msg arguments are not used.
                                    Toast.makeText(SendCodeActivity.this,
                                            "网络连接超时", Toast.LENGTH_LONG).show();
                                }
                            });
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = codeEdit.getText().toString();
                mobile = mobileEdit.getText().toString();
                // Only emptiness is checked here, unlike the send button; the number's format is
                // left to the server.
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(SendCodeActivity.this, "请输入手机号", Toast.LENGTH_LONG)
                            .show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(SendCodeActivity.this, "验证码不能为空", Toast.LENGTH_LONG)
                            .show();
                } else {//validateCode
                    // Declared final so both callbacks can dismiss it; each path below dismisses
                    // it exactly once.
                    final QuoteSubmitDialog quoteSubmitDialog =
                            QuoteSubmitDialog.createDialog(SendCodeActivity.this, null);
                    DialogUtil.deployDialog(quoteSubmitDialog,
                            SendCodeActivity.this,
                            SendCodeActivity.this.getWindowManager(),
                            0.45f);
                    quoteSubmitDialog.show();//显示dialog
                    RequestParams params = new RequestParams();
                    // Sent as form body parameters of the POST, not in the URL as the send request
                    // does.
                    params.addBodyParameter("mobile", mobile);
                    params.addBodyParameter("code", code);
                    String urlStr = "https://api.store.example/user/verifyPhoneCode";
                    HttpRequestClient.httpRequest("post", params,
                            urlStr,
                            new HttpRequestClient.HttpCallBack() {
                                @Override
                                public void onSuccess(String json) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ResponseEntity<Object>>() {
                                    }.getType();
                                    ResponseEntity<Object> responseObj = gson.fromJson(json,
                                            type);
                                    if (responseObj.getStatus() == Constant.FAILED) {
                                        Toast.makeText(SendCodeActivity.this, responseObj.getDetail
                                                (), Toast.LENGTH_LONG).show();
                                    } else {//验证成功进入重置验证密码界面
                                        // The number travels as the "mobile" extra; this activity
                                        // is not finished, so going back returns here.
                                        Intent intent = new Intent(SendCodeActivity.this,
                                                ResetNewPasswordActivity
                                                        .class);
                                        intent.putExtra("mobile", mobile);
                                        startActivity(intent);
                                    }
                                    // Runs after either branch, so the dialog closes whether
                                    // verification was rejected or accepted.
                                    quoteSubmitDialog.dismiss();
                                }

                                @Override
                                public void onFailed(HttpException error,
                                                     String msg) {
                                    quoteSubmitDialog.dismiss();
                                    // Unlike the send request, the raw exception text is shown to
                                    // the user.
                                    Toast.makeText(SendCodeActivity.this,
                                            error.toString(), Toast.LENGTH_LONG).show();
                                }
                            });
                }
            }
        });
    }
}
