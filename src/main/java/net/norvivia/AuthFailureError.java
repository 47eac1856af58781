/*
 * ServerError subtype that passes the failed NetworkResponse straight to its parent.
 */
package net.norvivia;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;

public class AuthFailureError extends ServerError {

    public AuthFailureError(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
