/*
 * Supplies task instantiation error text as a Kotlin no-argument function. Three shared instances
 * cover the known kind codes, and invoke maps the stored code to its message through nested checks
 * when called.
 */
package app.tasks.service;

/**
 * Lazily supplies the error message for a failed task instantiation, selected by {@code kind}.
 */
public final class TaskErrorMessage extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {
    /**
     * Kind 0 is an invalid intent, kind 1 is missing parameters and kind 2 is a missing task
     * class.
     */
    public static final TaskErrorMessage invalidIntent = new TaskErrorMessage(0);
    public static final TaskErrorMessage missingParameters = new TaskErrorMessage(1);
    public static final TaskErrorMessage noTaskClass = new TaskErrorMessage(2);
    public final int kind;

    public TaskErrorMessage(int kind) {
        super(0);
        this.kind = kind;
    }

    @Override
    public String invoke() {
        int kind = this.kind;
        // Kind 1 passes this check, fails the next one, and skips the kind-2 branch, so it reaches
        // the missing-parameters return at the end.
        if (kind != 0) {
            if (kind != 1) {
                if (kind == 2) {
                    return "Error while instantiating new task. No task class defined in Intent.";
                }
                // Throwing null raises a NullPointerException, so any kind outside 0 to 2 fails
                // only at call time.
                throw null;
            }
        } else {
            return "Error while instantiating new task. Invalid intent received";
        }
        return "Error while instantiating new task. Missing task parameters.";
    }
}
