package com.lorrotor.ralnolix.api.http.response.base;

import java.util.NoSuchElementException;

/**
 * Carries a response body that may be null, since RxJava rejects null in onNext. Written in Java
 * so that Kotlin callers can read the body both as includeNull and as getIncludeNull().
 */
public final class Optional<T> {
    private final T optional;

    public Optional(T optional) {
        this.optional = optional;
    }

    public boolean isEmpty() {
        return optional == null;
    }

    /**
     * Throws NoSuchElementException when the body is null.
     */
    public T get() {
        if (optional == null) {
            throw new NoSuchElementException("No value present");
        }
        return optional;
    }

    public T getIncludeNull() {
        return optional;
    }
}
