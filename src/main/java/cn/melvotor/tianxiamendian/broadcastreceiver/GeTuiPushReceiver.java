/*
 * Handles Getui push broadcasts by switching on the command action. For message data, it sends a
 * delivery receipt, then parses the JSON payload into PushData. A payment message becomes an
 * in-app broadcast when the payment screen is in front. Any other message becomes a system
 * notification if the app is not running, or a Crouton banner over the current activity if it is;
 * either one opens a screen chosen by type and passes the order id. For a client id, it syncs the
 * push id with the MyApplication session and the server.
 */
package cn.melvotor.tianxiamendian.broadcastreceiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.activity.NotificationSureActivity;
import cn.melvotor.tianxiamendian.activity.OrderStartServiceActivity;
import cn.melvotor.tianxiamendian.application.MyApplication;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.entity.PushData;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.util.Utils;
import cn.melvotor.tianxiamendian.widgets.Crouton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Random;

public class GeTuiPushReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
        case PushConsts.GET_MSG_DATA:
            // 获取透传（payload）数据
            final byte[] payload = bundle.getByteArray("payload");
            String taskid = bundle.getString("taskid");
            String messageid = bundle.getString("messageid");

            // 第三方回执调用接口
            boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
            System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
            
            if (payload != null) {
                // Decoded with the platform default charset before Gson parses it.
                String data = new String(payload);
                
                Gson gson = new Gson();
                Type type = new TypeToken<PushData>(){}.getType();
                final PushData pushData = gson.fromJson(data, type);
                
                
                
                // The type is compared as a string, so "50" matches the payment code. The break
                // below leaves the switch, so payment messages never show a notification or
                // banner.
                if(pushData.getType().equals(String.valueOf(Constant.NOTIFICATION_TYPE_PAY))){
                    //如果为支付则发送广播
                    if(Utils.getRunningActivityName(context).equals("cn.melvotor.tianxiamendian.activity.OrderPayActivity")){
                        Intent intent_pay = new Intent();
                        intent_pay.setAction("cn.melvotor.tianxiamendian.action.pay");
                        context.sendBroadcast(intent_pay);
                    }
                    break;
                }
                
                System.out.println("这是通知订单id＝------"+pushData.getDataId());
                
                // Whether the app is running decides between a system notification and an in-app
                // banner.
                if (!Utils.isRunningApp(context, "cn.melvotor.tianxiamendian")) {
                    //消息捕获
                    //拿到NotificationManager
                    String ns = Context.NOTIFICATION_SERVICE;
                    // The notification id is taskid.hashCode(), so a later push with the same
                    // taskid replaces the earlier notification, while different tasks stack.
                    NotificationManager nm = (NotificationManager) context.getSystemService(ns);

                    //设置Notification_ID
                    int Notification_ID_BASE = 0;

                    //拿到Notification实例
                    Notification BaseNF = new Notification();

                    //设置icon
                    BaseNF.icon = R.mipmap.txmd;

                    //设置tickerText
                    BaseNF.tickerText = pushData.getText();
                    
                    //铃声
                    BaseNF.defaults |= Notification.DEFAULT_SOUND;
                    //呼吸灯
                    BaseNF.defaults |= Notification.DEFAULT_LIGHTS;

                    //使用taskid的哈希值作为id
                    Notification_ID_BASE = taskid.hashCode();

                    //削除 点击后自动 清除该条消息
                    BaseNF.flags |= Notification.FLAG_AUTO_CANCEL;
                    //准备一个intent，不过这个intent，是直接使用java代码来实现的，就是一个new的操作；
                    Intent intentNew = new Intent();
                    // Types 20, 30 and 40 open NotificationSureActivity and type 60 opens
                    // OrderStartServiceActivity; any other type leaves the intent without a class.
                    // A non-numeric type makes parseInt throw.
                    if(Integer.parseInt(pushData.getType())==Constant.NOTIFICATION_TYPE_ACCEPT 
                            || Integer.parseInt(pushData.getType())==Constant.NOTIFICATION_TYPE_QUOTED
                            || Integer.parseInt(pushData.getType())==Constant.NOTIFICATION_TYPE_WAIT_QUOTE){
                        intentNew.setClass(context, NotificationSureActivity.class);
                    }else if(Integer.parseInt(pushData.getType())==Constant.NOTIFICATION_TYPE_CHANGE_SURE){
                        intentNew.setClass(context, OrderStartServiceActivity.class);
                    }
                    Bundle bundleArt = new Bundle();
                    // The pushed dataId travels under the extra key "orderId".
                    bundleArt.putString("orderId", pushData.getDataId());
                    // The PendingIntent request code is random, from 1 to Integer.MAX_VALUE - 1.
                    // Each notification therefore gets its own PendingIntent, and
                    // FLAG_UPDATE_CURRENT does not overwrite the orderId of one still showing.
                    intentNew.putExtras(bundleArt);

                    //使用PendingIntent，当用户点击消息列表中的消息的时候，直接触发新的activity；
                    PendingIntent pd = PendingIntent.getActivity(
                            context,
                            new Random().nextInt(Integer.MAX_VALUE) + 1,
                            intentNew,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    //设置setLatestEventInfo
                    //设置自定义消息列表中所展示的内容
                    BaseNF.setLatestEventInfo(context,
                            pushData.getTitle(), pushData.getText(), pd);
                    
                    //发送通知，第一个参数是id
                    nm.notify(Notification_ID_BASE, BaseNF);
                } else {
                    System.out.println("程序正在使用中-------------");
                    try {
                        // The current activity comes from Utils; any failure while building the
                        // banner, such as no current activity, lands in the catch below and is
                        // only printed.
                        final Activity activity = Utils.getCurrentActivity();
                        LayoutInflater layoutinflater = activity.getLayoutInflater();
                        final View view = layoutinflater.inflate(R.layout.notification_custom_view, null);
                        TextView text = (TextView)view.findViewById(R.id.notificationData);
                        text.setText(pushData.getText());
                        // Calls getCurrentActivity a second time instead of reusing the activity
                        // captured above.
                        Crouton crouton = Crouton.make(Utils.getCurrentActivity(), view);
                        
                  //crouton点击事件
                        view.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                
                                    //跳转
                                    Bundle bundleArt = new Bundle();
                                    bundleArt.putString("orderId", pushData.getDataId());
                                    Intent intentNew = new Intent();
                                    if(Integer.parseInt(pushData.getType())==Constant.NOTIFICATION_TYPE_ACCEPT 
                                            || Integer.parseInt(pushData.getType())==Constant.NOTIFICATION_TYPE_QUOTED
                                            || Integer.parseInt(pushData.getType())==Constant.NOTIFICATION_TYPE_WAIT_QUOTE){
                                        intentNew.setClass(activity, NotificationSureActivity.class);
                                    }else if(Integer.parseInt(pushData.getType())==Constant.NOTIFICATION_TYPE_CHANGE_SURE){
                                        intentNew.setClass(activity, OrderStartServiceActivity.class);
                                    }
                                    
                                    intentNew.putExtras(bundleArt);
                                    // a plain message (type 10) has no screen to open
                                    if (intentNew.getComponent() != null) {
                                        activity.startActivity(intentNew);
                                    }
                            }
                        });
                        // Shown only after the click listener is attached.
                        crouton.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }
            }
            
            break;

        case PushConsts.GET_CLIENTID:
            // 获取ClientID(CID)
            String cid = bundle.getString("clientid");
            
            // A null client id is ignored. When the user is logged out, the id is kept only in the
            // session until login, and setUser then keeps it.
            if(cid!=null){
                //获取登录信息
                if(MyApplication.getInstance().isLogin()){
                    String pushId = MyApplication.getInstance().getPushId();
                    // If the stored push id already equals the new client id, no request is sent.
                    if(pushId!=null && !"".equals(pushId) && cid.equals(pushId)){
                        //和之前一致，不做任何处理
                    }else{
                        //否则，更新服务器上的pushId
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("userId", MyApplication.getInstance().getLoginUserId());
                        params.addBodyParameter("pushId", cid);
                        String url = Constant.URL+"/user/updatePushId";
                        HttpRequestClient.httpRequest(Constant.POST, params, url, new HttpRequestClient.HttpCallBack() {
                            
                            @Override
                            public void onSuccess(String responseInfo) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ResponseEntity<Object>>() {}.getType();
                                ResponseEntity<Object> responseEntity = gson.fromJson(responseInfo, type);
                                if(responseEntity.getStatus() == Constant.SUCCESS){
                                    MyApplication.getInstance().setPushId(cid);
                                }else{
                                    // On a non-success status, the server's detail text is shown
                                    // as a toast, with the receiver's context.
                                    Toast.makeText(context, responseEntity.getDetail(), Toast.LENGTH_LONG).show();
                                }
                            }
                            
                            @Override
                            public void onFailed(HttpException e, String s) {
                                // A network failure shows the error string from the HTTP library.
                                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    
                }else{
                    //保存pushId，直到用户登录成功
                    MyApplication.getInstance().setPushId(cid);
                }
            }
            
            break;
        // Every other push command action is ignored.
        default:
            break;
        }
    }
    
}
