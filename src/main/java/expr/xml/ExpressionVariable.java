/*
 * Holds one named variable's string value and reports each change to its listeners. parseVariable
 * reads the type, threshold and expression attributes of a Var element, then walks its children to
 * collect VariableAnimation bindings and Triggers up to the Var end tag. A number variable is
 * driven by an AnimatedValue whose float updates arrive in onValueChanged. Other types take string
 * updates from an Expression through onExpressionChanged. Both paths end in setValue, which also
 * fires the triggers when the numeric change reaches the threshold in the chosen direction.
 */
package expr.xml;

import animation.BaseAnimation;
import animation.VariableAnimation;
import element.Trigger;

import expression.AnimatedValue;
import expression.Expression;
import engine.Engine;

import android.text.TextUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ExpressionVariable implements AnimatedValue.ValueListener, Expression.ExpressionListener {
    /**
     * Null until a threshold attribute or a Trigger child creates it; while it is null, setValue
     * fires nothing.
     */
    public ArrayList<Trigger> triggers;
    public String value;
    public String type;
    /**
     * Defaults to 0, and then any numeric change counts as reaching it.
     */
    public float threshold;
    /**
     * Compared against 1, 2 and 0; any other value never fires the triggers.
     */
    public float thresholdType = 0.0f;
    public Engine engine;
    public String name;
    public ArrayList<ValueChangeListener> listeners;
    public ArrayList<BaseAnimation> bindings;

    public ExpressionVariable(Engine context, String str) {
        engine = context;
        name = str;
        listeners = new ArrayList<>();
        bindings = new ArrayList<BaseAnimation>();
    }

    @Override
    public void onValueChanged(String variable, float f) {
        // The float becomes its string form, so 3.0f is stored as "3.0".
        setValue("" + f);
    }

    public String getName() {
        return name;
    }

    public void addListener(ValueChangeListener valueChangeListener) {
        if (!listeners.contains(valueChangeListener)) {
            listeners.add(valueChangeListener);
        }
    }

    public void setValue(String newValue) {
        String oldValue = this.value;
        // A null old value always counts as a change, and an equal string returns at once, so
        // listeners and triggers only see new values.
        if (oldValue == null || !oldValue.equals(newValue)) {
            this.value = newValue;
            // The size is read on every pass, so a listener added during a callback is also called
            // for this change.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onValueChanged(name, newValue);
            }
            try {
                // Both values must be non-empty, so the first assignment never fires triggers. A
                // non-numeric value throws and is caught below. For example, with threshold 5,
                // going from "10" to "13" is a change of 3 and fires nothing.
                if (triggers != null && !TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(newValue) && Math.abs(Float.parseFloat(oldValue) - Float.parseFloat(newValue)) >= threshold) {
                    float newNumber = Float.parseFloat(newValue);
                    float oldNumber = Float.parseFloat(oldValue);
                    // threshold type 1: fire on increase, 2: fire on decrease, 0: fire on any change
                    if ((thresholdType == 1.0f && newNumber - oldNumber >= threshold) || (thresholdType == 2.0f && oldNumber - newNumber >= threshold) || thresholdType == 0.0f) {
                        for (Trigger trigger : triggers) {
                            trigger.fire();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getValue() {
        return value;
    }

    public boolean parseVariable(XmlPullParser xmlPullParser) {
        type = xmlPullParser.getAttributeValue(null, "type");
        String attributeValue2 = xmlPullParser.getAttributeValue(null, "threshold");
        if (attributeValue2 != null) {
            // If the threshold fails to parse, triggers stays null. If only thresholdtype fails,
            // the threshold is kept and the type stays 0.
            try {
                threshold = Float.parseFloat(attributeValue2);
                triggers = new ArrayList<Trigger>();
                attributeValue2 = xmlPullParser.getAttributeValue(null, "thresholdtype");
                if (attributeValue2 != null) {
                    thresholdType = Float.parseFloat(attributeValue2);
                }
            } catch (Throwable e) {
            }
        }
        attributeValue2 = xmlPullParser.getAttributeValue(null, "expression");
        if (attributeValue2 != null) {
            if (isNumber()) {
                AnimatedValue animatedValue = new AnimatedValue(engine, name, attributeValue2, 0.0f, null, false);
                // The variable only listens when engine.isVariableUsed is true for its name and
                // expression; otherwise the AnimatedValue's updates never reach setValue.
                if (name != null && engine.isVariableUsed(name, animatedValue.expression)) {
                    animatedValue.addListener(this);
                }
            } else {
                // The Expression is not stored here; it reports back through onExpressionChanged
                // because this object is its listener.
                new Expression(engine, attributeValue2, this);
            }
        }
        try {
            int next = xmlPullParser.next();
            while (next != XmlPullParser.END_DOCUMENT) {
                if (next == XmlPullParser.START_TAG) {
                    parseChild(xmlPullParser);
                } else if (next == XmlPullParser.END_TAG && xmlPullParser.getName()
                                                                                      .equals("Var")) {
                    return true;
                }
                next = xmlPullParser.next();
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void parseChild(XmlPullParser xmlPullParser) {
        if (xmlPullParser.getName()
                                           .equals("VariableAnimation")) {
            VariableAnimation variableAnimation = new VariableAnimation(engine, this);
            // An animation is kept only if it parses; then it goes both into the engine's
            // animation list and into bindings.
            if (!variableAnimation.parse(xmlPullParser)) {
                return;
            }
            engine.animations.add(variableAnimation);
            bindings.add(variableAnimation);
        } else if (xmlPullParser.getName()
                                           .equals("Trigger")) {
            Trigger trigger = new Trigger(engine);
            if (trigger.parse(xmlPullParser, "Trigger")) {
                // triggers can still be null here when the Var had no threshold attribute.
                if (triggers == null) {
                    triggers = new ArrayList<Trigger>();
                }
                triggers.add(trigger);
            }
        }
    }

    public boolean isNumber() {
        // A missing type counts as a number, so numeric handling is the default.
        return type == null || type.equals("number");
    }

    @Override
    public void onExpressionChanged(String str) {
        setValue(str);
    }
}
