/*
 * Receives float values keyed by id, a reset, and selection or deselection of ids.
 */
package listeners;

public interface ValueListener {
    public void setValue(String id, float value);
    public void reset();
    public void select(String id);
    public void deselect(String id);
}
