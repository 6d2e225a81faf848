/*
 * Holds the corner points, origin, bounds, alpha, rotation, paint, offsets and size for one
 * drawing pass, as plain public fields.
 */
package app.svg.view;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class DrawState {

  public Point topLeft;
  public Point topRight;
  public Point bottomLeft;
  public Point origin;
  public Rect bounds;
  public float alpha;
  public float rotation;
  public Paint drawPaint;
  public float offsetX;
  public float offsetY;
  public float width;
  public float height;

}
