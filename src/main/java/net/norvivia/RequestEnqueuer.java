package net.norvivia;

public class RequestEnqueuer implements Runnable {
    public final CacheDispatcher queue;
    public final Request request;

    public RequestEnqueuer(CacheDispatcher cacheDispatcher, Request request) {
        queue = cacheDispatcher;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            queue.d.put(request);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the running thread still sees it; the request was not
            // queued.
            Thread.currentThread().interrupt();
        }
    }
}
