/*
 * Logs a line and shows a long toast with the action string of every broadcast it receives.
 */
package cn.melvotor.tianxiamendian.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("这是接收者的receiver----------------receiver中");
        Toast.makeText(context, intent.getAction(), Toast.LENGTH_LONG).show();
    }
    
}
