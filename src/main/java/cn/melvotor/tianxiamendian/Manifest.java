/*
 * Holds the app's push-service permission name as a compile-time string constant.
 */
package cn.melvotor.tianxiamendian;

public final class Manifest { 
    public static final class permission {
        public static final String tianxiamendian="getui.permission.GetuiService.cn.melvotor.tianxiamendian";
    }
}
