/*
 * Runnable that moves one request onto a Volley CacheDispatcher's network queue, reading the
 * dispatcher's private queue field by reflection each time it runs.
 */
package net.norvivia;

import com.android.volley.CacheDispatcher;
import com.android.volley.Request;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;

public class RequestEnqueuer implements Runnable {
    public final CacheDispatcher dispatcher;
    public final Request request;

    public RequestEnqueuer(CacheDispatcher cacheDispatcher, Request request) {
        dispatcher = cacheDispatcher;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            // put waits while the queue has no room.
            networkQueue(dispatcher).put(request);
        } catch (InterruptedException e) {
            // If interrupted, the request is not queued; the interrupt flag is restored so the
            // thread's owner can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The dispatcher's network queue: Volley keeps it private and offers no accessor, so it is read
     * by reflection.
     */
    @SuppressWarnings("unchecked")
    static BlockingQueue<Request<?>> networkQueue(CacheDispatcher dispatcher) {
        try {
            // The field name must match Volley's internal name, or the lookup fails with
            // IllegalStateException.
            Field field = CacheDispatcher.class.getDeclaredField("mNetworkQueue");
            field.setAccessible(true);
            return (BlockingQueue<Request<?>>) field.get(dispatcher);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
