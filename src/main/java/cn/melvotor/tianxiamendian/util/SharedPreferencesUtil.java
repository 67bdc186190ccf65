/*
 * Singleton that stores the logged-in user's id under key "userId" in the private preferences file
 * "userId_data", reads it back (-1 when none is saved), and clears that whole file.
 */
package cn.melvotor.tianxiamendian.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private static SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
    private static SharedPreferences sharedPreferences;

    private SharedPreferencesUtil() {
    }

    public static SharedPreferencesUtil getInstance() {
        return sharedPreferencesUtil;
    }

    public void setSharpUserId(Integer userId, Context context) {
        sharedPreferences = context.getSharedPreferences("userId_data", Context.MODE_PRIVATE);
        // Unboxing a null userId throws. commit() writes synchronously before returning.
        sharedPreferences.edit().putInt("userId", userId).commit();
    }

    public Integer getSharpUserId(Context context) {
        sharedPreferences = context.getSharedPreferences("userId_data", Context.MODE_PRIVATE);
        // -1 is returned when no id is stored.
        Integer userId = sharedPreferences.getInt("userId", -1);
        return userId;
    }

    public void clearData(Context context) {
        sharedPreferences = context.getSharedPreferences("userId_data", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }
}
