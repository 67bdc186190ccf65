/*
 * Countdown that keeps a button disabled while showing the seconds left on every tick. At the end
 * it re-enables the button with a red background and retry text.
 */
package cn.melvotor.tianxiamendian.util;

import android.os.CountDownTimer;
import android.widget.Button;

import cn.melvotor.tianxiamendian.R;

public class TimeCountUtil extends CountDownTimer {
    private Button button;

    public TimeCountUtil(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        button.setText("重新获取验证码");
        button.setClickable(true);
        button.setBackgroundResource(R.color.red);
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        button.setClickable(false);
        // Integer division truncates: 59500 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        button.setBackgroundResource(R.color.waitCode);
    }
}
