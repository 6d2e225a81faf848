/*
 * Base class for scene views whose on-screen state comes from animated values.
 * parseCommonAttributes creates nine AnimatedValues and listens to each. Any change, whether from
 * an expression, an action through onProperty or an animation, therefore runs update. update folds
 * in the extra offsets set by animations and setters and the parent group's absolute values, then
 * applies the result as View translation, size, alpha, pivot, rotation, visibility and clip.
 * parseChildren registers child animations with the engine and with the element, and play, stop
 * and pauseAnimations drive them.
 */
package app.svg.view;

import android.graphics.Rect;
import android.widget.FrameLayout;

import animation.BaseAnimation;
import animation.SizeAnimation;
import animation.SourcesAnimation;
import core.Element;
import engine.Engine;
import expression.AnimatedValue;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * A view of the scene (Image, Frame, ImageNumber, Text) placed by its x, y, w, h, alpha (0-255),
 * rotation, pivotX, pivotY and visibility attributes, combined with its group's and with what
 * animations add. It sits at the TouchGroup's origin and is moved by translation; it draws
 * destRect, (0, 0, w, h).
 */
public abstract class AnimatedElement extends FrameLayout implements Element, AnimatedValue.ValueListener {
    public final Engine engine;
    public String name;
    public GroupElement parentGroup;
    public final Rect destRect = new Rect();
    public AnimatedValue alpha, rotation, pivotX, pivotY, visibility;
    public AnimatedValue x, y, width, height;
    /**
     * The defaults are neutral: extraAlpha 255 leaves alpha unchanged and active 1 keeps the
     * element shown. extraX and extraY come from setPosition, translateX and translateY from
     * setTranslate.
     */
    public float extraX, extraY, translateX, translateY, extraAlpha = 255, extraRotation, extraRotationX, extraRotationY, active = 1;
    public ArrayList<BaseAnimation> animations = new ArrayList<>();

    public AnimatedElement(Engine engine) {
        super(engine.context);
        this.engine = engine;
        setWillNotDraw(false);
    }

    public void parseCommonAttributes(XmlPullParser p) {
        name = p.getAttributeValue(null, "name");
        x = value("x", p, 0, true);
        y = value("y", p, 0, true);
        width = value("w", p, 0, true);
        height = value("h", p, 0, true);
        alpha = value("alpha", p, 255, false);
        rotation = value("rotation", p, 0, false);
        pivotX = value("pivotX", p, 0, true);
        pivotY = value("pivotY", p, 0, true);
        visibility = value("visibility", p, 1, false);
        for (AnimatedValue v : new AnimatedValue[] {x, y, width, height, alpha, rotation, pivotX, pivotY, visibility})
            v.setListener(this);
        // Applies the parsed values at once, since no value change has fired yet.
        update();
    }

    /**
     * scaled marks the position and size values, which onProperty multiplies by engine.scale;
     * alpha, rotation and visibility are not scaled.
     */
    final AnimatedValue value(String attr, XmlPullParser p, float def, boolean scaled) {
        return new AnimatedValue(engine, attr, p.getAttributeValue(null, attr), def, null, scaled);
    }

    public void loadAttributes(XmlPullParser p) {
        parseCommonAttributes(p);
    }

