/*
 * Collects sensor variable names from Variable children into slots chosen by their index
 * attribute. At the closing tag it passes the element's type and the names to
 * engine.listener.bindSensor.
 */
package expr.xml;

import engine.Engine;

import org.xmlpull.v1.XmlPullParser;

public class VariableListParser {

    public Engine engine;
    public String[] names;

    public VariableListParser(Engine engine) {
        this.engine = engine;
        // Four slots, so indexes 0 to 3 are accepted. Any other index, or a missing one, throws
        // and makes parseVariables return false. Slots left unfilled stay null, and a repeated
        // index keeps the later name.
        names = new String[4];
    }

    /**
     * Returns true at the end tag named str; end of document or an exception returns false
     * without calling bindSensor.
     */
    public boolean parseVariables(XmlPullParser xmlPullParser, String str) {
        // The type is read before the first next() call, so the parser must still be on the
        // element's start tag.
        String type = xmlPullParser.getAttributeValue(null, "type");
        try {
            int next = xmlPullParser.next();
            while (next != XmlPullParser.END_DOCUMENT) {
                if (next == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName()
                                     .equals("Variable")) {
                        names[Integer.parseInt(xmlPullParser.getAttributeValue(null, "index"))] = xmlPullParser.getAttributeValue(null, "name");
                    }
                } else if (next == XmlPullParser.END_TAG && xmlPullParser.getName()
                                                                         .equals(str)) {
                    engine.listener.bindSensor(type, names);
                    return true;
                }
                next = xmlPullParser.next();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
