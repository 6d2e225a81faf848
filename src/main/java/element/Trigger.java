/*
 * parse reads the action name and then collects Command and IntentCommand children as actions
 * until the closing tag. perform walks those actions in parse order. A conditional action is
 * applied first, and then its report and scene tags go to the engine listener when the condition
 * allows. fire is only another entry point to perform.
 */
package element;

import engine.Engine;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * The commands of one Trigger tag, performed together. Its "action" attribute names the event
 * that fires it (a Button's up, down, click or double; an engine event). Children: Command
 * (target="name.property", value, condition, delay, delayCondition) and IntentCommand (name or
 * selectIntent, action, uri, type, category, package, class). Either may carry report or scene:
 * a tag that goes to the engine listener's setTag with scenetype as its type and the text of the
 * extend expression as its value, whenever its condition holds.
 */
public class Trigger {
    public Engine engine;
    public String action;
    /**
     * Kept in parse order, and perform runs the actions in that same order.
     */
    public ArrayList<ActionBase> actions = new ArrayList<>();

    public Trigger(Engine engine) {
        this.engine = engine;
    }

    /** Returns true at the end tag named endTag; a command without a target needs a tag to report. */
    public boolean parse(XmlPullParser parser, String endTag) {
        // Read before the loop advances, while the parser still stands on the Trigger start tag.
        action = parser.getAttributeValue(null, "action");
        try {
            int type;
            // Walks every later event, passing over text and unrelated tags; only an end tag named
            // endTag stops it early.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // Unknown child tags give null and are skipped together with their attributes.
                    ActionBase a = tag.equals("Command") ? new ActionBase(engine)
                            : tag.equals("IntentCommand") ? new IntentAction(engine) : null;
                    if (a != null) {
                        a.parseAttributes(parser);
                        // Kept only if it has a target or a tag to report, so a bare Command
                        // without either is dropped.
                        if (a.parseTarget(parser, tag) || a.report != null || a.scene != null)
                            actions.add(a);
                    }
                } else if (type == XmlPullParser.END_TAG && parser.getName().equals(endTag)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // A parse exception is printed and returns false, the same result as reaching the
            // document end without endTag.
            e.printStackTrace();
        }
        return false;
    }

    public void perform() {
        for (ActionBase a : actions) {
            // apply is called only for conditional actions, and always before their condition is
            // read.
            if (a.condition != null)
                a.apply();
            // Any nonzero condition value counts as true; 0 suppresses both tags. Without a
            // condition, both tags are always sent.
            if (a.condition == null || a.condition.getValue() != 0) {
                // A null extend sends a null value.
                String value = a.extend == null ? null : a.extend.getValue();
                // report and scene both go to setTag with the same type and value, report first.
                if (a.report != null)
                    engine.listener.setTag(a.report, a.sceneType, value);
                if (a.scene != null)
                    engine.listener.setTag(a.scene, a.sceneType, value);
            }
        }
    }

    public void fire() {
        perform();
    }
}
