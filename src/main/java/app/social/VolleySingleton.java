package app.social;

import android.content.Context;

import net.norvivia.CacheDispatcher;
import net.norvivia.NetworkDispatcher;
import net.norvivia.RequestQueue;
import net.norvivia.toolbox.BasicNetwork;
import net.norvivia.toolbox.DiskBasedCache;
import net.norvivia.toolbox.HurlStack;

import java.io.File;

/**
 * Holds one RequestQueue per process. The first Context passed is kept and later ones are ignored.
 */
public class VolleySingleton {

    public Context context;
    public static VolleySingleton instance;
    public RequestQueue requestQueue;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized VolleySingleton getInstance(Context c){
        if(instance==null)
        {
            instance = new VolleySingleton(c);
        }
        return instance;
    }

    public VolleySingleton(Context context){

        this.context = context;

        // The queue is built once here; later getRequestQueue calls return the same queue.
        requestQueue = getRequestQueue();
    }

    public RequestQueue getRequestQueue() {

        if(requestQueue == null){

            Context context = this.context;
            BasicNetwork network = new BasicNetwork(new HurlStack());
            // The disk cache lives in the "volley" subfolder of the app cache directory.
            File cacheDir = new File(context.getCacheDir(), "volley");
            RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);

            // Stop any running dispatchers, then start fresh ones
            CacheDispatcher cacheDispatcher = queue.i;
            if (cacheDispatcher != null) {
                cacheDispatcher.g_3 = true;
                cacheDispatcher.interrupt();
            }
            NetworkDispatcher[] dispatchers = queue.h;
            int i = 0;
            for (NetworkDispatcher dispatcher : dispatchers) {
                if (dispatcher != null) {
                    dispatcher.g_3 = true;
                    dispatcher.interrupt();
                }
            }
            (queue.i = new CacheDispatcher(queue.c, queue.d, queue.e, queue.g)).start();
            // i is still 0 from above; one dispatcher is started per slot of queue.h, so that
            // array's length sets the thread count.
            for (; i < queue.h.length; i++) {
                NetworkDispatcher dispatcher = new NetworkDispatcher(queue.d, queue.f, queue.e, queue.g);
                queue.h[i] = dispatcher;
                dispatcher.start();
            }
            requestQueue = queue;

        }

        return requestQueue;
    }

}
