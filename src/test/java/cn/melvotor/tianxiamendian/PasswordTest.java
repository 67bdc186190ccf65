/*
 * Covers the forgotten-password flow: SendCodeActivity sends and verifies an SMS code for a mobile
 * number, then ResetNewPasswordActivity saves a new password. The code to type is read from
 * ApiServer.smsCode. Local checks toast at once and are read through click(), while server answers
 * arrive later and are read through waitForToast. The reset test prepares server state over HTTP
 * with http() instead of driving the send screen.
 */
package cn.melvotor.tianxiamendian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.melvotor.tianxiamendian.activity.LoginActivity;
import cn.melvotor.tianxiamendian.activity.ResetNewPasswordActivity;
import cn.melvotor.tianxiamendian.activity.SendCodeActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password, send and verify the SMS code, then set a new password. */
public class PasswordTest extends AppTestBase {

    /**
     * A mobile the server treats as registered, unlike the other full-length number used in the
     * refusal test.
     */
    private static final String MOBILE = "13800138000";

    @Test
    public void sendCodeCountsDownAndVerifiedCodeOpensReset() {
        SendCodeActivity send = start(SendCodeActivity.class, new Intent(app(), SendCodeActivity.class));
        Button codeButton = send.findViewById(R.id.getCode);
        type(send, R.id.mobile, MOBILE);
        codeButton.performClick();
        assertEquals("发送成功", waitForToast());
        // About 3 s after sending, the countdown is expected to show 55 to 57 seconds remaining,
        // which leaves slack for tick timing. The button stays unclickable meanwhile.
        idleFor(3000);
        assertTrue(codeButton.getText().toString().matches("5[5-7]秒后可重新发送"));
        assertFalse(codeButton.isClickable());
        // The code the server generated for this mobile is typed, so verification succeeds.
        type(send, R.id.code, ApiServer.smsCode(MOBILE));
        send.findViewById(R.id.resetButton).performClick();
        Intent next = waitForStarted(send);
        assertEquals(ResetNewPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MOBILE, next.getStringExtra("mobile"));
        // After another 60 s of idle time the countdown has run out, so the button shows the retry
        // label and is clickable again.
        idleFor(60000);
        assertEquals("重新获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());
    }

    /** The checks of both buttons, an unknown mobile and a wrong code show their texts and open nothing. */
    @Test
    public void sendCodeChecksAndServerRefusals() {
        SendCodeActivity send = start(SendCodeActivity.class, new Intent(app(), SendCodeActivity.class));
        assertEquals("请输入手机号", click(send, R.id.getCode));
        // Ten digits is present but malformed, so the format message shows instead of the empty
        // one.
        type(send, R.id.mobile, "1380013800");
        assertEquals("请输入正确的手机号码", click(send, R.id.getCode));
        type(send, R.id.mobile, "");
        assertEquals("请输入手机号", click(send, R.id.resetButton));
        type(send, R.id.mobile, MOBILE);
        assertEquals("验证码不能为空", click(send, R.id.resetButton));
        type(send, R.id.mobile, "13700137000");
        // An unregistered number gets the server's refusal, and no code is stored for it.
        click(send, R.id.getCode);
        assertEquals("该手机号未注册", waitForToast());
        assertNull(ApiServer.smsCode("13700137000"));
        type(send, R.id.mobile, MOBILE);
        type(send, R.id.code, "000000");
        click(send, R.id.resetButton);
        assertEquals("验证码错误", waitForToast());
        // peek leaves the queue intact; null means no step opened a screen.
        assertNull(shadowOf(send).peekNextStartedActivity());
    }

    /** After a verified code the new password is saved at the server and Login opens. */
    @Test
    public void resetPasswordSavesNewPasswordAndOpensLogin() throws Exception {
        // Sending and verifying the code straight against the server marks this mobile as
        // verified, which the reset screen depends on.
        http("/user/sendSMS", "mobile=" + MOBILE);
        http("/user/verifyPhoneCode", "mobile=" + MOBILE + "&code=" + ApiServer.smsCode(MOBILE));
        ResetNewPasswordActivity reset = startReset();
        type(reset, R.id.newPwd, "abc123");
        type(reset, R.id.comfirmPwd, "abc123");
        reset.findViewById(R.id.resetButton).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(reset).getComponent().getClassName());
        // Logging in with the new password returns status 0, which proves the server saved it.
        assertTrue(http("/user/login", "account=" + MOBILE + "&password=abc123").contains("\"status\":0"));
    }

    /** Empty, unconfirmed and mismatching passwords are refused; without a verified code the server's detail shows. */
    @Test
    public void resetPasswordChecksAndUnverifiedMobile() {
        ResetNewPasswordActivity reset = startReset();
        assertEquals("请输入您的新密码", click(reset, R.id.resetButton));
        type(reset, R.id.newPwd, "abc123");
        assertEquals("请您确认密码", click(reset, R.id.resetButton));
        type(reset, R.id.comfirmPwd, "abc124");
        assertEquals("您两次输入的密码不一致", click(reset, R.id.resetButton));
        type(reset, R.id.comfirmPwd, "abc123");
        // Every local check passes, but no code was verified for this mobile, so the server's
        // refusal is shown.
        click(reset, R.id.resetButton);
        assertEquals("请先验证手机号", waitForToast());
        assertNull(shadowOf(reset).peekNextStartedActivity());
    }

    private static ResetNewPasswordActivity startReset() {
        return start(ResetNewPasswordActivity.class,
                new Intent(app(), ResetNewPasswordActivity.class).putExtra("mobile", MOBILE));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Resets the toast record first, so null means this click showed no toast. Only toasts raised
     * during performClick itself are seen.
     */
    private static String click(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * setDoOutput(true) makes HttpURLConnection send a POST with the form as its body. The reply
     * is returned as UTF-8 text, and an error status makes getInputStream throw.
     */
    private static String http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.store.example" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
