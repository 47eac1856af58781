package app.tasks.service;

/**
 * Settings of the background task service.
 */
public class ServiceConfig {
    /**
     * Seconds the service may stay idle before it stops itself; ServiceIdleMessage reports it
     * when that happens.
     */
    public static int idleTimeoutSeconds = 10;
}
