/*
 * Takes a new password twice, checks that both are filled and equal, and posts it to the
 * password-update endpoint together with the mobile number from the launching intent. A progress
 * dialog covers the request and is dismissed on every outcome. Any response status other than
 * Constant.FAILED opens the login screen.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;

public class ResetNewPasswordActivity extends Activity {
    private Button resetButton;
    private EditText newPwdEdit, comfirmPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_password_layout);
        resetButton = (Button) findViewById(R.id.resetButton);
        newPwdEdit = (EditText) findViewById(R.id.newPwd);
        comfirmPwdEdit = (EditText) findViewById(R.id.comfirmPwd);
        // Checks run in order: new password empty, then confirmation empty, then mismatch; only
        // the first failing check is reported.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = newPwdEdit.getText().toString();
                String comfirmPwd = comfirmPwdEdit.getText().toString();
                if (TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(ResetNewPasswordActivity.this, "请输入您的新密码", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(comfirmPwd)) {
                    Toast.makeText(ResetNewPasswordActivity.this, "请您确认密码", Toast.LENGTH_LONG).show();
                } else if (!newPwd.equals(comfirmPwd)) {
                    Toast.makeText(ResetNewPasswordActivity.this, "您两次输入的密码不一致", Toast.LENGTH_LONG).show();
                } else {
                    // The dialog is created with null text, unlike the labelled dialogs in the
                    // order screens.
                    final QuoteSubmitDialog dialog = QuoteSubmitDialog.createDialog(ResetNewPasswordActivity.this, null);
                    DialogUtil.deployDialog(dialog, ResetNewPasswordActivity.this, getWindowManager(), 0.45f);
                    dialog.show();
                    // The mobile extra is read only at submit time, after validation has passed.
                    String mobile = getIntent().getStringExtra("mobile").toString();
                    // Both values go in the POST body rather than the query string.
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("mobile", mobile);
                    params.addBodyParameter("newPwd", newPwd);

                    String url = "https://api.storefront.example/user/updatePassword";
                    HttpRequestClient.httpRequest("post", params, url, new HttpRequestClient.HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ResponseEntity<Object>>() {
                            }.getType();
                            ResponseEntity<Object> responseEntity = gson.fromJson(result, type);
                            // Only Constant.FAILED is treated as an error; every other status
                            // counts as success.
                            if(responseEntity.getStatus() == Constant.FAILED){
                                Toast.makeText(ResetNewPasswordActivity.this, responseEntity.getDetail(), Toast.LENGTH_LONG).show();
                            }else{
                                // The login screen opens without finish() being called, so this
                                // activity stays on the back stack.
                                Intent intent = new Intent(ResetNewPasswordActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailed(HttpException e, String s) {
                            // A network failure dismisses the dialog and keeps the entered
                            // passwords, so the user can submit again.
                            dialog.dismiss();
                            Toast.makeText(ResetNewPasswordActivity.this, "网络连接超时", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }
}
