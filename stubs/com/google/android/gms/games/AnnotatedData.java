/*
 * Stand-in for the Play Games Services v2 client (play-services-games-v2; not served by any registry
 * here): the data a client call answers.
 */
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
