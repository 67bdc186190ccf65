/*
 * Registers the configured WeChat app id with the SDK each time this receiver gets a broadcast,
 * creating a new API object on every receipt.
 */
package cn.melvotor.tianxiamendian.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.melvotor.tianxiamendian.constant.Constant;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, Constant.APP_ID, true);
        // 将应用的appId注册到微信
        wxapi.registerApp(Constant.APP_ID);
        System.out.println("注册微信中。。。。。。");
    }

}
