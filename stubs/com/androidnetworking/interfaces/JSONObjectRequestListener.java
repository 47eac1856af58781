// Stand-in for Fast Android Networking (com.androidnetworking, not served here): a GET that fetches the URL with HttpURLConnection off the main thread, parses a JSONObject and answers on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
