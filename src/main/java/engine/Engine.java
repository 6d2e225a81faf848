/*
 * Owns one scene and the order in which it runs. The constructor records the display size and
 * wires the listener, the main-thread handlers, the variable map, the animation runner with its
 * clock, and the touch group. load then parses the scene file tag by tag into variables, binders,
 * triggers and scenes, and start shows the first scene. pause, resume and release are guarded by
 * flags, so repeated calls do nothing; each one fires its engine event to the triggers and tells
 * the listener. Images load through the listener and are tracked per source so they can be
 * redrawn.
 */
package engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;

import animation.AnimationRunner;
import animation.BaseAnimation;
import animation.ClockAnimation;
import app.animation.Scene;
import app.svg.view.AnimatedElement;
import app.svg.view.ShapeElement;
import app.svg.view.TouchGroup;
import component.NamedElement;
import core.Element;
import element.Draggable;
import element.TriggerSet;
import expr.xml.BindersParser;
import expr.xml.ExpressionVariable;
import expr.xml.VariableArrayParser;
import expr.xml.VariableMap;
import listeners.BitmapSource;
import listeners.EngineListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * The scene engine: reads the scene file of a folder into a TouchGroup of elements, keeps the
 * variables, ticks the animations and passes touches, intents, vibration and images to its
 * listener.
 *
 * The scene file is {@link #SCENE_FILE} in the folder. Its root tag {@code <Root>} takes the
 * design size (designWidth, designHeight), closeType and sceneData; its children are Var,
 * VarArray, Binders (SensorBinder, ContentProviderBinder), Triggers (Trigger tags fired by
 * the engine's events "start", "pause" and "resume") and Scene (Image, Text, ImageNumber,
 * Frame, Group, Trigger). The first Scene is shown when the engine starts.
 *
 * Variables change on the engine's worker thread, which is the main thread here, so every
 * change reaches the views on the thread that draws them.
 */
public class Engine {
    /**
     * Joined to basePath by plain concatenation, so a folder passed to load must end with a
     * separator.
     */
    public static final String SCENE_FILE = "scene.xml";

    /** The screen size in pixels. */
    public static int width, height;

    public interface Launcher {
        void launch(Intent intent);
    }

    public interface Resolver {
        String resolve(String name);
    }

    /** Engine elements; get(name) finds one by name. */
    public class ElementList extends ArrayList<NamedElement> {
        /**
         * Checks the name map first, then scans the list in order; a name found in the map wins,
         * and a null name never matches in the scan.
         */
        public NamedElement get(String name) {
            NamedElement named = namedElements.get(name);
            if (named != null)
                return named;
            for (NamedElement e : this)
                if (name != null && name.equals(e.getName()))
                    return e;
            return null;
        }
    }

    public Context context, appContext;
    public EngineListener listener;
    /**
     * Both lambdas read listener and variables when they are called, so replacing either field
     * later takes effect.
     */
    public Launcher launcher = intent -> listener.startIntent(intent);
    public Resolver resolver = name -> this.variables.lookup(name);
    public String basePath = "";
    /**
     * scale becomes width divided by designWidth in readRoot and stays 1 until then.
     */
    public float density, scale = 1;
    public long frameInterval = 16;
    /**
     * stopped is never cleared, so after release both pause and resume return at once.
     */
    public boolean stopped, paused, dragging, trackPressure;
    public Thread uiThread, workerThread;
    public Handler uiHandler, workerHandler;
    public TouchGroup touchGroup;
    public VariableMap variables;
    public AnimationRunner animations;
    /**
     * Separate from namedElements: load fills only namedElements, and removeElement touches only
     * elements and draggables.
     */
    public ElementList elements = new ElementList();
    public HashMap<String, NamedElement> namedElements = new HashMap<>();
    /** Buttons, sliders and brushes, in the order the TouchGroup hit-tests them. */
    public final List<Draggable> draggables = new CopyOnWriteArrayList<>();
    public ArrayList<Scene> scenes = new ArrayList<>();
    public TriggerSet triggers;
    public int designWidth, designHeight, closeType;
    public String sceneData;
    /**
     * Each createSource call adds its view; nothing here ever removes one.
     */
    public HashMap<BitmapSource, List<View>> bitmapOwners = new HashMap<>();

    public Engine(Context context, EngineListener listener) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        // width and height are static, so every new engine overwrites them for all engines.
        width = dm.widthPixels;
        height = dm.heightPixels;
        // Worker and UI both use the main thread, and both handlers post to the same main queue.
        uiThread = workerThread = Looper.getMainLooper().getThread();
        uiHandler = workerHandler = new Handler(Looper.getMainLooper());
        variables = new VariableMap(this);
        animations = new AnimationRunner(this);
        touchGroup = new TouchGroup(this);
        // The clock animation is added before any animation from the scene.
        animations.add(new ClockAnimation(this));
    }

    /** Reads the folder's scene file; throws when it is missing or does not parse. */
    public void load(String dir) throws Exception {
        // Set before reading, so images loaded while parsing resolve against this folder.
        basePath = dir;
        try (InputStream in = new FileInputStream(dir + SCENE_FILE)) {
            XmlPullParser p = Xml.newPullParser();
            // A null encoding lets the parser take it from the XML declaration.
            p.setInput(in, null);
            int type;
            // Stays true for tags that return no status, such as Root, and for unknown tags, which
            // are skipped while their children are still visited.
            boolean ok = true;
            while ((type = p.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG)
                    continue;
                switch (p.getName()) {
                    case "Root":
                        readRoot(p);
                        break;
                    case "Var":
                        // an earlier expression may have registered the variable already
                        ExpressionVariable v = variables.getVariable(p.getAttributeValue(null, "name"));
                        if (v == null) {
                            v = new ExpressionVariable(this, p.getAttributeValue(null, "name"));
                            variables.put(v);
                        }
                        // A repeated Var name reuses the same variable object and parses it again.
                        ok = v.parseVariable(p);
                        break;
                    case "VarArray":
                        ok = new VariableArrayParser(this).parse(p);
                        break;
                    case "Binders":
                        ok = new BindersParser(this).parseBinders(p, "Binders");
                        break;
                    case "Triggers":
                        // A second Triggers tag replaces the first set.
                        triggers = new TriggerSet(this);
                        ok = triggers.parse(p, "Triggers");
                        break;
                    case "Scene":
                        Scene scene = new Scene(this);
                        ok = scene.parseChildren(p, "Scene");
                        // The scene is added even when its parse failed, just before the exception
                        // below ends the load.
                        scenes.add(scene);
                        for (Element e : scene.elements)
                            if (e.getName() != null)
                                namedElements.putIfAbsent(e.getName(), e);
                        break;
                }
                // The first failing tag aborts the whole load; the message names the tag where the
                // sub-parser left the parser.
                if (!ok)
                    throw new IOException("bad <" + p.getName() + "> at line " + p.getLineNumber());
            }
        }
        // A file with no Scene is an error even when everything else parsed, because start shows
        // scenes.get(0).
        if (scenes.isEmpty())
            throw new IOException("no Scene in " + dir + SCENE_FILE);
    }

    public final void readRoot(XmlPullParser p) {
        // A missing design size defaults to the screen size, which gives scale 1; a non-number
        // throws NumberFormatException, which ends the load.
        designWidth = (int) number(p.getAttributeValue(null, "designWidth"), width);
        designHeight = (int) number(p.getAttributeValue(null, "designHeight"), height);
        closeType = (int) number(p.getAttributeValue(null, "closeType"), 0);
        sceneData = p.getAttributeValue(null, "sceneData");
        // Example: a 1080-pixel screen with designWidth 720 gives scale 1.5. A designWidth of 0 or
        // less leaves scale unchanged.
        if (designWidth > 0)
            scale = (float) width / designWidth;
    }

    static float number(String s, float def) {
        // Accepts values such as "720.5"; the callers' int cast truncates that to 720.
        return s == null ? def : Float.parseFloat(s);
    }

    /** Shows the first scene, starts the animations and fires the "start" triggers. */
    public void start() {
        // Needs a successful load; with no scene it throws IndexOutOfBoundsException.
        scenes.get(0).activate();
        // Animations resume before the start triggers fire, and the listener hears onStart last.
        animations.resume();
        fire("start");
        listener.onStart();
    }

    public void fire(String event) {
        if (triggers != null)
            triggers.fire(event);
    }

    public void pause() {
        // When already paused or released, nothing happens, so onStop comes once per real pause.
        if (paused || stopped)
            return;
        paused = true;
        animations.pause();
        // Walks elements, not namedElements, so only elements in that list get pause.
        for (NamedElement e : elements)
            e.pause();
        fire("pause");
        listener.onStop();
    }

    public void resume() {
        // Only a paused, unreleased engine resumes; otherwise the call does nothing.
        if (!paused || stopped)
            return;
        paused = false;
        animations.resume();
        for (NamedElement e : elements)
            e.resume();
        fire("resume");
        listener.onResume();
    }

    public void release() {
        if (stopped)
            return;
        // Set before the listener is called, so a release that re-enters from onDestroy returns at
        // once.
        stopped = true;
        // pause, not clear: release may come from inside a frame, while the runner walks its list
        animations.pause();
        listener.onDestroy();
    }

    /** The screen size in design units, as the variables screen_width and screen_height. */
    public int getScreenWidth() {
        // Example: a width of 1080 at scale 1.5 gives 720 design units, with the fraction
        // truncated.
        return (int) (width / scale);
    }

    public int getScreenHeight() {
        return (int) (height / scale);
    }

    public void addAnimation(BaseAnimation a) {
        animations.add(a);
    }

    public void removeElement(NamedElement e) {
        // Removed from both lists but not from namedElements, so lookups by name still find the
        // element.
        elements.remove(e);
        draggables.remove(e);
    }

    public void setVariable(String name, String value) {
        // Takes the same asynchronous path as DataBridge.setValue.
        variables.setAsync(name, value);
    }

    /** The host vibrates for ms milliseconds. */
    public void vibrate(long ms) {
        listener.vibrate(ms);
    }

    public boolean isVariableUsed(String name, String expression) {
        // Returns true whatever name or expression is given.
        return true;
    }

    /**
     * Loads an image of the scene folder through the listener at the engine's scale and remembers
     * the view that draws it; throws when the image is missing.
     */
    public BitmapSource createSource(String src, View owner, int mode) {
        // The path is basePath plus src, so src is relative to the scene folder; scale and mode go
        // to the listener unchanged.
        BitmapSource source = listener.loadBitmap(basePath + src, scale, mode);
        // Throws when the listener returns no source or a source without a bitmap.
        if (source == null || source.getBitmap() == null)
            throw new IllegalArgumentException("missing image " + basePath + src);
        // Adds one entry per call, so a view that loads the same source twice is listed and
        // redrawn twice.
        bitmapOwners.computeIfAbsent(source, k -> new ArrayList<>()).add(owner);
        return source;
    }

    /** Redraws every view that draws the source. */
    public void invalidate(BitmapSource source) {
        List<View> owners = bitmapOwners.get(source);
        if (owners != null)
            for (View v : owners)
                v.postInvalidate();
    }

    /** The element's rect in the TouchGroup. */
    public Rect getRect(AnimatedElement e) {
        // A copy of destRect shifted by the current translation, truncated to whole pixels:
        // (10,20,110,120) with translation 5.7 and -3.2 becomes (15,17,115,117).
        Rect r = new Rect(e.destRect);
        r.offset((int) e.getTranslationX(), (int) e.getTranslationY());
        return r;
    }

    public Rect getShapeRect(ShapeElement s) {
        Rect r = new Rect();
        // getHitRect gives the view's bounds in its parent's coordinates, transforms included.
        s.getHitRect(r);
        return r;
    }

    public View findView(String name) {
        NamedElement e = namedElements.get(name);
        // Unknown names, and named elements that are not Views, give null.
        return e instanceof View ? (View) e : null;
    }
}
