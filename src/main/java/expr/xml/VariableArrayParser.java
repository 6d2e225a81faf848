/*
 * Parses a VarArray element that uses index expressions to pick from a list of item strings. Each
 * Var child names a variable, created and put into the engine if missing, and gives its index
 * expression. Each Item child adds a literal value or an expression's value. At the end tag an
 * AnimatedValue named after the variable plus ".index" is made for each Var, and each float it
 * reports sets that variable to the item at that position. vars and indexes are parallel lists, as
 * are items and expressions.
 */
package expr.xml;

import expression.AnimatedValue;
import expression.Expression;
import engine.Engine;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VariableArrayParser implements AnimatedValue.ValueListener, Expression.ExpressionListener {
    public String type;
    public Engine engine;
    public ArrayList<ExpressionVariable> vars;
    public ArrayList<String> indexes;
    public ArrayList<String> items;
    public ArrayList<Expression> expressions;
    public ArrayList<AnimatedValue> indexValues;

    public VariableArrayParser(Engine engine) {
        this.engine = engine;
        vars = new ArrayList<>();
        indexes = new ArrayList<>();
        items = new ArrayList<>();
        expressions = new ArrayList<>();
        indexValues = new ArrayList<>();
    }

    @Override
    public void onValueChanged(String variable, float f) {
        // Strips the last dot and what follows, so "score.index" gives "score" and "a.b.index"
        // gives "a.b".
        String name = variable.substring(0, variable.lastIndexOf('.'));
        for (ExpressionVariable var : vars) {
            // The float is cut to an int after the range check: with 4 items, 2.7 picks item 2,
            // while -0.5 and 4.0 are ignored. Only the first variable with a matching name is set.
            if (var.getName().equals(name) && f >= 0.0f && f < items.size()) {
                var.setValue(items.get((int) f));
                return;
            }
        }
    }

    /**
     * Reads from after the VarArray start tag. Returns true only at its end tag; end of document
     * or any error returns false.
     */
    public boolean parse(XmlPullParser xmlPullParser) {
        // The array's type is copied onto every Var it lists, replacing any earlier type, and is
        // null when the attribute is absent.
        this.type = xmlPullParser.getAttributeValue(null, "type");
        try {
            int next = xmlPullParser.next();
            while (next != XmlPullParser.END_DOCUMENT) {
                if (next == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName()
                                     .equals("Var")) {
                        String attributeValue = xmlPullParser.getAttributeValue(null, "name");
                        // An existing variable is reused, so the same name keeps one
                        // ExpressionVariable across arrays.
                        ExpressionVariable variable = this.engine.variables.getVariable(attributeValue);
                        if (variable == null) {
                            variable = new ExpressionVariable(this.engine, attributeValue);
                            this.engine.variables.put(variable);
                        }
                        variable.type = this.type;
                        this.vars.add(variable);
                        this.indexes.add(xmlPullParser.getAttributeValue(null, "index"));
                    } else if (xmlPullParser.getName()
                                            .equals("Item")) {
                        String attributeValue2 = xmlPullParser.getAttributeValue(null, "value");
                        // Only values containing "@" are evaluated. Their current value is stored
                        // now, and later changes arrive through onExpressionChanged. Literals add
                        // null to expressions so that both lists keep the same positions.
                        if (attributeValue2.contains("@")) {
                            Expression expression = new Expression(this.engine, attributeValue2, this);
                            this.items.add(expression.getValue());
                            this.expressions.add(expression);
                        } else {
                            this.items.add(attributeValue2);
                            this.expressions.add(null);
                        }
                    }
                } else if (next == XmlPullParser.END_TAG && xmlPullParser.getName()
                                                                         .equals("VarArray")) {
                    // Index values are built only at the end tag, once every item is in items.
                    for (int i = 0; i < this.vars.size(); i++) {
                        indexValues.add(new AnimatedValue(engine, vars.get(i).getName() + ".index", indexes.get(i), 0.0f, this, false));
                    }
                    return true;
                }
                next = xmlPullParser.next();
            }
            return false;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onExpressionChanged(String str) {
        // Finds the changed slot as the first expression whose current value equals str, so when
        // two expressions hold the same value only the earlier slot is updated.
        int i = 0;
        for (Expression expression : expressions) {
            if (expression != null && expression.getValue()
                                                .equals(str)) {
                // Removing and re-inserting at the same index keeps every other item in its
                // position.
                items.remove(i);
                items.add(i, str);
                break;
            }
            i++;
        }
        // Every index is applied again, so variables pointing at the updated slot pick up its new
        // string.
        for (AnimatedValue var : indexValues) {
            onValueChanged(var.name, var.getValue());
        }
    }

}
