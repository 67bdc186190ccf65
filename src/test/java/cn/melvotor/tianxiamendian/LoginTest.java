/*
 * Drives LoginActivity by filling in the mobile and password fields and clicking the login button.
 * It then checks the saved user id, the login state, the local input checks, the server's failure
 * message, and cookie saving. submit resets the toast record before each click, so the text it
 * returns belongs to that click alone.
 */
package cn.melvotor.tianxiamendian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import cn.melvotor.tianxiamendian.activity.LoginActivity;
import cn.melvotor.tianxiamendian.activity.WorkplatformActivity;
import cn.melvotor.tianxiamendian.application.MyApplication;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.util.SharedPreferencesUtil;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, its checks, its failure and its saved cookies. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginSavesUserIdAndOpensWorkplatform() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.mobile)).setText("13800138000");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.loginButton).performClick();
        // waitForStarted keeps running the looper until the login answer has been handled and the
        // next screen has been started.
        assertEquals(WorkplatformActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        // The saved id must be 1 for this account, as the test server answers it.
        assertEquals(Integer.valueOf(1), SharedPreferencesUtil.getInstance().getSharpUserId(app()));
        assertTrue(MyApplication.getInstance().isLogin());
    }

    /** The four checks run in order and nothing is sent while one fails. */
    @Test
    public void checksStopBeforeSending() {
        // Each call fails one check and leaves the fields for the next call to overwrite.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("电话号码不能为空", submit(login, "", "123456"));
        // Fails because the second digit is 2. The empty password is never reached, which shows
        // the mobile check runs first.
        assertEquals("请输入正确的电话号码", submit(login, "12800138000", ""));
        assertEquals("请输入密码", submit(login, "13800138000", ""));
        // Five and eleven characters both fall outside the range of 6 to 10.
        assertEquals("密码格式有误,请限制在6到10位以内", submit(login, "13800138000", "12345"));
        assertEquals("密码格式有误,请限制在6到10位以内", submit(login, "13800138000", "12345678901"));
        // No dialog and no started activity are how the test sees that no request went out.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** A wrong (10-character) password is sent; the server's detail shows and the login stays. */
    @Test
    public void wrongPasswordShowsDetailAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten characters pass the local length check, so the request does reach the server.
        submit(login, "13800138000", "1234567890");
        assertEquals("账号或密码错误", waitForToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        // A dialog must have been shown while the request ran, and it must be closed again after
        // the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(MyApplication.getInstance().isLogin());
    }

    /** Cookies but JSESSIONID are saved at login and restored into the store at the next start. */
    @Test
    public void loginCookiesAreSavedAndRestored() {
        // Clearing the shared store and calling initCookieStore again gives a fresh store, so
        // earlier cookies cannot affect the result.
        HttpRequestClient.cookieStore = null;
        MyApplication.getInstance().initCookieStore();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "13800138000", "123456");
        waitForStarted(login);
        // Saved cookies are kept in the data preferences under cookieList, one name=value string
        // each.
        Set<String> saved = app().getSharedPreferences("data", 0).getStringSet("cookieList", null);
        assertEquals(1, saved.size());
        String token = saved.iterator().next();
        // Exactly one cookie, token, must be saved, which shows JSESSIONID was left out.
        assertTrue(token.matches("token=\\w+"));

        // Clearing and initializing again acts like a restart, which must load the store from the
        // saved set.
        HttpRequestClient.cookieStore = null;
        MyApplication.getInstance().initCookieStore();
        // Only cookies with the domain "cookiedomain" are compared. The rest of the store is
        // ignored.
        Set<String> restored = HttpRequestClient.cookieStore.getCookies().stream()
                .filter(c -> "cookiedomain".equals(c.getDomain()))
                .map(c -> c.getName() + "=" + c.getValue()).collect(Collectors.toSet());
        assertEquals(saved, restored);
    }

    private static String submit(LoginActivity login, String mobile, String password) {
        // Resets the toast record so the return value is null when this click shows no toast, not
        // a toast from before.
        ShadowToast.reset();
        ((TextView) login.findViewById(R.id.mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
