/*
 * A generic callback that takes one parsed item of type P and returns a result of type R.
 */
package core;

/**
 * Handles one parsed item, such as the start tag a parser stands on.
 */
public interface TagHandler<P, R> {
    R handle(P param);
}
