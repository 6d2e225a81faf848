/*
 * Collects the Trigger children of an XML block and performs those whose action matches an event
 * type. parse must run first to fill the list; fire then walks it in parse order.
 */
package element;

import engine.Engine;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TriggerSet {
    public ArrayList<Trigger> triggers;
    public Engine engine;

    public TriggerSet(Engine engine) {
        this.engine = engine;
        triggers = new ArrayList<>();
    }

    public void fire(String type) {
        for (Trigger trigger : triggers) {
            String trigName = trigger.action;
            // A trigger with a null action never matches, and every matching trigger runs, not
            // just the first.
            if (trigName != null && trigName.equals(type)) {
                trigger.perform();
            }
        }
    }

    public boolean parse(XmlPullParser pc, String endTag) {
        try {
            int type;
            while ((type = pc.next()) != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (pc.getName().equals("Trigger")) {
                            Trigger trigger = new Trigger(engine);
                            // Passing "Trigger" as the end tag lets the nested parse stop at this
                            // trigger's close; a trigger that fails to parse is left out.
                            if (trigger.parse(pc, "Trigger")) {
                                triggers.add(trigger);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (pc.getName().equals(endTag)) {
                            return true;
                        }
                        break;
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
}
