/*
 * Maps variable names to ExpressionVariable objects, with all access locked on the map. lookup,
 * addListener and setAsync create a missing variable on demand, so listeners and values meet on
 * the same object whichever comes first. screen_width and screen_height are answered from the
 * engine when it reports a nonzero size. setAsync runs the write on the engine's worker thread.
 */
package expr.xml;

import engine.Engine;

import java.util.HashMap;

public class VariableMap {
    public HashMap<String, ExpressionVariable> variables = new HashMap<String, ExpressionVariable> ();
    public Engine engine;

    public VariableMap(Engine engine) {
        this.engine = engine;
    }

    public synchronized String lookup(String varName) {
        // Example: an engine screen height of 1920 returns "1920". A height of 0 falls through to
        // a stored variable of that name.
        if ("screen_height".equals(varName) && engine.getScreenHeight() != 0)
            return "" + engine.getScreenHeight();
        if ("screen_width".equals(varName) && engine.getScreenWidth() != 0)
            return "" + engine.getScreenWidth();

        ExpressionVariable ev = variables.get(varName);
        if (ev == null) {
            ev = new ExpressionVariable(engine, varName);
            put(ev);
        }
        return ev.getValue();
    }

    public synchronized void clear() {
        variables.clear();
    }

    public synchronized void put(ExpressionVariable varName) {
        // The first variable put under a name is kept, and later ones with the same name are
        // ignored.
        if (variables.get(varName.getName()) == null)
            variables.put(varName.getName(), varName);
    }

    synchronized public void setAsync(final String varName, final String value) {
        // The posted task runs after this method returns, so it takes the map's lock again for its
        // lookup and creation.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ExpressionVariable ev;
                synchronized (VariableMap.this) {
                    ev = variables.get(varName);
                    if (ev == null) {
                        ev = new ExpressionVariable(engine, varName);
                        put(ev);
                    }
                }
                // setValue runs outside the map's lock.
                ev.setValue(value);
            }
        };
        // values are only changed on the engine's worker thread
        if (engine != null && Thread.currentThread() != engine.workerThread)
            engine.workerHandler.post(task);
        else
            task.run();
    }

    public synchronized void addListener(String varName, ValueChangeListener listener) {
        ExpressionVariable ev = variables.get(varName);
        if (ev == null) {
            ev = new ExpressionVariable(engine, varName);
            put(ev);
        }
        ev.addListener(listener);
    }

    /**
     * Unlike lookup, getVariable creates nothing and returns null for an unknown name.
     */
    public synchronized ExpressionVariable getVariable(String varName) {
        return variables.get(varName);
    }
}
