/*
 * A contract for touchable elements: acceptsTouch decides a hit at a point. onClick and
 * onDoubleClick default to nothing, so elements that only drag need not implement them.
 */
package element;

/**
 * An element that the TouchGroup hit-tests and sends touches to: onTouchStart when the finger goes
 * down, onTouchMove while it drags, onTouchEnd when it goes up, onTouchCancel on cancel, onClick
 * on a click and onDoubleClick on a double tap.
 */
public interface Draggable {
    boolean acceptsTouch(float x, float y);
    boolean isBlocked();
    void onTouchStart(float x, float y);
    void onTouchMove(float x, float y);
    void onTouchEnd(float x, float y);
    void onTouchCancel(float x, float y);
    default void onClick() {}
    default void onDoubleClick() {}
}
