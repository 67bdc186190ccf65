/*
 * Static wrapper around xUtils HttpUtils that sends GET or POST requests asynchronously and passes
 * the raw response body or the error to an HttpCallBack. All requests share the static
 * cookieStore, which initCookieStore must create before getHttpUtils configures it. After a
 * successful login POST, every cookie except JSESSIONID is copied to MyApplication through
 * saveCookieList. Those saved cookies can later be restored into the store with initCookieStore.
 */
package cn.melvotor.tianxiamendian.http;

import cn.melvotor.tianxiamendian.application.MyApplication;
import cn.melvotor.tianxiamendian.constant.Constant;
import cn.melvotor.tianxiamendian.entity.MyClientCookie;
import cn.melvotor.tianxiamendian.entity.ResponseEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class HttpRequestClient {

    /**
     * Holds the handler of the most recent request only; every call overwrites it.
     */
    private static HttpHandler<String> hand;
    public static PreferencesCookieStore cookieStore;

    /**
     * httpMethod is compared case-sensitively: "GET" or any other value sends nothing and never
     * calls back. params is used only for POST.
     */
    public static void httpRequest(String httpMethod, final RequestParams params, final String url, final HttpCallBack httpCallBack) {
        if ("get".equals(httpMethod)) {
            hand = getHttpUtils().send(HttpRequest.HttpMethod.GET,
                    url,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            httpCallBack.onSuccess(responseInfo.result);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            httpCallBack.onFailed(e, s);
                        }
                    });
        } else if ("post".equals(httpMethod)) {
            hand = getHttpUtils().send(HttpRequest.HttpMethod.POST,
                    url, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A login request is recognised by a substring of its URL.
                            if (url.contains("/user/login")) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ResponseEntity<Object>>() {
                                }.getType();
                                // Parsed with Object as the data type, because only the status is
                                // checked here.
                                ResponseEntity<Object> entity = gson.fromJson(responseInfo.result, type);
                                if (entity.getStatus() == Constant.SUCCESS) {
                                    // Reads from the shared store that getHttpUtils configured for
                                    // this request.
                                    List<Cookie> cookies = HttpRequestClient.cookieStore.getCookies();
                                    List<MyClientCookie> myClientCookieList = new ArrayList<>();
                                    for (Cookie cookie : cookies) {
                                        // The session cookie is left out, so only the other
                                        // cookies are persisted.
                                        if (!"JSESSIONID".equals(cookie.getName())) {
                                            MyClientCookie myClientCookie = new MyClientCookie();
                                            myClientCookie.setName(cookie.getName());
                                            myClientCookie.setValue(cookie.getValue());
                                            myClientCookieList.add(myClientCookie);
                                        }
                                    }
                                    // An empty list does not call saveCookieList, so nothing is
                                    // saved for this login.
                                    if (myClientCookieList.size() > 0) {
                                        MyApplication.getInstance().saveCookieList(myClientCookieList);
                                    }
                                }
                            }
                            // The caller receives the body whether or not the login succeeded or
                            // cookies were saved.
                            httpCallBack.onSuccess(responseInfo.result);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            httpCallBack.onFailed(e, s);
                        }
                    });
        }
    }

    public interface HttpCallBack {
        void onSuccess(String responseInfo);

        void onFailed(HttpException exception, String message);
    }

    /**
     * Builds a new instance for every request. The socket timeout is 20000 ms, and cache expiry 0
     * keeps GET responses from being served from the xUtils cache.
     */
    public static HttpUtils getHttpUtils() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(20000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configUserAgent("tianxiamendian1.0 vr:10 (android; android OS 4.1; zh_CN)");

        httpUtils.configCookieStore(cookieStore);
        return httpUtils;
    }

    /**
     * Creates the preferences-backed store only on the first call; later calls reuse it. A null
     * list only ensures the store exists.
     */
    public static void initCookieStore(List<MyClientCookie> myClientCookieList) {
        if (HttpRequestClient.cookieStore == null) {
            HttpRequestClient.cookieStore = new PreferencesCookieStore(MyApplication.getInstance().getApplicationContext());
        }
        if (myClientCookieList != null) {
            for (MyClientCookie myClientCookie : myClientCookieList) {
                BasicClientCookie cookie = new BasicClientCookie(myClientCookie.getName(), myClientCookie.getValue());
                // With a null expiry the cookie is a session cookie. Path "/" sends it with every
                // request path on its domain.
                cookie.setExpiryDate(null);
                cookie.setPath("/");
                cookie.setDomain("cookiedomain");
                cookie.setVersion(0);
                HttpRequestClient.cookieStore.addCookie(cookie);
            }
        }
    }
}
