// Stand-in for Fast Android Networking (com.androidnetworking, not served here): a GET that fetches the URL with HttpURLConnection off the main thread, parses a JSONObject and answers on the main thread.
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(Throwable throwable) {
        super(throwable);
    }
}
