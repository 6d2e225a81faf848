/*
 * Exposes AdLayout.PositionMode.Percent under the adapter's name; the assignment compiles only
 * because PositionMode is a CoordinateType.
 */
package coordinate;

import ads2.AdLayout;

/**
 * The adapter's name for {@link AdLayout.PositionMode}; its constants are PositionMode's.
 */
public interface CoordinateType {
    CoordinateType Percent = AdLayout.PositionMode.Percent;
}
