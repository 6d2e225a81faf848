/*
 * Plays touch sequences through the touch scene and checks how the engine answers: button
 * triggers, pressed state and double tap, a slider's state and move variables, long press, a brush
 * wiping an image, and triggers the engine runs on load or on a variable change. Touches go
 * through Scenes.touch into the root view, and Scenes.idle lets delayed work on the main looper
 * run before the recorded listener calls are checked.
 */
package engine;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.animation.AnimationElement;
import element.ViewElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTouchTest {

    @Test
    public void buttonFiresItsTriggersAndSwitchesToPressed() {
        Scenes s = new Scenes("touch");
        // The first element of the button's pressed state is the view shown while it is held.
        View pressed = (View) ((ViewElement) s.bridge.engine.namedElements.get("btn")).pressedState.elements.get(0);
        assertEquals(View.INVISIBLE, pressed.getVisibility());
        // A touch down inside the button sets blue's alpha to 100 out of 255, shows the pressed
        // view and stores the touch x.
        s.touch(ACTION_DOWN, 50, 325);
        assertEquals(100 / 255f, s.view("blue").getAlpha(), 0.01);
        assertEquals(View.VISIBLE, pressed.getVisibility());
        assertEquals("50.0", s.bridge.getValue("touch_begin_x"));
        assertTrue(s.heard("onTouchDown"));

        s.touch(ACTION_UP, 50, 325);
        // Lets the delayed actions of the release run before the tag and the started intent are
        // checked.
        Scenes.idle(350);
        assertEquals(View.INVISIBLE, pressed.getVisibility());
        // Listener calls are recorded as the method name followed by the argument list.
        assertTrue(s.calls.contains("setTag[adclick_btn_buy, 3, {\"k\":1}]"));
        assertTrue(s.calls.stream().anyMatch(c -> c.startsWith("startIntent[Intent { act=android.intent.action.VIEW dat=https:")));

        // A second tap followed quickly by a third down is heard as a double tap.
        s.touch(ACTION_DOWN, 50, 325);
        s.touch(ACTION_UP, 50, 325);
        s.touch(ACTION_DOWN, 50, 325);
        assertTrue(s.heard("setTag[dbl"));

        // a Button in a Group with x answers where it is drawn
        s.touch(ACTION_DOWN, 150, 225);
        s.touch(ACTION_UP, 150, 225);
        // Gives the release time to run its actions before the tag is checked.
        Scenes.idle(350);
        assertTrue(s.heard("setTag[moved"));
    }

    @Test
    public void sliderMovesItsVariablesAndFiresItsEndPoint() {
        Scenes s = new Scenes("touch");
        // A down on the slider sets its state to 1 and vibrates for 50 ms.
        s.touch(ACTION_DOWN, 10, 410);
        assertEquals("1", s.bridge.getValue("s.state"));
        assertTrue(s.heard("vibrate[50]"));
        s.touch(ACTION_MOVE, 215, 410);
        // Moving from x 10 to 215 gives a move of 215 - 10 = 205, with state 2 while dragging.
        assertEquals("205.0", s.bridge.getValue("s.move_x"));
        assertEquals("2", s.bridge.getValue("s.state"));
        s.touch(ACTION_UP, 215, 410);
        Scenes.idle(200);
        assertTrue(s.heard("setTag[slid"));
        // After release the slider's move and state return to 0.
        assertEquals("0.0", s.bridge.getValue("s.move_x"));
        assertEquals("0", s.bridge.getValue("s.state"));
    }

    @Test
    public void aLongPressReachesTheListener() {
        Scenes s = new Scenes("touch");
        // A down with no up, then a full second on the clock, counts as a long press.
        s.touch(ACTION_DOWN, 150, 200);
        Scenes.idle(1000);
        assertTrue(s.heard("onLongPress"));
    }

    @Test
    public void brushStrokesWipeTheImageUntilItIsGone() {
        Scenes s = new Scenes("touch");
        View scratch = s.view("scratch");
        // A 20-pixel stroke along y 5 across the scratch image.
        s.touch(ACTION_DOWN, 0, 5);
        s.touch(ACTION_MOVE, 20, 5);
        s.touch(ACTION_UP, 20, 5);
        Scenes.idle(0);
        // The scratch view is drawn once after the stroke, and only then is its visibility
        // checked.
        scratch.draw(new Canvas(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(View.GONE, scratch.getVisibility());
    }

    @Test
    public void engineTriggersApplyCommandsWithConditionAndDelay() {
        Scenes s = new Scenes("touch");
        // Load-time triggers have already moved red; late stays visible until its delayed command
        // runs within 200 ms.
        assertEquals(40, s.view("red").getTranslationX(), 0);
        assertEquals(View.VISIBLE, s.view("blue").getVisibility());
        assertEquals(View.VISIBLE, s.view("late").getVisibility());
        Scenes.idle(200);
        assertEquals(View.INVISIBLE, s.view("late").getVisibility());

        // Only the change to 9 meets the trigger's condition; 1 and 3 do not fire it.
        s.bridge.setValue("score", "1");
        s.bridge.setValue("score", "3");
        assertFalse(s.heard("setTag[score_jump"));
        s.bridge.setValue("score", "9");
        assertTrue(s.heard("setTag[score_jump"));
    }

    @Test
    public void aSliderShownAgainWritesItsStateAndFollowsItsGroup() {
        Scenes s = new Scenes("touch");
        AnimationElement slider = (AnimationElement) s.bridge.engine.namedElements.get("s");
        s.touch(ACTION_DOWN, 10, 410);
        // Hiding the slider with sv 0 and showing it again with 1 resets its state to 0, even
        // though it was pressed.
        s.bridge.setValue("sv", "0");
        s.bridge.setValue("sv", "1");
        assertEquals("0", s.bridge.getValue("s.state"));

        // Hiding its group blocks the slider and writes 0.0 into g.visibility.
        s.bridge.setValue("gv", "0");
        assertTrue(slider.isBlocked());
        assertEquals("0.0", s.bridge.getValue("g.visibility"));
    }
}
