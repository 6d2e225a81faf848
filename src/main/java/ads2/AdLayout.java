/*
 * Holds layout types for feed ads; the class has no instances, only the PositionMode enum.
 */
package ads2;

import coordinate.CoordinateType;

/**
 * Placement of a feed ad in its container.
 */
public final class AdLayout {
    private AdLayout() {
    }

    /** How left and top are read: Percent means percent of the screen's width and height. */
    public enum PositionMode implements CoordinateType {
        Percent
    }
}
