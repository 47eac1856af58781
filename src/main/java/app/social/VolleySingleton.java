/*
 * Holds one process-wide Volley RequestQueue, created on the first getInstance call with a disk
 * cache and a HurlStack network, and started at once so requests added later get dispatched.
 */
package app.social;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class VolleySingleton {

    public Context context;
    public static VolleySingleton instance;
    public RequestQueue requestQueue;

    /**
     * synchronized, so racing first calls build one instance; the context passed on later calls is
     * ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context){
        if(instance==null)
        {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public VolleySingleton(Context context){

        this.context = context;

        // Built here, so later getRequestQueue calls return this same queue.
        requestQueue = getRequestQueue();
    }

    public RequestQueue getRequestQueue() {

        if(requestQueue == null){

            BasicNetwork network = new BasicNetwork(new HurlStack());
            // Cache files go in a "volley" folder inside the app's cache directory.
            File cacheDir = new File(context.getCacheDir(), "volley");
            RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);

            // Stop any running dispatchers, then start fresh ones: RequestQueue.start() does both,
            // one cache dispatcher and one network dispatcher per thread of the queue.
            queue.start();
            requestQueue = queue;

        }

        return requestQueue;
    }

}
