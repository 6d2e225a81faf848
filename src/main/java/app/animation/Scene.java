/*
 * Gathers the elements declared inside one scene's XML block and switches them on and off
 * together. The constructor builds a map from tag name to handler. parseChildren walks the block
 * and sends Image, Frame, Text, ImageNumber, Group and Trigger start tags to parse methods. Each
 * inflates its element and, on success, attaches it to parentGroup when one is set or else to the
 * engine's touch group, then appends it to elements. activate, deactivate and layout then act on
 * every collected element, and setParentGroup must come before parsing to take effect.
 */
package app.animation;

import engine.Engine;

import core.Element;
import core.TagHandler;

import app.svg.view.BrushImageView;
import app.svg.view.FrameView;
import app.svg.view.GroupElement;
import app.svg.view.NumberView;
import app.svg.view.TextElement;
import app.svg.view.TouchGroup;

import element.Trigger;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class Scene {
    /**
     * Holds only elements that inflated successfully, in document order.
     */
    public ArrayList<Element> elements;
    public Engine engine;
    /**
     * Taken from engine.touchGroup at construction, and it receives elements only when no parent
     * group is set.
     */
    public TouchGroup root;
    public GroupElement parentGroup;
    public boolean active;
    /**
     * Holds the most recent Trigger tag. A later Trigger that fails to parse sets this to null,
     * discarding an earlier one that succeeded.
     */
    public Trigger trigger;

    public Scene(Engine engine) {
        this.engine = engine;
        this.root = engine.touchGroup;
        this.elements = new ArrayList<Element>();

        registerHandlers();
    }

    /**
     * Every element is made active, made visible and played first, and the trigger fires once
     * after all of them.
     */
    public void activate() {
        for (Element element: elements) {
            element.setActive(1);
            element.setVisibility(1);
            element.play();
        }

        if (trigger != null) {
            trigger.fire();
        }

        active = true;
    }

    /**
     * Returns true at the first end tag named tag, at any depth. Returns false at end of document
     * or on any Throwable, which is printed.
     */
    public boolean parseChildren(XmlPullParser parser, String tag) {
        try {
            while (true) {
                int nodeType = parser.next();
                if (nodeType == XmlPullParser.END_DOCUMENT) {
                    return false;
                }
                boolean isEndTag = true;
                switch (nodeType) {
                    case XmlPullParser.START_TAG:
                        // Unknown start tags have no handler and are ignored, but the loop keeps
                        // reading, so known tags nested inside them are still handled.
                        TagHandler<XmlPullParser, Void> handler = tagHandlers.get(parser.getName());
                        if (handler != null) {
                            handler.handle(parser);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags with other names, such as those of nested or unknown elements,
                        // do not end the scene.
                        if (!parser.getName().equals(tag)) {
                            isEndTag = false;
                        }
                        if (!isEndTag) {
                            break;
                        }
                        return true;
                    default:
                        break;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }

    /**
     * moved chooses between stop() and pauseAnimations() for each element. Either way, the element is then
     * made inactive and hidden.
     */
    public void deactivate(boolean moved) {
        for (Element element : elements) {
            if (moved) {
                element.stop();
            } else {
                element.pauseAnimations();
            }

            element.setActive(0);
            element.setVisibility(0);
        }
        active = false;
    }

    /**
     * Every element gets the same offsets, so the scene moves as one unit.
     */
    public void layout(float xoffset, float yoffset) {
        for (Element element: elements) {
            element.setTranslate(xoffset, yoffset);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setParentGroup(GroupElement parent) { parentGroup = parent;}

    /**
     * Filled by registerHandlers, keyed by exact tag name.
     */
    public HashMap<String, TagHandler<XmlPullParser, Void>> tagHandlers;

    /**
     * An element that fails to inflate is dropped: it is neither attached nor listed, so later
     * activate calls skip it. The other element parsers follow the same pattern.
     */
    public final void parseImage(XmlPullParser parser) {
        BrushImageView image = new BrushImageView(engine);
        if (image.inflate(parser, "Image")) {
            if (parentGroup != null) {
                image.setParentGroup(parentGroup);
            } else {
                root.addClickable(image);
            }
            elements.add(image);
        }
    }

    public final void parseText(XmlPullParser parser) {
        TextElement text = new TextElement(engine);
        if (text.inflate(parser, "Text")) {
            if (parentGroup != null) {
                text.setParentGroup(parentGroup);
            } else {
                root.addClickable(text);
            }
            elements.add(text);
        }
    }

    public final void parseImageNumber(XmlPullParser parser) {
        NumberView number = new NumberView(engine);
        if (number.inflate(parser, "ImageNumber")) {
            if (parentGroup != null) {
                number.setParentGroup(parentGroup);
            } else {
                root.addClickable(number);
            }
            elements.add(number);
        }
    }

    /**
     * Groups load their attributes through loadAttributes instead of inflate, but are placed and
     * listed the same way as other elements.
     */
    public final void parseGroup(XmlPullParser parser) {
        GroupElement group = new GroupElement(engine);
        if (group.loadAttributes(parser, "Group")) {
            if (parentGroup != null) {
                group.setParentGroup(parentGroup);
            } else {
                root.addClickable(group);
            }

            elements.add(group);
        }
    }

    public final void parseFrame(XmlPullParser parser) {
        FrameView frame = new FrameView(engine);
        if (frame.inflate(parser, "Frame")) {
            if (parentGroup != null) {
                frame.setParentGroup(parentGroup);
            } else {
                root.addClickable(frame);
            }
            elements.add(frame);
        }
    }

    public final void parseTrigger(XmlPullParser parser) {
        trigger = new Trigger(engine);

        if (!trigger.parse(parser, "Trigger")) {
            trigger = null;
        }
    }

    /**
     * Builds a fresh map, replacing any earlier one. Because the constructor calls it, handlers
     * exist before parseChildren runs.
     */
    public final void registerHandlers() {
        tagHandlers = new HashMap<String, TagHandler<XmlPullParser, Void>>();

        tagHandlers.put("Image", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser parser) {
                parseImage(parser);
                return null;
            }
        });

        tagHandlers.put("Frame", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser parser) {
                parseFrame(parser);
                return null;
            }
        });


        tagHandlers.put("Text", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser parser) {
                parseText(parser);
                return null;
            }
        });

        tagHandlers.put("ImageNumber", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser parser) {
                parseImageNumber(parser);
                return null;
            }
        });

        tagHandlers.put("Group", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser parser) {
                parseGroup(parser);
                return null;
            }
        });

        tagHandlers.put("Trigger", new TagHandler<XmlPullParser, Void>() {
            @Override
            public Void handle(XmlPullParser parser) {
                parseTrigger(parser);
                return null;
            }
        });
    }

}
