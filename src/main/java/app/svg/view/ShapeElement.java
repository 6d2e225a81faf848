/*
 * A plain View with no behaviour of its own, built from a context only.
 */
package app.svg.view;

import android.content.Context;
import android.view.View;

/**
 * A drawn shape whose rect a Frame's "jump" test can use.
 */
public class ShapeElement extends View {
    public ShapeElement(Context context) {
        super(context);
    }
}
