/*
 * Models a group node in an XML-defined scene. loadAttributes reads the group's own attributes
 * into AnimatedValue fields, then walks the child tags and sends each start tag through
 * tagHandlers to a parse method that builds the child element and registers it with the engine.
 * Children read absolute position, alpha, rotation and visibility by recursing up parentGroup and
 * combining each level's values with its extra and translate offsets. Changes flow down the tree:
 * AnimatedValue listeners call onValueChanged, which notifies listeners, refreshes button bounds
 * and, on visibility, starts or stops animations and sliders. The constructor must run
 * initChildParsers before loadAttributes, and attachListeners runs only when the matching end tag
 * is reached.
 */
package app.svg.view;

import expression.AnimatedValue;

import engine.Engine;

import core.Element;

import core.EventPropagator;

import core.TagHandler;

import animation.AlphaAnimation;

import animation.BaseAnimation;

import animation.PositionAnimation;

import animation.RotationAnimation;

import app.animation.AnimationElement;

import element.ViewElement;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class GroupElement implements
        AnimatedValue.ValueListener,
        Element,
        EventPropagator {
    public Engine engine;
    public String name;
    public Object tag;
    public GroupElement parentGroup;
    public AnimatedValue posX;
    public AnimatedValue posY;
    public AnimatedValue width;
    public AnimatedValue height;
    public AnimatedValue alpha;
    public AnimatedValue rotation;
    public AnimatedValue rotationX;
    public AnimatedValue rotationY;
    public AnimatedValue visibility;
    public AnimatedValue clip;
    /**
     * extraX/extraY are written by setPosition and translateX/translateY by setTranslate;
     * getAbsoluteX/Y add both pairs, so the two offsets stack independently.
     */
    public float extraX;
    public float extraY;
    public float translateX;
    public float translateY;
    public float extraRotation;
    public float extraRotationY;
    public float extraRotationX;
    /**
     * Read once from the "active" attribute with a default of 1 and multiplied into
     * getAbsoluteVisibility; afterwards only setActive changes it.
     */
    public float active;
    public float extraAlpha;
    public ArrayList<BaseAnimation> animations = new ArrayList<>();
    /**
     * Read by parseImage while children are parsed, which is safe because loadAttributes assigns
     * it before the child loop starts.
     */
    public AnimatedValue layered;


    /**
     * The AnimatedValue fields stay null until loadAttributes assigns them, so the absolute
     * getters and attachListeners depend on it having run.
     */
    public GroupElement(Engine engine) {
        this.engine = engine;
        listeners = new ArrayList<>();
        // 255 makes extraAlpha neutral in getAbsoluteAlpha, since it is divided by 255 there.
        extraAlpha = 255;
        initChildParsers();
    }
    public void addButton(ViewElement button) {
        buttons.add(button);
    }
    /**
     * Listeners are notified first, then button bounds, then the visibility branch; the value
     * argument is not read, and the visibility branch recomputes getAbsoluteVisibility instead.
     */
    @Override
    public void onValueChanged(String property, float value) {
        for (Element element : getListeners()) {
            element.notifyChanged(property);
        }
        // Only x and y refresh button bounds; width and height changes do not reach the buttons
        // here.
        if (property.equals("x") || property.equals("y")) {
            for (ViewElement button : buttons) {
                button.updateBounds();
            }
        }

        if (property.equals("visibility")) {
            // Any nonzero product counts as visible, for example 0.5 from a half visibility value,
            // while parent 1, visibility 1, active 0 gives 0 and stops the animations.
            if (getAbsoluteVisibility() != 0) {
                play();/*play animation*/

                for (AnimationElement slider:sliders) {
                    slider.applyVisibility("true");
                }
            } else {
                stop();
                for (AnimationElement slider:sliders) {
                    slider.applyVisibility("false");
                }
            }

            // Publishes the state as an engine variable; for a group named "menu" this sets
            // "menu.visibility" to "1.0" or "0.0", the Java string form of the float.
            if (name!=null)
                engine.setVariable(name+".visibility",""+getAbsoluteVisibility());
        }
    }
    /**
     * Filled through addListener, mainly by children calling setParentGroup; each receives every
     * notifyChanged this group emits.
     */
    public ArrayList<Element> listeners;
    public ArrayList<AnimationElement> sliders= new ArrayList<>();
    public ArrayList<ViewElement> buttons = new ArrayList<>();
    /**
     * Holds only images sent to addSimpleImage; these get no tag, parent link or engine name.
     */
    public ArrayList<BrushImageView> images = new ArrayList<>();

    public void addListener(Element listener) {
        listeners.add(listener);
    }
    /**
     * The group argument must be non-null, and calling this twice registers this group on the
     * parent twice, so each notification would arrive twice.
     */
    public void setParentGroup(GroupElement group) {
        parentGroup = group;
        parentGroup.addListener(this);
    }

    /**
     * Does nothing; the size comes only from the width/height attributes.
     */
    @Override
    public void setSize(float width, float height) {

    }

    /**
     * Sets the translate pair, which is independent of the extraX/extraY pair used by setPosition.
     */
    @Override
    public void setTranslate(float x, float y) {
        translateX = x;
        translateY  = y;
        // This goes straight to the listeners rather than through onValueChanged, so the
        // visibility branch is never triggered here.
        for (Element element:listeners) {
            element.notifyChanged("x");
            element.notifyChanged("y");
        }

        for (ViewElement button : buttons) {
            button.updateBounds();
        }
    }

    /**
     * Like setTranslate but writes extraX/extraY; it also notifies listeners directly, so the
     * visibility logic in onValueChanged is not reached.
     */
    @Override
    public void setPosition(float x, float y) {
        extraX = x;
        extraY = y;
        for (Element element:listeners) {
            element.notifyChanged("x");
            element.notifyChanged("y");
        }

        for (ViewElement button : buttons) {
            button.updateBounds();
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public HashMap<String, TagHandler<XmlPullParser, Void>> tagHandlers;
    /**
     * Tag names are matched exactly as HashMap keys; a start tag with no entry is skipped by the
     * loop in loadAttributes.
     */
    public void initChildParsers() {
        tagHandlers = new HashMap<>();
        tagHandlers.put("Image", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser param) {
                parseImage(param);
                return null;
            }
        });

        tagHandlers.put("Frame", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser param) {
                parseFrame(param);
                return null;
            }
        });
        tagHandlers.put("Text", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser param) {
                parseText(param);
                return null;
            }
        });

        tagHandlers.put("ImageNumber", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser param) {
                parseImageNumber(param);
                return null;
            }
        });

        tagHandlers.put("Slider", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser param) {
                parseSlider(param);
                return null;
            }
        });

        tagHandlers.put("Button", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser param) {
                parseButton(param);
                return null;
            }
        });
        tagHandlers.put("Group", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser param) {
                parseGroup(param);
                return null;
            }
        });


        tagHandlers.put("PositionAnimation", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser param) {
                parsePositionAnimation(param);
                return null;
            }
        });

        tagHandlers.put("AlphaAnimation", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser param) {
                parseAlphaAnimation(param);
                return null;
            }
        });

        tagHandlers.put("RotationAnimation", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser param) {
                parseRotationAnimation(param);
                return null;
            }
        });

    }

    /**
     * The animation targets this group, and it is handed to the engine and kept in animations only
     * when its parse succeeds; the animations list is what play, stop and pauseAnimations act on.
     */
    public final void parseAlphaAnimation(XmlPullParser parser) {
        AlphaAnimation animation = new AlphaAnimation(this);
        if (animation.parse(parser)) {
            engine.addAnimation(animation);
            animations.add(animation);
        }
    }
    public final void parsePositionAnimation(XmlPullParser parser) {
        PositionAnimation animation = new PositionAnimation(this);
        if (animation.parse(parser)) {
            engine.addAnimation(animation);
            animations.add(animation);
        }
    }
    public final void parseRotationAnimation(XmlPullParser parser) {
        RotationAnimation animation = new RotationAnimation(this);
        if (animation.parse(parser)) {
            engine.addAnimation(animation);
            animations.add(animation);
        }
    }

    /**
     * Tag and parent are set only after a successful inflate, so a failed text element is never
     * linked to the group or named in the engine.
     */
    public final void parseText(XmlPullParser parser) {
        TextElement text = new TextElement(engine);
        if (text.inflate(parser, "Text")) {
            text.setTag(tag);
            text.setParentGroup(this);
            if (text.getName() != null) {
                engine.namedElements.put(text.getName(), text);
            }
        }
    }
    public final void parseFrame(XmlPullParser parser) {
        FrameView frame = new FrameView(engine);
        if (frame.inflate(parser, "Frame")) {
            frame.setTag(tag);
            frame.setParentGroup(this);
            if (frame.getName()!= null) {
                engine.namedElements.put(frame.getName(), frame);
            }
        }
    }
    /**
     * The parse recurses: the child group consumes the parser up to its own "Group" end tag. Its
     * tag is set before loadAttributes because the child's parse methods copy tag into their own
     * children. parentGroup is linked only afterwards, so it is still null during the child's
     * parsing.
     */
    public final void parseGroup(XmlPullParser parser) {
        GroupElement group = new GroupElement(engine);
        group.setTag(tag);
        if (group.loadAttributes(parser, "Group")) {
            group.setParentGroup(this);
            if (group.getName()!= null) {
                engine.namedElements.put(group.getName(), group);
            }
        }
    }

    public final void parseImageNumber(XmlPullParser parser) {
        NumberView number = new NumberView(engine);
        if (number.inflate(parser, "ImageNumber")) {
            number.setTag(tag);
            number.setParentGroup(this);
            if (number.getName()!= null) {
                engine.namedElements.put(number.getName(), number);
            }
        }
    }

    /**
     * With the default layered value 0 every image goes to addImage. Only layered equal to exactly
     * 1 with an empty xfermode sends it to the simple list, and layered is checked at its current
     * value, once, when the image is parsed.
     */
    public final void parseImage(XmlPullParser parser) {
        BrushImageView image = new BrushImageView(engine);
        if (image.inflate(parser, "Image")) {
            if (layered.getValue() != 1.0f || (!TextUtils.isEmpty(image.getXfermode()))) {
                addImage(image);
            } else {
                addSimpleImage(image);
            }
        }
    }
    /**
     * Keeps the image in the images list only, with no listener link to this group.
     */
    public final void addSimpleImage(BrushImageView image) {
        images.add(image);
    }
    /**
     * Layered images and images with an xfermode become full children: they receive the tag,
     * listen to this group and are named in the engine.
     */
    public final void addImage(BrushImageView image) {
        image.setTag(tag);
        image.setParentGroup(this);
        if (image.getName()!=null) {
            engine.namedElements.put(image.getName(), image);
        }
    }
    /**
     * The owner is set before parse so the button can refer to this group while it parses; on
     * success it joins the engine's draggables.
     */
    public final void parseButton(XmlPullParser parser) {
        ViewElement button = new ViewElement(engine);
        button.setOwner(this);
        if (button.parse(parser, "Button")) {
            engine.draggables.add(button);
            if (button.getName()!=null) {
                engine.namedElements.put(button.getName(), button);
            }
        }
    }
    /**
     * Sliders are kept both in the engine's draggables and in sliders, which onValueChanged drives
     * with "true"/"false" visibility strings.
     */
    public final void parseSlider(XmlPullParser parser) {
        AnimationElement slider = new AnimationElement(engine);
        if (slider.parseXml(parser, "Slider")) {
            engine.draggables.add(slider);
            if (slider.getName()!=null) {
                engine.namedElements.put(slider.getName(), slider);
            }
            sliders.add(slider);
        }
    }

    /**
     * Attributes are read before the parser advances because they belong to the current start tag.
     * Fallbacks are w→width, h→height and rotation→angle, and the short name wins when both are
     * given. The method returns false on any thrown error or when the document ends before endTag.
     */
    public boolean loadAttributes(XmlPullParser parser, String endTag) {
        try {
            name = parser.getAttributeValue(null, "name");
            posX = new AnimatedValue(engine, "x", parser.getAttributeValue(null, "x"), 0, null, true);
            posY = new AnimatedValue(engine, "y", parser.getAttributeValue(null, "y"), 0, null, true);
            String v = parser.getAttributeValue(null, "w");
            if (v == null) {
                v = parser.getAttributeValue(null, "width");
            }
            width = new AnimatedValue(engine, "width", v, 0, null, true);
            v = parser.getAttributeValue(null, "h");
            if (v == null) {
                v = parser.getAttributeValue(null, "height");
            }
            height = new AnimatedValue(engine, "height", v, 0, null, true);

            alpha = new AnimatedValue(engine, "alpha", parser.getAttributeValue(null, "alpha"), 255, null, false);
            v = parser.getAttributeValue(null, "rotation");
            if (v == null) {
                v = parser.getAttributeValue(null, "angle");
            }
            rotation = new AnimatedValue(engine, "rotation", v, 0, null, false);
            rotationX = new AnimatedValue(engine, "rotationX", parser.getAttributeValue(null, "rotationX"), 0, null, false);
            rotationY = new AnimatedValue(engine, "rotationY", parser.getAttributeValue(null, "rotationY"), 0, null, false);

            // Evaluated to a plain float, so later changes to the underlying expression are not
            // seen; only setActive updates active.
            active = new AnimatedValue(engine, "active", parser.getAttributeValue(null, "active"), 1, null, false).getValue();
            visibility = new AnimatedValue(engine, "visibility", parser.getAttributeValue(null, "visibility"), 1, null, false);
            layered = new AnimatedValue(engine, "layered", parser.getAttributeValue(null, "layered"), 0, null, false);
            clip = new AnimatedValue(engine, "clip", parser.getAttributeValue(null, "clip"), 0, null, false);

            int type;
            // Nested Group tags are consumed by parseGroup, so the first END_TAG that matches
            // endTag here closes this element.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    TagHandler<XmlPullParser, Void> func = tagHandlers.get(parser.getName());
                    if (func != null) {
                        func.handle(parser);
                    }
                } else if (type == XmlPullParser.END_TAG && parser.getName().equals(endTag)) {
                    // Runs only on success; after a failure the values have no listener and
                    // changes will not reach onValueChanged.
                    attachListeners();
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Clipping is on only when the value equals exactly 1, so for example 2 or 0.5 leaves it off.
     */
    public boolean isClipEnabled() {
        return clip != null && clip.getValue() == 1;
    }

    /**
     * return the absolute x, including the offsets of the parent groups
     */
    public float getAbsoluteX() {
        // Recurses once per ancestor. Example: a parent at posX 10 with no offsets and a child at
        // posX 5 with translateX 2 gives 10 + 5 + 2 = 17.
        float extra = 0;
        if (parentGroup != null) {
            extra = parentGroup.getAbsoluteX();
        }
        return posX.getValue() + extra + translateX + extraX;
    }
    public float getAbsoluteY() {
        float extra = 0;
        if (parentGroup != null) {
            extra = parentGroup.getAbsoluteY();
        }
        return posY.getValue() + extra+ translateY + extraY;
    }
    public float getHeight() {
        return height.getValue();
    }

    /**
     * The parent's absolute alpha scales this one, and the result is rounded half up. Example:
     * parent 128, own alpha 255, extraAlpha 255 gives 255·(128/255)·1 + 0.5 = 128.5, truncated to
     * 128.
     */
    public float getAbsoluteAlpha() {
        float factor = 1;
        if (parentGroup != null) {
            factor = parentGroup.getAbsoluteAlpha()/255f;
        }
        return (int)(alpha.getValue()*factor*extraAlpha/255f+0.5f);
    }

    /**
     * Rotations add up through the ancestors with no wrap, so a parent at 300 and a child at 90
     * give 390.
     */
    public float getAbsoluteRotation() {
        float extra = 0;
        if (parentGroup != null) {
            extra = parentGroup.getAbsoluteRotation();
        }
        return rotation.getValue() + extra+extraRotation;
    }
    public float getAbsoluteRotationX() {
        float extra = 0;
        if (parentGroup != null) {
            extra = parentGroup.getAbsoluteRotationX();
        }
        return rotationX.getValue() + extra+extraRotationX;
    }
    public float getAbsoluteRotationY() {
        float extra = 0;
        if (parentGroup != null) {
            extra = parentGroup.getAbsoluteRotationY();
        }
        return rotationY.getValue() + extra+extraRotationY;
    }
    /**
     * return the visibility combined with the parent group's visibility and the active flag
     */
    public float getAbsoluteVisibility() {
        // The product is taken over every ancestor, so any zero visibility or active value up the
        // chain makes the result 0.
        float basicAlpha = 1;
        if (parentGroup != null) {
            basicAlpha = parentGroup.getAbsoluteVisibility();
        }
        return basicAlpha * visibility.getValue() * active;
    }

    public ArrayList<Element> getListeners() {
        return listeners;
    }

    public ArrayList<BrushImageView> getImages() {
        return images;
    }

    /**
     * Pauses only; play restarts the animations through start.
     */
    @Override
    public void pauseAnimations() {
        for (BaseAnimation animation:animations) {
            animation.pause();
        }

    }
    public float getWidth() {
        return width.getValue();
    }

    /**
     * Only "play" and "stop" are acted on; any other event is ignored.
     */
    @Override
    public void onEvent(String event) {
        if (event.equals("play")) {
            play();
        } else if (event.equals("stop")) {
            stop();
        }
    }

    /**
     * Forwards a parent's change down to this group's listeners without running onValueChanged, so
     * a parent's visibility change does not start or stop this group's animations or sliders
     * through this path.
     */
    @Override
    public void notifyChanged(String property) {
        for (Element element:listeners) {
            element.notifyChanged(property);
        }
    }

    @Override
    public void play() {
        for (BaseAnimation animation:animations) {
            animation.start();
        }
    }

    /**
     * "toggle" compares with exactly 1, so a value like 0.5 becomes 1. Strings other than "true",
     * "false" and "toggle" change nothing.
     */
    @Override
    public void setVisibleState(String state) {
        if (state.equals("true")) {
            visibility.setValue(1f);
        } else if (state.equals("false")) {
            visibility.setValue(0f);
        } else if (state.equals("toggle")) {
            if (visibility.getValue() == 1f) {
                visibility.setValue(0f);
            } else {
                visibility.setValue(1f);
            }
        }
    }

    /**
     * layered and clip get no listener, so changes to them never reach onValueChanged.
     */
    public void attachListeners(){
        posX.setListener(this);
        posY.setListener(this);
        width.setListener(this);
        height.setListener(this);
        alpha.setListener(this);
        rotation.setListener(this);
        rotationX.setListener(this);
        rotationY.setListener(this);
        visibility.setListener(this);
    }

    @Override
    public void stop() {
        for (BaseAnimation animation:animations) {
            animation.stop();
        }
    }

    /**
     * Passes the event only to listeners that are EventPropagators; this group does not act on the
     * event itself.
     */
    @Override
    public void propagateEvent(String event) {
        for (Element element:listeners) {
            if (element instanceof EventPropagator) {
                ((EventPropagator) element).propagateEvent(event);
            }
        }
    }

    @Override
    public Engine getEngine() {
        return engine;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Routed through the visibility branch so that animations, sliders and the engine variable
     * follow the new active value; the 0 passed is not read there.
     */
    @Override
    public void setActive(float value) {
        active = value;
        onValueChanged("visibility", 0);
    }

    /**
     * Notifies listeners only; unlike a change to the alpha AnimatedValue, it does not go through
     * onValueChanged.
     */
    @Override
    public void setExtraAlpha(float value) {
        extraAlpha = value;
        for (Element element:listeners) {
            element.notifyChanged("alpha");
        }
    }

    @Override
    public void setExtraRotation(float value) {
        extraRotation = value;
        for (Element element:listeners) {
            element.notifyChanged("rotation");
        }
    }

    @Override
    public void setExtraRotationX(float value) {
        extraRotationX = value;
        for (Element element:listeners) {
            element.notifyChanged("rotationX");
        }
    }
    @Override
    public void setExtraRotationY(float value) {
        extraRotationY = value;
        for (Element element:listeners) {
            element.notifyChanged("rotationY");
        }
    }

    /**
     * Sets the AnimatedValue directly; once attachListeners has run, that value's listener is this
     * group's onValueChanged.
     */
    @Override
    public void setVisibility(float value) {
        visibility.setValue(value);
    }
}
