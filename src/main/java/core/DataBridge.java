/*
 * Wraps one Engine for a host. The constructor builds the engine, and createView loads a folder,
 * starts the engine and returns its touch view. Later calls read and write the engine's variables,
 * images and texts, and pause, resume and release pass straight through. The load result always
 * reaches the input listener through a post to the main handler, never from inside createView.
 */
package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import app.svg.view.BrushImageView;
import app.svg.view.TextElement;
import engine.Engine;
import listeners.BitmapSource;
import listeners.EngineListener;
import listeners.InputListener;

/**
 * The scene engine's facade for its host: loads a scene folder into a view and reads and writes
 * its variables, images and texts. Variables change on the main thread: a value set there can be
 * read back at once, one set on another thread once the main looper has run.
 */
public class DataBridge {
    /**
     * Created once per bridge; every other method delegates to it.
     */
    public final Engine engine;
    public InputListener input;
    /**
     * scene and muted are plain fields the host sets and reads; the engine never sees them.
     */
    public int scene;
    public boolean muted;

    public DataBridge(Context ctx, EngineListener l) {
        engine = new Engine(ctx, l);
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    /**
     * Loads the scene file of dir (ending in '/') and returns the root view. On the main thread
     * the listener then hears onLoaded, or onLoadFailed(error message) when the load failed.
     */
    public View createView(String dir, InputListener l) {
        // Stored even when the load then fails.
        input = l;
        String error = null;
        try {
            engine.load(dir);
            // start must run on the main thread; from another thread it is posted and runs after
            // this method returns.
            if (Looper.myLooper() == Looper.getMainLooper())
                engine.start();
            else
                engine.uiHandler.post(engine::start);
        } catch (Exception e) {
            // Any exception, such as a missing file or a bad tag, ends in onLoadFailed;
            // String.valueOf turns a null message into the text "null".
            error = String.valueOf(e.getMessage());
        }
        // Copies the error into an effectively final local, which the lambda needs.
        String message = error;
        // Posted even on the main thread, so the listener hears the result only after createView
        // returns, and after the posted start, because the queue keeps order.
        engine.uiHandler.post(() -> {
            if (l != null && message == null)
                l.onLoaded();
            else if (l != null)
                l.onLoadFailed(message);
        });
        // The view is returned even when the load failed.
        return engine.touchGroup;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Any positive value mutes; 0 and negatives unmute.
     */
    public void setMute(int mute) {
        setMuted(mute > 0);
    }

    public void setValue(String name, String value) {
        // A null name is dropped without an error.
        if (name != null)
            engine.variables.setAsync(name, value);
    }

    public String getValue(String name) {
        return engine.variables.lookup(name);
    }

    public View getView(String name) {
        // Finds only elements registered by name from a Scene that are also Views; anything else
        // gives null.
        return engine.findView(name);
    }

    public void setImage(View v, String path, Bitmap bm) {
        // Views of other types are passed over silently; the path is handed on together with the
        // bitmap.
        if (v instanceof BrushImageView)
            ((BrushImageView) v).setSourceBitmap(path, bm);
    }

    public void setText(View v, String text) {
        // Views other than TextElement are ignored.
        if (v instanceof TextElement)
            ((TextElement) v).setText(text);
    }

    public int getCloseType() {
        return engine.closeType;
    }

    public String getSceneData() {
        return engine.sceneData;
    }

    /**
     * Screen width divided by design width, or 1 when the root gave no positive designWidth.
     */
    public float getScale() {
        return engine.scale;
    }

    public int getDesignWidth() {
        return engine.designWidth;
    }

    public int getDesignHeight() {
        return engine.designHeight;
    }

    /** The bitmap behind source changed: the views that draw it redraw. */
    public void invalidate(BitmapSource source) {
        engine.invalidate(source);
    }

    public void pause() {
        engine.pause();
    }

    public void resume() {
        engine.resume();
    }

    public void release() {
        // Ends the engine for good; a later pause or resume does nothing.
        engine.release();
    }
}
