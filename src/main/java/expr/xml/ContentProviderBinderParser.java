/*
 * Reads one binder element from an XmlPullParser: the uri, where and order attributes of the
 * current tag, then each Variable child's name and column, up to the given end tag. Only at that
 * end tag does it run one content-resolver query and copy the first row's columns into engine
 * variables through setAsync. parseBinder must therefore be called while the parser is on the
 * binder's start tag.
 */
package expr.xml;

import android.database.Cursor;
import android.net.Uri;

import engine.Engine;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Queries a content provider once (attributes uri, where, order) and sets each Variable child
 * (name, column) to its column in the first row.
 */
public class ContentProviderBinderParser {
    public Engine engine;

    public ContentProviderBinderParser(Engine engine) {
        this.engine = engine;
    }

    /** Returns true at the end tag; a failed query leaves the variables unset. */
    public boolean parseBinder(XmlPullParser parser, String endTag) {
        String uri = parser.getAttributeValue(null, "uri");
        String where = parser.getAttributeValue(null, "where");
        String order = parser.getAttributeValue(null, "order");
        ArrayList<String[]> bindings = new ArrayList<>();
        try {
            int type;
            // Reaching END_DOCUMENT before endTag returns false without querying.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && parser.getName().equals("Variable")) {
                    bindings.add(new String[] {parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "column")});
                } else if (type == XmlPullParser.END_TAG && parser.getName().equals(endTag)) {
                    query(uri, where, order, bindings);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void query(String uri, String where, String order, ArrayList<String[]> bindings) {
        // The projection is null, so all columns come back, and try-with-resources closes the
        // cursor. An unknown column name throws from getColumnIndexOrThrow and is caught below,
        // which leaves that binding and every later one unset.
        try (Cursor c = engine.context.getContentResolver().query(Uri.parse(uri), null, where, null, order)) {
            if (c != null && c.moveToFirst())
                for (String[] b : bindings)
                    engine.variables.setAsync(b[0], c.getString(c.getColumnIndexOrThrow(b[1])));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
