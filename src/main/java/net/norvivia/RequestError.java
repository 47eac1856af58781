/*
 * VolleyError built from a NetworkResponse; getMessage adds nothing and returns the parent's
 * message.
 */
package net.norvivia;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class RequestError extends VolleyError {

    public RequestError(NetworkResponse response) {
        super(response);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