    /**
     * Reads children up to the end tag, and stops on a Mask or Paint start tag, leaving the parser
     * there for the caller. SizeAnimation and, on images, SourcesAnimation children animate this
     * element.
     */
    public boolean parseChildren(XmlPullParser p, String endTag) {
        try {
            int type;
            while ((type = p.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG && p.getName().equals(endTag))
                    return true;
                if (type != XmlPullParser.START_TAG)
                    continue;
                String tag = p.getName();
                if (tag.equals("Mask") || tag.equals("Paint"))
                    return true;
                // Other tags, and a SourcesAnimation on an element that is not a BrushImageView,
                // give null and are skipped.
                BaseAnimation a = tag.equals("SizeAnimation") ? new SizeAnimation(this)
                        : tag.equals("SourcesAnimation") && this instanceof BrushImageView
                        ? new SourcesAnimation((BrushImageView) this) : null;
                // Only animations that parsed are kept, both in the engine and in the list that
                // play, stop and pauseAnimations walk.
                if (a != null && a.parse(p)) {
                    engine.addAnimation(a);
                    animations.add(a);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The end of the document or a parse exception gives false.
        return false;
    }

    @Override
    public void onValueChanged(String name, float value) {
        // The change passes through setNumericAttr and setFloatProperty so a subclass can react to
        // one attribute. Here both ignore the name and value and just run update.
        setNumericAttr(name, value);
    }

    public void setNumericAttr(String name, float value) {
        setFloatProperty(name, value);
    }

    public void setFloatProperty(String name, float value) {
        update();
    }

    /** Sets the attribute named by an action (x, y, w, h, alpha, rotation, visibility...). */
    public void onProperty(String property, float value) {
        // Matches property against the names given in value(), so width is set with "w". Scaled
        // values are multiplied by engine.scale: x = 100 at scale 1.5 becomes 150. Unknown names
        // do nothing.
        for (AnimatedValue v : new AnimatedValue[] {x, y, width, height, alpha, rotation, pivotX, pivotY, visibility})
            if (property.equals(v.name))
                v.setValue(v.scaled ? value * engine.scale : value);
    }

    /** Applies place, size, alpha, rotation, visibility and the group's clip to the view. */
    public void update() {
        // visibility is created last, so once it is set all the other values exist. Before
        // parsing, update does nothing.
        if (visibility == null)
            return;
        GroupElement g = parentGroup;
        // The position sums the element's own value, the animation offset, the translation and the
        // group's absolute origin: x 10, extraX 5, translateX 0 and a group at 100 give 115.
        float tx = x.getValue() + extraX + translateX + (g == null ? 0 : g.getAbsoluteX());
        float ty = y.getValue() + extraY + translateY + (g == null ? 0 : g.getAbsoluteY());
        setTranslationX(tx);
        setTranslationY(ty);
        int w = (int) width.getValue(), h = (int) height.getValue();
        // Layout is requested only when the size changes, because onMeasure reads destRect.
        if (w != destRect.width() || h != destRect.height()) {
            destRect.set(0, 0, w, h);
            requestLayout();
        }
        // Every alpha is 0-255, so dividing by 65025 (255 squared) gives a View alpha of 0-1. For
        // example, alpha 255, extraAlpha 255 and group alpha 128 give about 0.5.
        setAlpha(alpha.getValue() * extraAlpha / 255f * (g == null ? 255 : g.getAbsoluteAlpha()) / 65025f);
        setPivotX(pivotX.getValue());
        setPivotY(pivotY.getValue());
        setRotation(rotation.getValue() + extraRotation + (g == null ? 0 : g.getAbsoluteRotation()));
        setRotationX(extraRotationX + (g == null ? 0 : g.getAbsoluteRotationX()));
        setRotationY(extraRotationY + (g == null ? 0 : g.getAbsoluteRotationY()));
        // Any zero factor hides the element: its own visibility, active, or the group's
        // visibility.
        float shown = visibility.getValue() * active * (g == null ? 1 : g.getAbsoluteVisibility());
        // A view set to GONE elsewhere stays GONE; update only switches between VISIBLE and
        // INVISIBLE.
        if (getVisibility() != GONE)
            setVisibility(shown != 0 ? VISIBLE : INVISIBLE);
        // The clip is the group's rect in this view's coordinates. A group at (100, 100) of size
        // 200 by 50 and a view at (150, 120) give (-50, -20, 150, 30).
        setClipBounds(g == null || !g.isClipEnabled() ? null : new Rect((int) (g.getAbsoluteX() - tx),
                (int) (g.getAbsoluteY() - ty), (int) (g.getAbsoluteX() - tx + g.getWidth()), (int) (g.getAbsoluteY() - ty + g.getHeight())));
        invalidate();
    }

    /**
     * As large as w and h; an image drawn with an xfermode draws in scene coordinates, so it takes
     * the size its host gives.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // getDefaultSize with 0 takes the parent's size for AT_MOST and EXACTLY specs; the other
        // branch forces exactly destRect, whatever the parent offers.
        if (isXfermodeActive())
            setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
        else
            super.onMeasure(MeasureSpec.makeMeasureSpec(destRect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(destRect.height(), MeasureSpec.EXACTLY));
    }

    public void setParentGroup(GroupElement g) {
        parentGroup = g;
        // The group can now notify this element of its changes; update applies the group's values
        // right away.
        g.addListener(this);
        update();
    }

    @Override
    public Engine getEngine() {
        return engine;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setActive(float a) {
        // active multiplies visibility, so 0 hides the element without touching its visibility
        // value.
        active = a;
        update();
    }

    @Override
    public void setVisibility(float v) {
        visibility.setValue(v);
    }

    @Override
    public void play() {
        for (BaseAnimation a : animations)
            a.start();
    }

    @Override
    public void stop() {
        for (BaseAnimation a : animations)
            a.stop();
    }

    @Override
    public void pauseAnimations() {
        for (BaseAnimation a : animations)
            a.pause();
    }

    @Override
    public void setTranslate(float x, float y) {
        translateX = x;
        translateY = y;
        update();
    }

    /** Also the size that w and h report, e.g. an image sized by its bitmap. */
    @Override
    public void setSize(float w, float h) {
        width.value = w;
        height.value = h;
        update();
    }

    @Override
    public void setPosition(float x, float y) {
        extraX = x;
        extraY = y;
        update();
    }

    @Override
    public void setExtraAlpha(float a) {
        extraAlpha = a;
        update();
    }

    @Override
    public void setExtraRotation(float r) {
        extraRotation = r;
        update();
    }

    @Override
    public void setExtraRotationX(float r) {
        extraRotationX = r;
        update();
    }

    @Override
    public void setExtraRotationY(float r) {
        extraRotationY = r;
        update();
    }

    @Override
    public void notifyChanged(String property) {
        update();
    }

    @Override
    public void setVisibleState(String s) {
        // Other strings leave visibility unchanged. toggle treats any value other than 1 as
        // hidden, so 0.5 toggles to 1.
        if (s.equals("true"))
            visibility.setValue(1);
        else if (s.equals("false"))
            visibility.setValue(0);
        else if (s.equals("toggle"))
            visibility.setValue(visibility.getValue() == 1 ? 0 : 1);
    }

    @Override
    public void onEvent(String e) {
        // Events other than play and stop are ignored.
        if (e.equals("play"))
            play();
        else if (e.equals("stop"))
            stop();
    }

    public boolean isXfermodeActive() {
        // Returns false here, so onMeasure sizes to destRect unless a subclass overrides this.
        return false;
    }

    public void reset() {
    }

    public void setSource(String src) {
    }

    public void setResolvedSource(String src) {
    }

    public void onExpressionChanged(String s) {
        // By default an expression result becomes the resolved source; TextElement overrides this
        // to set its text instead.
        setResolvedSource(s);
    }
}
