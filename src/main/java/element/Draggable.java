package element;

/**
 * An element that the TouchGroup hit-tests and sends touches to. onRelease runs when the finger
 * goes down, onDragStart when it goes up, onMove on cancel, onAnimationEnd on a click and onStart
 * on a double tap.
 */
public interface Draggable {
    boolean isTouchAllowed(float x, float y);
    boolean isHidden();
    void onRelease(float x, float y);
    void onTouchMove(float x, float y);
    void onDragStart(float x, float y);
    void onMove(float x, float y);
    default void onAnimationEnd() {}
    default void onStart() {}
}
