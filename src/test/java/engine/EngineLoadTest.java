/*
 * Loads the test scene folders through Scenes and checks what the engine builds from them: element
 * placement, variables and expressions that follow each other, drawing into a 320 by 470 bitmap,
 * load failure reporting, animation timing on the main looper with pause and resume, and
 * MotionPath seeking. The expected numbers come from the scene files, so a change to one needs the
 * matching change to the other.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Color;
import android.util.Xml;
import android.view.View;

import app.animation.MotionPath;
import app.svg.view.AnimatedElement;
import app.svg.view.BrushImageView;
import app.svg.view.TextElement;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineLoadTest {

    /**
     * Answers every query with one row whose title column is "hello"; registered under the
     * authority scenes.test, it is where the draw scene's title variable comes from.
     */
    public static class Provider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"title"});
            c.addRow(new Object[] {"hello"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void elementsAreDrawnAtTheirPlaceAndFollowTheirVariables() {
        // Set up before the scene loads, since the title value is checked right after loading.
        Robolectric.setupContentProvider(Provider.class, "scenes.test");
        Scenes s = new Scenes("draw");
        assertEquals("hello", s.bridge.getValue("title"));
        assertTrue(s.heard("onLoaded"));
        assertEquals(320, s.bridge.getDesignWidth());
        assertEquals(2, s.bridge.getCloseType());
        assertEquals("d1", s.bridge.getSceneData());
        assertEquals(1f, s.bridge.getScale(), 0);

        View red = s.view("red"), blue = s.view("blue"), num = s.view("num"), frame = s.view("frame");
        assertEquals(10, red.getTranslationX(), 0);
        assertEquals(20, red.getTranslationY(), 0);
        // An alpha of 128 out of 255 shows as about 0.502 on the view.
        assertEquals(128 / 255f, red.getAlpha(), 0.01);
        assertEquals(30, red.getRotation(), 0);
        assertEquals(105, blue.getTranslationX(), 0);
        assertEquals(62, blue.getTranslationY(), 0);
        assertTrue(s.root.indexOfChild(frame) >= 0 && s.root.indexOfChild(num) >= 0);

        // These follow n, which is 12 at load: double reads 24.0 and the text reads n=12.
        assertEquals("24.0", s.bridge.getValue("double"));
        assertEquals("one", s.bridge.getValue("pick"));
        assertEquals("xyz", s.bridge.getValue("later"));
        assertEquals("n=12", ((TextElement) s.view("txt")).getText());

        // Measuring happens inside draw(), so measured widths are only checked after it.
        Bitmap screen = s.draw();
        assertEquals(20, red.getMeasuredWidth());
        assertEquals(11, num.getMeasuredWidth());
        // The red element at half alpha gives full red with an alpha of about 128 where it is
        // drawn.
        assertEquals(255, Color.red(screen.getPixel(16, 28)));
        assertEquals(128, Color.alpha(screen.getPixel(16, 28)), 2);
        assertEquals(Color.BLUE, screen.getPixel(215, 315));
        // Transparent, blue and red pixels a few pixels apart check where each part is drawn.
        assertEquals(0, screen.getPixel(105, 2));
        assertEquals(Color.BLUE, screen.getPixel(105, 7));
        assertEquals(Color.RED, screen.getPixel(115, 7));
        assertEquals(0, screen.getPixel(5, 445));
        assertEquals(Color.RED, screen.getPixel(15, 445));
        // By now the engine has asked the listener to bind the accelerometer sensor.
        assertTrue(s.heard("bindSensor[accelerometer"));
        assertEquals(Color.BLUE, screen.getPixel(5, 405));
        assertEquals(6, s.view("digit").getMeasuredWidth());

        // Changing color and n must update the derived values at once: double goes from 24.0 to
        // 22.0, the text to n=11, blue's y from 62 to 61, and digit gets a new image source.
        s.bridge.setValue("color", "red");
        s.bridge.setValue("n", "11");
        assertEquals("22.0", s.bridge.getValue("double"));
        assertEquals("zero", s.bridge.getValue("pick"));
        assertEquals("n=11", ((TextElement) s.view("txt")).getText());
        assertEquals(61, blue.getTranslationY(), 0);
        screen = s.draw();
        assertEquals(10, num.getMeasuredWidth());
        assertEquals(Color.RED, screen.getPixel(5, 405));
        assertEquals("../img/d_1.png", ((BrushImageView) s.view("digit")).resolvedSrc);
    }

    @Test
    public void aSceneThatDoesNotLoadIsReportedThroughOnLoadFailed() {
        // The none folder must not load, which is reported as onLoadFailed and never as onLoaded.
        Scenes s = new Scenes("none");
        assertTrue(s.heard("onLoadFailed"));
        assertFalse(s.heard("onLoaded"));
    }

    @Test
    public void animationsTickOnTheMainLooperAndFreezeWhilePaused() {
        Scenes s = new Scenes("draw");
        View blue = s.view("blue");
        // Half a second after load blue's alpha is about 0.5; 100 ms after resuming it is about
        // 0.4, which matches 600 ms of run time, so the 300 ms spent paused are not counted.
        Scenes.idle(500);
        assertEquals(0.5, blue.getAlpha(), 0.05);
        assertEquals(45, blue.getRotation(), 2);
        assertEquals(45, s.bridge.engine.getRect((AnimatedElement) s.view("frame")).width(), 2);
        assertEquals(50, Float.parseFloat(s.bridge.getValue("va")), 3);
        assertNotNull(s.bridge.getValue("time"));

        // While paused, moving the clock on must leave the alpha exactly as it was, and the
        // listener hears onStop.
        s.bridge.pause();
        float paused = blue.getAlpha();
        Scenes.idle(300);
        assertEquals(paused, blue.getAlpha(), 0);
        assertTrue(s.heard("onStop"));

        s.bridge.resume();
        Scenes.idle(100);
        assertEquals(0.4, blue.getAlpha(), 0.05);
        assertTrue(s.heard("onResume"));

        // Setting halt to 0 and then 1 leaves blue at full alpha after 200 more ms.
        s.bridge.setValue("halt", "0");
        s.bridge.setValue("halt", "1");
        Scenes.idle(200);
        assertEquals(1, blue.getAlpha(), 0);
    }

    static MotionPath path(String positions) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader("<Path x='1' y='2'>" + positions + "</Path>"));
        p.next();
        // The none scene is used here only for its listener.
        MotionPath path = new MotionPath(new Engine(RuntimeEnvironment.getApplication(), new Scenes("none").listener));
        // next() puts the parser on the Path start tag before parse; the x and y attributes add 1
        // and 2 to every position.
        assertTrue(path.parse(p, "Path"));
        return path;
    }

    @Test
    public void motionPathSeeksAlongItsLongerAxis() throws Exception {
        MotionPath path = path("<Position x='0' y='10'/><Position x='100' y='50'/>");
        // x has the longer span, 100 against 40, so the seek value is taken along x: at x 25 the
        // segment gives y = 10 + 40 × 25 / 100 = 20, and the offset makes it 26 and 22.
        path.seek(25, 0, false);
        assertEquals(26, path.getCurrentX(), 0.01);
        assertEquals(22, path.getCurrentY(), 0.01);
        // A seek past the last position stops there: x 100 plus the offset of 1.
        path.seek(500, 0, false);
        assertEquals(101, path.getCurrentX(), 0.01);
        // circular, past the low end of paths whose values fall: along the last segment
        path = path("<Position x='100' y='50'/><Position x='50' y='40'/><Position x='0' y='10'/>");
        path.seek(-120, 0, true);
        assertEquals(0, path.getCurrentY(), 0.01);
        // Here y has the longer span, 100 against 30, so the seek value is taken along y.
        path = path("<Position x='10' y='100'/><Position x='40' y='50'/><Position x='10' y='0'/>");
        path.seek(0, -120, true);
        assertEquals(-1, path.getCurrentX(), 0.01);
    }
}
