// Stand-in for the GeTui push SDK's PushManager (not served by any registry): a plain stand-in of the push service.
// initialize() gives the device a client id (kept in SharedPreferences) and broadcasts it to the app as the SDK does:
// action "com.igexin.sdk.action.PUSH", package = the app's, extras PushConsts.CMD_ACTION = GET_CLIENTID, "clientid".
// Push messages come as the same broadcast with CMD_ACTION = GET_MSG_DATA, "payload" (byte[]), "taskid", "messageid";
// this stand-in has no method sending those: a test or the server sends that broadcast itself.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String ACTION_PUSH = "com.igexin.sdk.action.PUSH";

    private static final PushManager INSTANCE = new PushManager();

    private String clientId;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        String id = prefs.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", id).apply();
        }
        clientId = id;
        Intent intent = new Intent(ACTION_PUSH);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
        intent.putExtra("clientid", id);
        context.sendBroadcast(intent);
    }

    /** The client id, or null before initialize. */
    public String getClientid(Context context) {
        return clientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        // Nothing is reported here: the result only says whether both ids are non-null, whereas
        // GeTui's method sends the feedback to its server.
        return taskid != null && messageid != null;
    }
}
