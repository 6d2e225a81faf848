/*
 * Builds a string by splitting expression at every '+' outside quotes and parentheses and turning
 * each part into text through part, which tries quoted text, then a bare @name, then
 * AnimatedValue.Reader. Like AnimatedValue, it registers for every name variableNames finds and
 * recomputes on each change, telling the listener only when the text differs.
 */
package expression;

import engine.Engine;
import expr.xml.ValueChangeListener;

/**
 * A text expression: parts joined by '+', each a 'quoted' text, @name (a variable's text) or a
 * number expression as in AnimatedValue (written without a trailing ".0" when whole), e.g.
 * "'digit_'+#n+'.png'". It follows the variables it names and tells its listener each new text.
 */
public class Expression implements ValueChangeListener {

    public interface ExpressionListener {
        void onExpressionChanged(String value);
    }

    public Engine engine;
    public String expression;
    public String value;
    public ExpressionListener listener;

    /** The listener, when given, is told the first text at once. */
    public Expression(Engine engine, String expr, ExpressionListener listener) {
        this.engine = engine;
        this.expression = expr;
        this.listener = listener;
        for (String var : AnimatedValue.variableNames(expr))
            engine.variables.addListener(var, this);
        value = compute();
        if (listener != null)
            listener.onExpressionChanged(value);
    }

    /** The current text. */
    public String getValue() {
        return value;
    }

    @Override
    public void onValueChanged(String variable, String str) {
        String text = compute();
        if (!text.equals(value)) {
            value = text;
            if (listener != null)
                listener.onExpressionChanged(text);
        }
    }

    public final String compute() {
        StringBuilder out = new StringBuilder();
        int depth = 0, start = 0;
        boolean quoted = false;
        // The loop runs one step past the end and treats that position as '+', which flushes the
        // last part. Example: "'digit_'+#n+'.png'" with n = "3" gives "digit_3.png". "#a+#b" with
        // a = 2 and b = 3 gives "23", while "(#a+#b)" stays one part and gives "5".
        for (int i = 0; i <= expression.length(); i++) {
            char c = i < expression.length() ? expression.charAt(i) : '+';
            if (c == '\'') quoted = !quoted;
            else if (!quoted && c == '(') depth++;
            else if (!quoted && c == ')') depth--;
            else if (!quoted && depth == 0 && c == '+') {
                out.append(part(expression.substring(start, i).trim()));
                start = i + 1;
            }
        }
        return out.toString();
    }

    final String part(String p) {
        if (p.length() > 1 && p.startsWith("'") && p.endsWith("'"))
            return p.substring(1, p.length() - 1);
        if (p.startsWith("@") && AnimatedValue.nameEnd(p, 1) == p.length()) {
            String v = engine.variables.lookup(p.substring(1));
            return v == null ? "" : v;
        }
        try {
            double v = new AnimatedValue.Reader(engine, p).read();
            // A whole result such as 4.0 prints as "4"; 2.5 prints as "2.5".
            return v == (long) v ? Long.toString((long) v) : Float.toString((float) v);
        } catch (RuntimeException e) {
            // A part that is not a readable number is copied as written.
            return p;
        }
    }
}
