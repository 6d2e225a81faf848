package bitmap.cache;

/**
 * Called with a variable name and time; the boolean flags whether the value was updated.
 */
public interface ChangeListener {

    void onVariableChanged(String name, float time, boolean z);

}
