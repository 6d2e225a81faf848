/*
 * Container element that reads common attributes, an optional background and its children from
 * XML, and draws the background bitmap under its children. dispatchTouchEvent passes touches on
 * only while clickable is true and the touch lies outside the bounds of the view found as "jump";
 * hitRect keeps those bounds from each down event. A one-shot layout listener and a visibility
 * listener report to outside code, and onDetachedFromWindow releases both together with all child
 * views.
 */
package app.svg.view;

import engine.Engine;
import listeners.BitmapSource;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FrameView extends AnimatedElement {
    /**
     * Changed by setClickableMode; when false, dispatchTouchEvent refuses every touch and
     * isClickable reports false.
     */
    public boolean clickable = true;
    public Rect hitRect;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public BitmapSource background;
    public VisibilityListener visibilityListener;

    public interface VisibilityListener {
        void onVisibilityChanged(View changedView, int visibility);
    }

    public FrameView(Engine e) {
        super(e);
        this.hitRect = null;
    }

    /**
     * Bounds come from the engine for an AnimatedElement or a ShapeElement; any other view, null
     * included, gives null, which turns off the jump exclusion in hitTest.
     */
    public final Rect getViewRect(View view) {
        if (view instanceof AnimatedElement) {
            return this.engine.getRect((AnimatedElement) view);
        }
        if (view instanceof ShapeElement) {
            return this.engine.getShapeRect((ShapeElement) view);
        }
        return null;
    }

    // Touches inside the "jump" view's bounds are not dispatched to this frame.
    public final boolean hitTest(MotionEvent ev) {
        // The rect is captured once per gesture, so later events are
        // tested against the rect from the down event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.hitRect = getViewRect(this.engine.findView("jump"));
        }
        if (this.hitRect != null) {
            // Coordinates are truncated to int before the test, so 10.9 is tested as 10.
            return this.hitRect.contains((int) ev.getX(), (int) ev.getY());
        }
        return false;
    }

    // Reports the first layout pass to the engine listener once, when viewlistener="1".
    public final void setViewListener(String viewListener) {
        try {
            if (!TextUtils.isEmpty(viewListener) && "1".equals(viewListener)) {
                this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            if (FrameView.this.engine != null && FrameView.this.engine.listener != null) {
                                Map<String, String> event = new HashMap();
                                if (!TextUtils.isEmpty(FrameView.this.name)) {
                                    event.put("name", FrameView.this.name);
                                }
                                event.put("type", "onGlobalLayout");
                                FrameView.this.engine.listener.onEvent(FrameView.this, event);
                                // Removing the listener after the first report keeps it one-shot.
                                // While the engine or its listener is null it stays registered and
                                // retries on later layout passes, until the frame is detached.
                                FrameView.this.getViewTreeObserver().removeOnGlobalLayoutListener(FrameView.this.layoutListener);
                                FrameView.this.layoutListener = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean inflate(XmlPullParser parser, String end) {
        try {
            parseCommonAttributes(parser);
            setViewListener(parser.getAttributeValue(null, "viewlistener"));
            String bg = parser.getAttributeValue(null, "bg");
            if (bg != null) {
                // A value starting with '#' is a color for Color.parseColor, which throws on a bad
                // value and makes inflate return false; any other value names an image loaded with
                // mode 3. An empty value makes charAt throw, with the same result.
                if (bg.charAt(0) == '#') {
                    setBackgroundColor(Color.parseColor(bg));
                } else {
                    this.background = this.engine.createSource(bg, this, 3);
                }
            }
            if (parseChildren(parser, end)) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!this.clickable) {
            // Returning false means this frame does not take the touch, so it goes on to views
            // beneath it.
            return false;
        }
        if (hitTest(ev)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!(this.background == null || this.background.getBitmap() == null)) {
            // Drawn unscaled at the top-left corner before super.draw, so children appear on top.
            canvas.drawBitmap(this.background.getBitmap(), 0.0f, 0.0f, null);
        }
        super.draw(canvas);
    }

    @Override
    public void setClickableMode(String mode) {
        // Any other mode string leaves clickable unchanged.
        if (mode.equals("true")) {
            this.clickable = true;
        } else if (mode.equals("false")) {
            this.clickable = false;
        } else if (mode.equals("toggle")) {
            this.clickable = !this.clickable;
        }
    }

    @Override
    public boolean isClickable() {
        return this.clickable;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.visibilityListener = null;
        if (this.layoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            this.layoutListener = null;
        }
        try {
            if (getChildCount() > 0) {
                // Exceptions from removing children are swallowed so detaching still completes.
                removeAllViews();
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The frame's own visibility is forwarded, not the value passed in, so when an ancestor
        // changed the listener still gets this frame's own flag.
        visibility = getVisibility();
        if (this.visibilityListener != null) {
            this.visibilityListener.onVisibilityChanged(changedView, visibility);
        }
    }

    public void setFrameVisibilityChanged(VisibilityListener listener) {
        this.visibilityListener = listener;
    }
}
