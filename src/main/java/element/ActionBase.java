/*
 * Holds one parsed action that sets a property of a named element when its condition passes.
 * parseTarget reads the target, value, condition and delay attributes and must run before apply,
 * which uses the condition objects it builds. apply then runs applyTask at once or after a delay.
 * parseAttributes reads the optional extend, report, scene and scenetype attributes.
 */
package element;

import expression.AnimatedValue;
import expression.Expression;

import component.NamedElement;

import engine.Engine;

import app.svg.view.AnimatedElement;

import android.os.Handler;

import org.xmlpull.v1.XmlPullParser;

public class ActionBase {
    public Engine engine;
    public AnimatedValue delayCondition;
    public AnimatedValue condition;
    public String targetId;
    public String targetProperty;
    public int delay;
    /**
     * Stays -1 unless a scenetype attribute parses as an integer.
     */
    public int sceneType=-1;
    public Expression extend;
    public String value;
    public String report;
    public String scene;

    public Runnable applyTask = new Runnable() {
        @Override
        public void run() {
            // Looked up when the task runs, so an id with no element at that moment does nothing.
            NamedElement target = engine.elements.get(targetId);
            if (target != null) {
                if (targetProperty.equals("visibility")) {
                    target.applyVisibility(value);
                } else if (targetProperty.equals("animation")) {
                    target.onCommand(value);
                } else if (targetProperty.equals("clickable")) {
                    target.applyClickable(value);
                } else {
                    try {
                        // Other properties need a numeric value and an AnimatedElement target; a
                        // null or non-numeric value or another target type ends in a printed
                        // exception.
                        float value2 = Float.parseFloat(value);
                        ((AnimatedElement) target).onProperty(targetProperty, value2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public ActionBase(Engine engine) {
        this.engine = engine;
    }

    public void apply() {
        // The conditions are re-evaluated on every apply, and any nonzero result passes.
        condition.evaluate(null, null);
        delayCondition.evaluate(null, null);
        if (condition.getValue() != 0) {
            // The delay is used only when delayCondition is exactly 1 and delay is nonzero;
            // Handler() binds to the calling thread's Looper, so the delayed task runs on that
            // thread.
            if (delayCondition.getValue() == 1 && delay != 0) {
                new Handler().postDelayed(applyTask, delay);
            } else
                applyTask.run();
        }
    }

    public boolean parseTarget(XmlPullParser pc, String endTag) {
        try {
            // The target has the form "<element id>.<property>"
            String target = pc.getAttributeValue(null, "target");
            // Example: "clock.visibility" gives id "clock" and property "visibility"; the first
            // dot splits, so "a.b.c" gives "a" and "b.c". Without a dot, or without the attribute,
            // an exception is printed and false returned.
            int split = target.indexOf('.');
            targetId = target.substring(0, split);
            targetProperty = target.substring(split+1);

            value = pc.getAttributeValue(null, "value");

            condition = new AnimatedValue(engine, null, pc.getAttributeValue(null, "condition"), 1, null, false);
            String delayString = pc.getAttributeValue(null, "delay");
            if (delayString != null) {
                delay = Integer.parseInt(delayString);
            }

            delayCondition = new AnimatedValue(engine, null, pc.getAttributeValue(null, "delayCondition"), 1, null, false);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void parseAttributes(XmlPullParser pc) {
        try {
            String extend = pc.getAttributeValue(null, "extend");
            if (extend != null)
                this.extend = new Expression(engine, extend, null);

            report = pc.getAttributeValue(null, "report");

            scene = pc.getAttributeValue(null, "scene");

            // Last, so a scenetype that is not an integer leaves the other attributes read.
            String sceneType = pc.getAttributeValue(null, "scenetype");
            if (sceneType != null)
                this.sceneType = Integer.parseInt(sceneType);
        } catch (Throwable t) {

        }
    }
}
