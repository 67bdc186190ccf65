/*
 * Application subclass that holds one static reference to itself, an in-memory login session, and
 * the cookie store that survives restarts. onCreate sets the static instance first, so getInstance
 * works for everything that runs after it. It then registers Utils as the activity lifecycle
 * callback, starts the map SDK, and restores cookies. saveCookieList writes cookies to private
 * SharedPreferences as "name=value" strings, and initCookieStore reads them back into
 * HttpRequestClient at startup. The user id and push id live only in the userSession field, and no
 * code here writes them to storage.
 */
package cn.melvotor.tianxiamendian.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.entity.MyClientCookie;
import cn.melvotor.tianxiamendian.entity.UserSession;
import cn.melvotor.tianxiamendian.http.HttpRequestClient;
import cn.melvotor.tianxiamendian.util.Utils;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyApplication extends Application{
    
    /**
     * Null until onCreate runs; every getInstance caller depends on that assignment.
     */
    private static MyApplication myApplication;
    private UserSession userSession = new UserSession();
    
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化类的实例
        myApplication = this;
        //记录前台的Activity
        registerActivityLifecycleCallbacks(new Utils());
        //百度地图的初始化
        SDKInitializer.initialize(this);
        //初始化cookie
        initCookieStore();
        
    }
    
    public static MyApplication getInstance(){
        return myApplication;
    }
    
    //保存HttpCookie
    public void saveCookieList(List<MyClientCookie> cookieList){
        // A set keeps no order, so duplicate pairs collapse into one; a cookie named "sid" with
        // value "a=b" is stored as "sid=a=b".
        Set<String> cookieSet = new HashSet<String>();
        for (MyClientCookie cookie : cookieList) {
            cookieSet.add(cookie.getName()+"="+cookie.getValue());
        }
        
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constant.DATA, Context.MODE_PRIVATE);
        // commit writes synchronously and replaces the whole previously saved set.
        sharedPreferences.edit().putStringSet(Constant.COOKIE_LIST, cookieSet).commit();
        
    }
    
    public void initCookieStore(){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                Constant.DATA, Context.MODE_PRIVATE);
        Set<String> cookieSet = sharedPreferences.getStringSet(Constant.COOKIE_LIST, null);
        if (cookieSet != null && cookieSet.size() > 0) {
            List<MyClientCookie> cookieList = new ArrayList<MyClientCookie>();
            try {
                for (String cookie : cookieSet) {
                    // Splits at the first '=', so "sid=a=b" becomes name "sid" and value "a=b"; an
                    // entry without '=' makes substring throw, and the catch then skips
                    // initCookieStore entirely.
                    int index = cookie.indexOf("=");
                    MyClientCookie clientStore = new MyClientCookie();
                    clientStore.setName(cookie.substring(0, index));
                    clientStore.setValue(cookie.substring(index+1));
                    cookieList.add(clientStore);
                }
                HttpRequestClient.initCookieStore(cookieList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // A missing or empty saved set still initialises the client, with null instead of a
            // list.
            HttpRequestClient.initCookieStore(null);
        }
    }
    
    
    public boolean isLogin(){
        // An empty user id counts as logged out, the same as null.
        return userSession.getUserId()!=null && !"".equals(userSession.getUserId());
    }
    
    /**
     * The user id is always overwritten, even with null. The push id is replaced only by a
     * non-empty one, so a client id saved before login survives a login reply that carries none.
     */
    public void setUser(UserSession user){
        userSession.setUserId(user.getUserId());
        if(user.getPushId()!=null && !"".equals(user.getPushId())){
            userSession.setPushId(user.getPushId());
        }
    }
    
    public String getPushId(){
        return userSession.getPushId();
    }
    
    public void setPushId(String cid){
        userSession.setPushId(cid);
    }
    
    public String getLoginUserId(){
        return userSession.getUserId();
    }
}
