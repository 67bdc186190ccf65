package cn.melvotor.tianxiamendian;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.melvotor.tianxiamendian.activity.LoginActivity;
import cn.melvotor.tianxiamendian.activity.WorkplatformActivity;
import cn.melvotor.tianxiamendian.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 2: log in. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginSavesUserIdAndOpensWorkplatform() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.mobile)).setText("13800138000");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(WorkplatformActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertEquals(Integer.valueOf(1), SharedPreferencesUtil.getInstance().getSharpUserId(app()));
    }
}
