package net.norvivia;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Posts every delivery through the Handler, so listeners run on that Handler's thread rather than
 * the dispatcher's.
 */
public class ExecutorDelivery implements ResponseDelivery {

    public final Executor executor;

    /**
     * Creates a new response delivery interface.
     * @param handler {@link Handler} to post responses on
     */
    public ExecutorDelivery(final Handler handler) {
        // Make an Executor that just wraps the handler.
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    /**
     * A Runnable used for delivering responses to a listener.
     */
    public static class DeliveryRunnable implements Runnable {
        public final Request request;
        public final Response response;
        public final Runnable finishedCallback;

        public DeliveryRunnable(Request request, Response response, Runnable runnable) {
            this.request = request;
            this.response = response;
            finishedCallback = runnable;
        }

        @Override
        public void run() {
            request.j();

            // Deliver a normal response or error, depending.
            VolleyError error = response.c;
            // A null error selects the success path, passing response.a to request.b.
            if (error == null) {
                request.b(response.a);
            } else {
                Response.a errorListener;
                synchronized (request.g_3) {
                    errorListener = request.h;
                }
                // With no error listener set, the error is not reported anywhere.
                if (errorListener != null) {
                    errorListener.a(error);
                }
            }

            // If this is an intermediate response, add a marker, otherwise we're done.
            if (response.d) {
                // An intermediate response leaves the request open for a later final delivery.
                request.a("intermediate-response");
            } else {
                request.d("done");
            }

            // If we have been provided a post-delivery runnable, run it.
            if (finishedCallback != null) {
                // Runs after the marker above, so the callback sees the request already marked.
                finishedCallback.run();
            }
        }
    }

    @Override
    public void a(Request<?> request, Response<?> response, Runnable runnable) {
        // Written under the same request.g_3 lock that delivery uses to read the error listener.
        synchronized (request.g_3) {
            request.l = true;
        }
        request.a("post-response");
        // Returns at once; the listener is called later on the Handler's thread.
        executor.execute(new DeliveryRunnable(request, response, runnable));
    }

}
