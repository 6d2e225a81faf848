/*
 * Hosts the ad content view that AdManager builds, and reacts to the engine's animation-end
 * signal. The constructor derives the close directory from the scene directory, makes the
 * container fill its parent and calls setup. setup lazily creates an AdManager and asks it for the
 * content view, passing eventListener as the input callback, then adds that view here and adds
 * this container to parentView. Measuring and layout pin the content view to the top-left at its
 * measured size, and onResume forwards to the manager. Of the listener callbacks, only setTag
 * acts, running animEndRunable once.
 */
package ad;

import listeners.InputListener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

public class AdContainer extends FrameLayout {
    public View contentView = null;
    public String closeDir = null;

    public Runnable animEndRunable;
    public View parentView;
    public AdManager manager;
    public Context context;

    public AdContainer(Context context, View parentView, String sceneDir) {
        super(context);
        this.context = context;
        // Any exception during construction is printed and swallowed, so a container can exist
        // with no content view or manager.
        try {
            // Avoids a double slash: "dir" and "dir/" both become "dir/close/".
            if (!sceneDir.endsWith("/")) {
                closeDir = sceneDir + "/close/";
            } else {
                closeDir = sceneDir + "close/";
            }
            this.parentView = parentView;
            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // eventListener is a field initializer, and field initializers run right after
            // super(context) returns, so it is already set when setup passes it on here.
            setup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setup() {
        attachContent();
    }

    public synchronized void attachContent() {
        try {
            // The manager is made once, with scene 1 and zero sizes, so AdManager measures the
            // screen itself.
            if (manager == null) {
                manager = new AdManager(context, 1, 0, 0);
            }
            contentView = manager.attachAdView(closeDir, eventListener);
            // The parent check keeps the view from being added while it already has a parent,
            // which addView would reject.
            if (contentView != null && contentView.getParent() == null) {
                addView(contentView);
                invalidate();
            }
            if (parentView != null) {
                ((ViewGroup) parentView).addView(this);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public void onResume() {
        resumeAd();
    }

    public synchronized void resumeAd() {
        if (manager == null) {
            return;
        }
        manager.resume();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView != null) {
            // The container's own bounds are ignored: the content view is placed at 0,0 with its
            // measured size.
            contentView.layout(0, 0, contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            if (contentView != null) {
                // The content view and each of its direct children get the container's own measure
                // specs; a content view that is not a ViewGroup throws at the cast, which is
                // caught after the view itself was measured.
                contentView.measure(widthMeasureSpec, heightMeasureSpec);
                ViewGroup vg = ((ViewGroup) contentView);
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    child.measure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAnimEndRunable(Runnable animEndRunable) {
        this.animEndRunable = animEndRunable;
    }

    public InputListener eventListener = new InputListener() {
        @Override
        public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        }

        @Override
        public void trackEvent(String event, int x, int y, Map params) {

        }

        @Override
        public void setTag(String event, int x, String y) {
            if (event == null) {
                return;
            }
            if (!event.equals("anim_end")) {
                return;
            }
            if (animEndRunable == null) {
                return;
            }
            animEndRunable.run();
            // Cleared after running, so a later anim_end does nothing until setAnimEndRunable is
            // called again.
            animEndRunable = null;
        }

        @Override
        public void addView(View v, Map params) {

        }

        @Override
        public void startAnimation(String event, int transCode, int duration, int delay, Map params) {

        }

        @Override
        public void playAnimation(String event, int transCode, int duration, int delay, Map params) {

        }

        @Override
        public void stopAnimation(String event, int transCode, int duration, int delay, Map params) {

        }

        @Override
        public void onTouchUp(MotionEvent e, int x, int y) {

        }

        @Override
        public void onTouchDown(MotionEvent e, int x, int y) {

        }

        @Override
        public void onLoadFailed(String message) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onLoaded() {

        }
    };
}
