/*
 * Draws an integer as a row of digit images, one bitmap source per digit 0 to 9, loaded from names
 * built from src. The animated number value has this view as listener. Whenever "number" changes,
 * setNumericAttr resizes the view to the summed width and tallest height of the digits, and draw
 * lays the digit bitmaps out left to right.
 */
package app.svg.view;

import expression.AnimatedValue;
import engine.Engine;
import listeners.BitmapSource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

import org.xmlpull.v1.XmlPullParser;

public class NumberView extends AnimatedElement {
    public AnimatedValue number;
    public String src;
    public String srcSuffix;
    public Paint paint;
    public BitmapSource[] digits;

    public NumberView(Engine e) {
        super(e);
        this.paint = null;
        // The index is the digit value; slots after the first failed load stay null, and a number
        // using such a digit ends updateSize or draw in its catch.
        this.digits = new BitmapSource[10];
    }

    @Override
    public void setNumericAttr(String name, float value) {
        if (name.equals("number")) {
            updateSize();
        } else {
            super.setNumericAttr(name, value);
        }
    }

    public boolean inflate(XmlPullParser parser, String endTag) {
        parseCommonAttributes(parser);
        try {
            String srcAttr = parser.getAttributeValue(null, "src");
            // A src without a '.' throws, the catch leaves number unset, and children are
            // still parsed.
            int pos = srcAttr.lastIndexOf('.');
            // For src "digit.png" this gives src "digit" and srcSuffix ".png", so the digits load
            // from "digit_0.png" to "digit_9.png".
            this.src = srcAttr.substring(0, pos);
            this.srcSuffix = srcAttr.substring(pos);
            this.number = new AnimatedValue(this.engine, "number", parser.getAttributeValue(null, "number"), 0.0f, null, false);
            int i = 0;
            // Digit images are named "<src>_<digit><ext>"; loading stops at the first failure.
            while (i < 10) {
                try {
                    this.digits[i] = this.engine.createSource(this.src + "_" + i + this.srcSuffix, this, 3);
                    i++;
                } catch (Exception e) {
                    break;
                }
            }
            this.number.addListener(this);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return parseChildren(parser, endTag);
    }

    public final void updateSize() {
        try {
            // The value is truncated to int: 42.9 gives "42", whose width is the widths of digits
            // 4 and 2 added and whose height is the larger of the two. A negative value puts '-'
            // in the string, its index is negative, and the caught exception leaves the size
            // unchanged.
            String s = "" + ((int) this.number.getValue());
            int width = 0;
            int height = 0;
            for (int i = 0; i < s.length(); i++) {
                BitmapSource drawable = this.digits[s.charAt(i) - '0'];
                width += drawable.getWidth();
                if (height < drawable.getHeight()) {
                    height = drawable.getHeight();
                }
            }
            setSize(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            int offset = 0;
            String s = "" + ((int) this.number.getValue());
            for (int i = 0; i < s.length(); i++) {
                Bitmap bm = this.digits[s.charAt(i) - '0'].getBitmap();
                if (bm != null) {
                    // A digit whose bitmap is not loaded yet is skipped without advancing offset,
                    // so the digits after it shift left.
                    canvas.drawBitmap(bm, offset, 0.0f, this.paint);
                    offset += bm.getWidth();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSetAlpha(int value) {
        // Same alpha handling as BrushImageView: left to the framework on KitKat and older,
        // otherwise clamped to 0..255 and set on a lazily created paint that draw uses.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return false;
        }
        if (this.paint == null) {
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
        }
        if (value < 0) {
            value = 0;
        }
        if (value > 255) {
            value = 255;
        }
        this.paint.setAlpha(value);
        return true;
    }
}
