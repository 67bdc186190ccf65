// Stand-in for xUtils 2's HttpRequest (not served by any registry): only its HttpMethod enum, which the app calls.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
