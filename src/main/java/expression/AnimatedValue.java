/*
 * Evaluates a numeric expression into the float held in value and keeps it current. The
 * constructor registers this object with engine.variables for every name variableNames finds, and
 * each change notice re-runs compute through the nested Reader. Listeners are told only when the
 * recomputed value differs from the old one, or when setValue forces a value. Reader parses and
 * evaluates in one pass, with one method per precedence level from || down to unary, so no tree is
 * built and each compute reads the variables afresh.
 */
package expression;

import engine.Engine;
import expr.xml.ValueChangeListener;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A numeric attribute given as an expression over engine variables, e.g. "#w/2+10" or
 * "#slider.state==2". It follows the variables it names and tells its listeners each new value.
 * Syntax: numbers, #name (a variable's number), @name (a variable's text read as a number),
 * parentheses, unary - and !, * / %, + -, comparisons (== != < > <= >=), && and ||. A missing or
 * unreadable expression gives the default value. Scaled values are multiplied by engine.scale.
 */
public class AnimatedValue implements ValueChangeListener {

    public interface ValueListener {
        void onValueChanged(String name, float value);
    }

    public Engine engine;
    public String name;
    public String expression;
    public float defaultValue;
    public boolean scaled;
    public float value;
    public CopyOnWriteArrayList<ValueListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The listener, when given, is told the first value at once.
     */
    public AnimatedValue(Engine engine, String name, String expr, float defaultValue,
            ValueListener listener, boolean scaled) {
        this.engine = engine;
        this.name = name;
        this.expression = expr;
        this.defaultValue = defaultValue;
        this.scaled = scaled;
        for (String var : variableNames(expr))
            engine.variables.addListener(var, this);
        value = compute();
        if (listener != null)
            addListener(listener);
    }

    public float getValue() {
        return value;
    }

    public float evaluate() {
        return value = compute();
    }

    public float evaluate(String variable, String newValue) {
        return evaluate();
    }

    /** Sets the value until a variable it follows changes, and tells the listeners. */
    public void setValue(float v) {
        value = v;
        for (ValueListener l : listeners)
            l.onValueChanged(name, v);
    }

    /** Adds the listener and tells it the current value at once. */
    public void addListener(ValueListener l) {
        // addIfAbsent keeps one entry per listener, but the current value is sent even when the
        // listener was already present.
        listeners.addIfAbsent(l);
        l.onValueChanged(name, value);
    }

    /** Adds the listener; it hears only of later changes. */
    public void setListener(ValueListener l) {
        listeners.addIfAbsent(l);
    }

    @Override
    public void onValueChanged(String variable, String str) {
        // Floats are compared with !=, so a change notice that leaves the result the same tells no
        // listener; setValue(value) resends the value evaluate just stored.
        float old = value;
        if (old != evaluate())
            setValue(value);
    }

    public final float compute() {
        // Any parse or lookup failure, including a literal with no digits, surfaces as a
        // RuntimeException and yields defaultValue, which is never scaled.
        if (expression == null || expression.trim().isEmpty())
            return defaultValue;
        try {
            float v = (float) new Reader(engine, expression).read();
            // Example: "#w/2+10" with w = "720" reads 370, and with engine.scale 2 a scaled value
            // becomes 740.
            return scaled ? v * engine.scale : v;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** The names after each '#' or '@' in the expression, outside 'quoted' text. */
    public static ArrayList<String> variableNames(String expr) {
        ArrayList<String> names = new ArrayList<>();
        boolean quoted = false;
        for (int i = 0; expr != null && i < expr.length(); i++) {
            char c = expr.charAt(i);
            // Each apostrophe flips the quoted state, so names inside 'text' are not followed; a
            // '#' with no name character after it adds nothing.
            if (c == '\'')
                quoted = !quoted;
            else if ((c == '#' || c == '@') && !quoted) {
                int end = nameEnd(expr, i + 1);
                if (end > i + 1)
                    names.add(expr.substring(i + 1, end));
                // Set to end - 1 so the loop's i++ resumes right after the name;
                // "#slider.state==2" yields "slider.state", since dots belong to names.
                i = end - 1;
            }
        }
        return names;
    }

    static int nameEnd(String s, int i) {
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '.'))
            i++;
        return i;
    }

    static float number(String s) {
        try {
            // Missing or non-numeric variable text counts as 0 rather than failing the expression.
            return s == null ? 0 : Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A recursive-descent reader that evaluates an expression as it reads it. */
    static class Reader {
        final Engine engine;
        final String s;
        int pos;

        Reader(Engine engine, String s) {
            this.engine = engine;
            this.s = s;
        }

        /**
         * Text left after the top level, such as "2 3", throws, so the whole expression falls back
         * to the default.
         */
        double read() {
            double v = or();
            skip();
            if (pos < s.length())
                throw new IllegalArgumentException("unexpected " + s.substring(pos));
            return v;
        }

        void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
                pos++;
        }

        boolean eat(String op) {
            skip();
            if (s.startsWith(op, pos)) {
                pos += op.length();
                return true;
            }
            return false;
        }

        double or() {
            double v = and();
            // Both operands are always read, since the reader must move past them; the result is 1
            // or 0.
            while (eat("||")) {
                double r = and();
                v = (v != 0 || r != 0) ? 1 : 0;
            }
            return v;
        }

        double and() {
            double v = compare();
            while (eat("&&")) {
                double r = compare();
                v = (v != 0 && r != 0) ? 1 : 0;
            }
            return v;
        }

        double compare() {
            // Only one comparison is read per level, so "1<2<3" leaves "<3" unread and fails in
            // read. "<=" and ">=" are tried before "<" and ">" so the longer operator is not
            // split.
            double v = sum();
            if (eat("==")) return v == sum() ? 1 : 0;
            if (eat("!=")) return v != sum() ? 1 : 0;
            if (eat("<=")) return v <= sum() ? 1 : 0;
            if (eat(">=")) return v >= sum() ? 1 : 0;
            if (eat("<")) return v < sum() ? 1 : 0;
            if (eat(">")) return v > sum() ? 1 : 0;
            return v;
        }

        double sum() {
            double v = product();
            while (true) {
                if (eat("+")) v += product();
                else if (eat("-")) v -= product();
                else return v;
            }
        }

        double product() {
            double v = unary();
            while (true) {
                if (eat("*")) v *= unary();
                else if (eat("/")) v /= unary();
                else if (eat("%")) v %= unary();
                else return v;
            }
        }

        double unary() {
            // Unary minus recurses, so "--3" is 3; "!" gives 1 only for 0.
            if (eat("-")) return -unary();
            if (eat("!")) return unary() == 0 ? 1 : 0;
            if (eat("(")) {
                double v = or();
                if (!eat(")"))
                    throw new IllegalArgumentException("missing )");
                return v;
            }
            if (eat("#") || eat("@")) {
                int start = pos;
                pos = nameEnd(s, pos);
                return number(engine.variables.lookup(s.substring(start, pos)));
            }
            int start = pos;
            // Only digits and dots form a literal, so exponents are not read; with no digits at
            // all, the empty text makes parseDouble throw.
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.'))
                pos++;
            return Double.parseDouble(s.substring(start, pos));
        }
    }
}
