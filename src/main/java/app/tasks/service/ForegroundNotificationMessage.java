/*
 * Supplies foreground execution log text as a Kotlin no-argument function. Each shared instance
 * stores a kind code, and invoke picks the matching string each time it is called rather than at
 * construction.
 */
package app.tasks.service;

/**
 * Lazily supplies a foreground execution log message, selected by {@code kind}.
 */
public final class ForegroundNotificationMessage extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {
    /**
     * Kind 0 gives the un-hold message; kind 1 gives the message about stopping foreground
     * execution.
     */
    public static final ForegroundNotificationMessage holdNotification = new ForegroundNotificationMessage(0);
    public static final ForegroundNotificationMessage releaseNotification = new ForegroundNotificationMessage(1);
    public final int kind;

    public ForegroundNotificationMessage(int kind) {
        // Arity 0 matches the no-argument invoke of Function0.
        super(0);
        this.kind = kind;
    }

    @Override
    public String invoke() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind == 1) {
                return "All tasks completed, stopping foreground execution";
            }
            // Throwing null raises a NullPointerException, so a kind other than 0 or 1 fails only
            // when invoked.
            throw null;
        }
        return "now un-holded foreground notification";
    }
}
