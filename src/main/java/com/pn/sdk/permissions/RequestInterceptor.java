package com.pn.sdk.permissions;

/**
 * A step of a permission request that waits for the player: it calls execute to go on or cancel
 * to stop the request.
 */
public interface RequestInterceptor<T> {
    void intercept(T data, Executor executor);

    interface Executor {
        void execute();

        void cancel();
    }
}
