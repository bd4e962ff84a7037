package de.quavatra.realtime.app.model;

/**
 * Decides whether an element is kept.
 */
public interface Predicate<T> {

    boolean apply(T element);
}
