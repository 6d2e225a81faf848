/*
 * Defines what the engine needs from any scene element. The three NamedElement action methods
 * default to element methods, so an implementor only writes setVisibleState, onEvent and, if it
 * wants, setClickableMode.
 */
package core;

import component.NamedElement;
import engine.Engine;

/**
 * A scene element: groups and views. Scenes show, play and hide it; groups pass their changes on
 * through notifyChanged; animations drive its extra position, size, alpha and rotation. As a
 * NamedElement, "visibility" actions go to setVisibleState, "animation" to onEvent and "clickable"
 * to setClickableMode.
 */
public interface Element extends NamedElement {
    Engine getEngine();
    void setActive(float active);
    void setVisibility(float visibility);
    void play();
    void stop();
    /** Pauses the element's animations. */
    void pauseAnimations();
    void setTranslate(float x, float y);
    void setSize(float w, float h);
    void setPosition(float x, float y);
    void setExtraAlpha(float alpha);
    void setExtraRotation(float rotation);
    void setExtraRotationX(float rotation);
    void setExtraRotationY(float rotation);
    void notifyChanged(String property);
    void setVisibleState(String state);
    void onEvent(String event);
    /**
     * Does nothing by default, so clickable actions have no effect on elements that do not
     * override it.
     */
    default void setClickableMode(String mode) {}
    /**
     * These defaults route the named actions; an override here bypasses setVisibleState,
     * setClickableMode or onEvent.
     */
    @Override default void applyVisibility(String state) { setVisibleState(state); }
    @Override default void applyClickable(String state) { setClickableMode(state); }
    @Override default void onCommand(String cmd) { onEvent(cmd); }
}
