package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import listeners.BitmapSource;
import listeners.EngineListener;
import listeners.InputListener;

/**
 * The scene engine's facade for its host: loads a scene folder into a view and reads and writes
 * its variables, images and texts.
 */
public class DataBridge {
    public DataBridge(Context ctx, EngineListener l) {
    }

    public void setScene(int scene) {
    }

    public View createView(String dir, InputListener l) {
        return null;
    }

    public void setMuted(boolean muted) {
    }

    public void setMute(int mute) {
    }

    public void setValue(String name, String value) {
    }

    public String getValue(String name) {
        return null;
    }

    public View getView(String name) {
        return null;
    }

    public void setImage(View v, String path, Bitmap bm) {
    }

    public void setText(View v, String text) {
    }

    public int getCloseType() {
        return 0;
    }

    public String getSceneData() {
        return null;
    }

    public float getScale() {
        return 1;
    }

    public int getDesignWidth() {
        return 0;
    }

    public int getDesignHeight() {
        return 0;
    }

    public void register(BitmapSource src) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
    }
}
