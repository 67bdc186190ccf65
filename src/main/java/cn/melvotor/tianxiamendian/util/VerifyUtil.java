/*
 * Checks whether a string is a mainland mobile number. Null gives false, and the whole string must
 * match, so "12800138000" fails.
 */
package cn.melvotor.tianxiamendian.util;

import java.util.regex.Pattern;

public class VerifyUtil {

    // 大陆手机号: 11位, 1开头, 第二位3到9
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
