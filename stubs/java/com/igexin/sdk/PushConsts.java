// Stand-in for the GeTui push SDK's PushConsts (not served by any registry): the extra key and the command values of the
// push broadcast (action "com.igexin.sdk.action.PUSH") that the app's GeTuiPushReceiver reads.
package com.igexin.sdk;

public final class PushConsts {
    /** Intent extra (int) telling which command the broadcast carries. */
    public static final String CMD_ACTION = "action";
    /** A push message: extras "payload" (byte[]), "taskid", "messageid". */
    public static final int GET_MSG_DATA = 10001;
    /** The client id: extra "clientid". */
    public static final int GET_CLIENTID = 10002;

    private PushConsts() {
    }
}
