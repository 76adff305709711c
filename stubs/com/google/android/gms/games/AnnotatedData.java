// Stand-in for Play Games' annotated result: the loaded value, or null when there is none.
package com.google.android.gms.games;

public final class AnnotatedData<T> {
    private final T value;

    AnnotatedData(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
