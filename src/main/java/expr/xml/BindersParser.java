package expr.xml;

import engine.Engine;

import org.xmlpull.v1.XmlPullParser;

/**
 * Walks a binders block, handing each known child to its own parser. Other tags are skipped.
 */
public class BindersParser {

    public Engine engine;

    public BindersParser(Engine engine) {
        this.engine = engine;
    }

    /**
     * Returns true at the end tag named str; end of document or an exception returns false.
     * Child parser results are ignored, so a failed child does not stop the walk.
     */
    public boolean parseBinders(XmlPullParser xmlPullParser, String str) {
        try {
            int next = xmlPullParser.next();
            while (next != XmlPullParser.END_DOCUMENT) {
                if (next == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName()
                                     .equals("ContentProviderBinder")) {
                        new ContentProviderBinderParser(engine).parseBinder(xmlPullParser, "ContentProviderBinder");
                    } else if (xmlPullParser.getName()
                                            .equals("SensorBinder")) {
                        // The child parser consumes input up to its own SensorBinder end tag.
                        new VariableListParser(engine).parseVariables(xmlPullParser, "SensorBinder");
                    }
                } else if (next == XmlPullParser.END_TAG && xmlPullParser.getName()
                                                                         .equals(str)) {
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
