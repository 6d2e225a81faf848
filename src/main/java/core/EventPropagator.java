/*
 * A single-method contract through which a container forwards an event name to its nested
 * elements.
 */
package core;

/**
 * Passes a named event on to nested elements.
 */
public interface EventPropagator {
    void propagateEvent(String event);
}
