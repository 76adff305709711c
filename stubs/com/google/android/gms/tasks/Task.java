// Stand-in for the Google Play services Task type: a task that is already complete when it is
// handed out, holding either a result or the exception it failed with. Listeners run at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public final class Task<T> {
    private final T result;
    private final Exception exception;

    /** A succeeded task when exception is null, else a failed one. */
    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result, or the failure rethrown when it is of the given type. */
    public <X extends Throwable> T getResult(Class<X> failureType) throws X {
        if (exception == null) {
            return result;
        }
        if (failureType.isInstance(exception)) {
            throw failureType.cast(exception);
        }
        throw new IllegalStateException(exception);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /** The activity is not needed: the task is complete, so the listener runs now. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }
}
