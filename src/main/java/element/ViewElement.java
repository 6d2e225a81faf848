/*
 * A rectangular touch area placed by x, y, w and h values that runs its Trigger children on touch
 * events and switches between optional Normal and Pressed scenes. parse builds the AnimatedValue
 * fields with this object as their listener, reads the child tags, then shows the normal scene and
 * registers with the owner group. Value changes either set hidden from the visibility value or
 * recompute bounds, and acceptsTouch and isBlocked use bounds and hidden to decide whether touches
 * apply.
 */
package element;

import expression.AnimatedValue;

import element.Draggable;
import component.NamedElement;

import engine.Engine;

import app.animation.Scene;

import app.svg.view.GroupElement;

import android.graphics.RectF;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ViewElement implements AnimatedValue.ValueListener, Draggable, NamedElement {
    public Engine engine;
    public RectF bounds;
    /**
     * Must be set through setOwner before parse, since parseChild hands it to the scenes as their
     * parent group and parse ends by registering with it.
     */
    public GroupElement owner;

    public AnimatedValue posX, posY, width, height, visibility;

    public Scene normalState;
    public Scene pressedState;

    public ArrayList<Trigger> triggers;

    public String elementName;

    public boolean hidden;

    public ViewElement(Engine engine) {
        this.engine = engine;
        triggers = new ArrayList<>();
        bounds = new RectF();
    }

    public final void parseChild(XmlPullParser pc) {
        // "Trigger".equals also copes with a null name; a Normal or Pressed block that fails to
        // parse leaves that scene null, and other tags are ignored here.
        if ("Trigger".equals(pc.getName())) {
            Trigger trigger = new Trigger(engine);
            if (trigger.parse(pc, "Trigger")) {
                triggers.add(trigger);
            }
        } else if (pc.getName().equals("Normal")) {
            normalState = new Scene(engine);
            normalState.setParentGroup(owner);
            if (!normalState.parseChildren(pc, "Normal")) {
                normalState = null;
            }
        } else if (pc.getName().equals("Pressed")) {
            pressedState = new Scene(engine);
            pressedState.setParentGroup(owner);
            if (!pressedState.parseChildren(pc, "Pressed")) {
                pressedState = null;
            }
        }
    }

    @Override
    public void onValueChanged(String name, float val) {
        // Matches the visibility value's name, or "visibility" when that field is null; any other
        // name, null included, recomputes bounds.
        if (name != null && name.equals(valueOrDefault(visibility, "visibility"))) {
            // Zero, negative and NaN values all hide the element, since each fails val > 0.
            hidden = !(val > 0);
        } else
            updateBounds();
    }

    @Override
    public void onTouchMove(float dX, float dY) {

    }

    @Override
    public boolean acceptsTouch(float x, float y) {
        // RectF.contains counts the left and top edges as inside and the right and bottom as
        // outside, and an empty rectangle contains nothing.
        return bounds.contains(x, y);
    }

    @Override
    public void onTouchEnd(float x, float y) {
        for (Trigger trigger : triggers) {
            String trigName = trigger.action;
            if (trigName != null && trigName.equals("up")) {
                trigger.perform();
            }
        }
        if (pressedState != null) {
            pressedState.deactivate(true);
        }
        if (normalState != null) {
            normalState.activate();
        }
    }

    @Override
    public void onTouchStart(float x, float y) {
        for (Trigger trigger : triggers) {
            String trigName = trigger.action;
            if (trigName != null && trigName.equals("down")) {
                trigger.perform();
            }
        }
        // Pressing shows the pressed scene and hides the normal one, the reverse of onTouchEnd.
        if (pressedState != null) {
            pressedState.activate();
        }
        if (normalState != null) {
            normalState.deactivate(true);
        }
    }

    @Override
    public void onCommand(String command) {

    }

    public void updateBounds() {
        // Nothing changes until all four values exist, which covers any call before parse has
        // assigned them. Example: x 10, y 20, w 30, h 40 and an owner at absolute (100, 0) give
        // (110, 20, 140, 60).
        if (posX != null && posY != null && width != null && height != null) {
            bounds.set(posX.getValue(), posY.getValue(),
                    posX.getValue()+width.getValue(), posY.getValue()+height.getValue());
            if (owner != null) {
                bounds.offset(owner.getAbsoluteX(), owner.getAbsoluteY());
            }
        }
    }

    @Override
    public void onTouchCancel(float x, float y) {

    }

    @Override
    public boolean isBlocked() {
        if (hidden)
            return true;
        if (owner != null)
            if (owner.getAbsoluteVisibility() != 1f)
                return true;
        return false;
    }

    public String valueOrDefault(AnimatedValue value, String def) {
        if (value != null)
            return value.name;
        else
            return def;
    }

    @Override
    public void onClick() {
        for (Trigger trigger : triggers) {
            String trigName = trigger.action;
            if (trigName != null && trigName.equals("click")) {
                trigger.perform();
            }
        }
        if (pressedState != null) {
            pressedState.deactivate(true);
        }
        if (normalState != null) {
            normalState.activate();
        }
    }

    // The state is a visibility value, so "true" shows the element
    @Override
    public void applyVisibility(String state) {
        // Other strings leave hidden unchanged, and a null state throws NullPointerException.
        if (state.equals("true")) {
            hidden = false;
        } else if (state.equals("false")) {
            hidden = true;
        } else if (state.equals("toggle")) {
            hidden = !hidden;
        }
    }

    @Override
    public void applyClickable(String state) {
        // Clickability shares the hidden flag, so "false" also hides the element.
        applyVisibility(state);
    }

    @Override
    public void onDoubleClick() {
        // Double clicks run "double" triggers only and leave both scenes as they are.
        for (Trigger trigger : triggers) {
            String trigName = trigger.action;
            if (trigName != null && trigName.equals("double")) {
                trigger.perform();
            }
        }
    }

    @Override
    public String getName() {
        return elementName;
    }

    public void setOwner(GroupElement owner) {
        this.owner = owner;
    }

    public boolean parse(XmlPullParser pc, String endTag) {
        try {
            int type;
            elementName = pc.getAttributeValue(null, "name");

            posX = new AnimatedValue(engine, null, pc.getAttributeValue(null, "x"), 0, this, true);
            posY = new AnimatedValue(engine, null, pc.getAttributeValue(null, "y"), 0, this, true);

            width = new AnimatedValue(engine, null, pc.getAttributeValue(null, "w"), 0, this, true);
            height = new AnimatedValue(engine, null, pc.getAttributeValue(null, "h"), 0, this, true);

            // Given the name "visibility", which onValueChanged compares against to tell it from
            // the position and size values.
            visibility = new AnimatedValue(engine, "visibility", pc.getAttributeValue(null, "visibility"), 1f, this, false);

            // The initial bounds, with the owner's offset as on later property changes.
            updateBounds();

            while ((type = pc.next()) != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        parseChild(pc);
                        break;
                    case XmlPullParser.END_TAG:
                        // Only the closing tag named by endTag finishes parsing, and the initial
                        // scene state and owner registration happen here once.
                        if (pc.getName().equals(endTag)) {
                            if (normalState != null) {
                                normalState.activate();
                            }
                            if (pressedState != null) {
                                pressedState.deactivate(true);
                            }
                            if (owner != null) {
                                owner.addButton(this);
                            }
                            return true;
                        }
                        break;
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached when the document ends early or any Throwable is caught; the element is then not
        // registered with its owner.
        return false;
    }
}
