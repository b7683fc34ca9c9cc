package com.melretra.honda.fragment.customtask;

/**
 * A {@link SafeTask} whose background work takes no parameters
 */
public abstract class SimpleSafeTask<T> extends SafeTask<Object, Object, T> {
    @Override
    protected final T doInBackgroundSafely(Object... params) throws Exception {
        return doInBackgroundSafely();
    }

    protected abstract T doInBackgroundSafely() throws Exception;
}
