package component;

/**
 * An element that actions can reach by name: visibility, clickable and animation commands.
 */
public interface Element2 {
    String getName();
    void applyHidden(String state);
    void setHidden(String state);
    void onCommand(String cmd);
    default void pause() {}
    default void resume() {}
}
