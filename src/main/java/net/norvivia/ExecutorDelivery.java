package net.norvivia;

import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ResponseDelivery;
import com.android.volley.VolleyError;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
            request.isCanceled();

            // Deliver a normal response or error, depending.
            VolleyError error = response.error;
            // A null error selects the success path, passing response.result to deliverResponse.
            if (error == null) {
                callHidden(request, "deliverResponse", Object.class, response.result);
            } else {
                Response.ErrorListener errorListener;
                // getErrorListener reads the listener under the request's own lock.
                errorListener = request.getErrorListener();
                // With no error listener set, the error is not reported anywhere.
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }

            // If this is an intermediate response, add a marker, otherwise we're done.
            if (response.intermediate) {
                // An intermediate response leaves the request open for a later final delivery.
                request.addMarker("intermediate-response");
            } else {
                callHidden(request, "finish", String.class, "done");
            }

            // If we have been provided a post-delivery runnable, run it.
            if (finishedCallback != null) {
                // Runs after the marker above, so the callback sees the request already marked.
                finishedCallback.run();
            }
        }
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
        // markDelivered writes under the same lock that getErrorListener reads under.
        request.markDelivered();
        request.addMarker("post-response");
        // Returns at once; the listener is called later on the Handler's thread.
        executor.execute(new DeliveryRunnable(request, response, runnable));
    }

    // The other two methods of Volley's ResponseDelivery, as Volley's own ExecutorDelivery has them.
    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        request.addMarker("post-error");
        executor.execute(new DeliveryRunnable(request, Response.error(error), null));
    }

    /**
     * Volley keeps Request.deliverResponse (protected) and Request.finish (package-private) out of
     * its public API and has no public counterpart for them, so this copy calls them by reflection.
     */
    static void callHidden(Request<?> request, String name, Class<?> type, Object arg) {
        try {
            Method method = Request.class.getDeclaredMethod(name, type);
            method.setAccessible(true);
            method.invoke(request, arg);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

}
