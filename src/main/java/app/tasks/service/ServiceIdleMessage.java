/*
 * Supplies service log text as a Kotlin no-argument function, with the stored kind code choosing
 * the message when invoke runs. Kind 0 builds the idle-timeout text and kind 1 returns the
 * dispatch-error text.
 */
package app.tasks.service;

/**
 * Lazily supplies a service log message, selected by {@code kind}.
 */
public final class ServiceIdleMessage extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {

    public static final ServiceIdleMessage idleTimeoutReached = new ServiceIdleMessage(0);
    public static final ServiceIdleMessage eventDispatchFailed = new ServiceIdleMessage(1);
    public final int kind;

    @Override
    public String invoke() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind == 1) {
                return "error while dispatching event to observer";
            }
            // Throwing null raises a NullPointerException for any kind other than 0 or 1.
            throw null;
        }
        // The timeout is read on every call, so a value of 30 gives "...idle timeout of 30s has
        // been reached".
        return "Service is about to be stopped because idle timeout of " + ServiceConfig.idleTimeoutSeconds + "s has been reached";
    }

    public ServiceIdleMessage(int kind) {
        super(0);
        this.kind = kind;
    }
}
