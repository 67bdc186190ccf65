/*
 * Constants shared across the app: the WeChat app id, the base URL that endpoint paths are
 * appended to, SharedPreferences file and key names, request method strings, server status codes,
 * and order and push notification type codes. The push receiver compares notification codes
 * against the string type in PushData.
 */
package cn.melvotor.tianxiamendian.constant;

public class Constant {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    public static final String URL = "https://api.shop.example";
    /**
     * SharedPreferences file name and key that MyApplication uses to save and restore cookies.
     */
    public static final String DATA = "data";
    public static final String COOKIE_LIST = "cookieList";
    public static final String DOMAIN = "cookiedomain";
    /**
     * Method strings passed to HttpRequestClient.httpRequest.
     */
    public static final String POST = "post";
    public static final String GET = "get";
    
    public static final String USER_ID = "userId";
    public static final String USER_ID_DATA = "userId_data";
    
    //返回状态
    public static final int SUCCESS = 0;
    /**
     * Compared against the status field of ResponseEntity replies; SUCCESS is 0.
     */
    public static final int FAILED = 1;
    
    //订单状态
    public static final int ORDER_STATUS_WAIT_SERVICES = 10;
    /**
     * Order status codes run in steps of ten, from 10 to 80.
     */
    public static final int ORDER_STATUS_WAIT_ACCEPT = 20;
    public static final int ORDER_STATUS_WAIT_QUOTE = 30;
    public static final int ORDER_STATUS_SERVICE_ING = 40;
    public static final int ORDER_STATUS_SERVICED = 50;
    public static final int ORDER_STATUS_COMMENT = 60;
    public static final int ORDER_STATUS_FINISH = 70;
    public static final int ORDER_STATUS_WAIT_SURE = 80;
    
    //订单类型
    public static final int ORDER_TYPE_CLEAN = 1;
    /**
     * Order type codes 1 to 3.
     */
    public static final int ORDER_TYPE_REPAIR = 2;
    public static final int ORDER_TYPE_PERIOD = 3;
    
    //通知类型
    public static final int NOTIFICATION_TYPE_NOMAL = 10;   //普通消息
    /**
     * In the push receiver, 20, 30 and 40 open NotificationSureActivity, 60 opens
     * OrderStartServiceActivity, and 50 sends the pay broadcast.
     */
    public static final int NOTIFICATION_TYPE_ACCEPT = 20;  //接受订单
    public static final int NOTIFICATION_TYPE_WAIT_QUOTE = 30;  //等待报价
    public static final int NOTIFICATION_TYPE_QUOTED = 40;  //已报价
    public static final int NOTIFICATION_TYPE_PAY = 50;     //付款
    public static final int NOTIFICATION_TYPE_CHANGE_SURE = 60;     //确认报价
    
}
