// Stand-in for Fast Android Networking (com.androidnetworking, not served here): a GET that fetches the URL with HttpURLConnection off the main thread, parses a JSONObject and answers on the main thread.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
