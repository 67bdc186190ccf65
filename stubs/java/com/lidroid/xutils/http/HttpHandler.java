// Stand-in for xUtils 2's HttpHandler (not served by any registry): the handle HttpUtils.send returns; the app calls nothing on it.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
