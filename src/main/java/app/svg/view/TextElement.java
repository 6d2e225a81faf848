/*
 * Draws one line of text and sizes itself to it. inflate reads the common attributes, color and
 * size. It then either binds a textExp Expression, whose changes arrive through
 * onExpressionChanged, or sets the fixed text, and finally parses child animations.
 */
package app.svg.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import engine.Engine;
import expression.Expression;

import org.xmlpull.v1.XmlPullParser;

/**
 * A line of text: "text" as given, or "textExp", an Expression that follows its variables; in
 * "color" at "size" (design pixels). It takes the size of its text.
 */
public class TextElement extends AnimatedElement implements Expression.ExpressionListener {
    public String text = "";
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextElement(Engine engine) {
        super(engine);
    }

    public boolean inflate(XmlPullParser parser, String endTag) {
        try {
            parseCommonAttributes(parser);
            String color = parser.getAttributeValue(null, "color");
            // Color.parseColor throws on an unknown color string, and the catch turns that into
            // inflate returning false.
            paint.setColor(color == null ? Color.BLACK : Color.parseColor(color));
            String size = parser.getAttributeValue(null, "size");
            // The default of 16 design pixels becomes 32 px at scale 2.
            paint.setTextSize((size == null ? 16 : Float.parseFloat(size)) * engine.scale);
            String exp = parser.getAttributeValue(null, "textExp");
            if (exp != null)
                new Expression(engine, exp, this);
            else
                setText(parser.getAttributeValue(null, "text"));
            return parseChildren(parser, endTag);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        // Width is the measured text width and height is the font spacing, so the view resizes
        // with each new text. A null text becomes empty and 0 wide.
        setSize(paint.measureText(this.text), paint.getFontSpacing());
    }

    public String getText() {
        return text;
    }

    @Override
    public void onExpressionChanged(String s) {
        setText(s);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The baseline sits at -ascent, which puts the top of the text at y 0, inside the (0, 0,
        // w, h) box.
        canvas.drawText(text, 0, -paint.ascent(), paint);
    }
}
