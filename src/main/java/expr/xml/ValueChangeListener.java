/*
 * Receives a variable's name and its new string value.
 */
package expr.xml;

public interface ValueChangeListener {
    public abstract void onValueChanged(String variable, String str);
}
