/*
 * Lets actions reach an element by name. pause and resume default to doing nothing, so only
 * elements with running work need to override them.
 */
package component;

/**
 * An element that actions can reach by name: visibility, clickable and animation commands.
 */
public interface NamedElement {
    String getName();
    void applyVisibility(String state);
    void applyClickable(String state);
    void onCommand(String cmd);
    default void pause() {}
    default void resume() {}
}
