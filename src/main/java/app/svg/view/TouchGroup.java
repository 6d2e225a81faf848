/*
 * A ViewGroup that turns raw touches into events for the engine's draggable elements and keeps the
 * script variables touch_x, touch_y, touch_begin_x, touch_begin_y and, when enabled,
 * touch_pressure, all divided by the host scale. On each ACTION_DOWN, onInterceptTouchEvent
 * rebuilds the clickable list from the elements under the finger and moves any element hit again
 * within 300 ms into selected as a double click; otherwise clickable elements get onTouchStart.
 * onTouchEvent then sends move, up and cancel to handlers that forward them to the clickable
 * elements and the host listener. A main-thread Handler carries deferred work: message 0 clicks
 * pressed elements, 1 reports a long press, 2 ends the touch. Child views are kept in childViews
 * and attached or detached on the host's UI thread.
 */
package app.svg.view;

import engine.Engine;

import element.Draggable;

import core.Element;

import app.animation.AnimationElement;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TouchGroup extends ViewGroup {

  public List<Draggable> selected;//选中的元素：双击状态的元素
  public List<Draggable> pressed;//按下且可点击的元素
  public List<Draggable> clickable;//可点击的元素：即上轮touch也在元素范围类内
  public HashMap<Draggable, Long> clickTimes;//用于记录上轮touch时间
  public float lastX = 0;
  public float lastY = 0;
  /**
   * Position of the current down, used by onTouchMove to measure how far the finger has travelled.
   */
  public float downX;
  public float downY;
  public Rect clipRect;

  public long lastClickTime = 0;
  /**
   * Id of the first pointer of the current gesture; events where it is not at index 0 are
   * swallowed in dispatchTouchEvent.
   */
  public int pointerId;
  public boolean longPressed;
  public boolean flinged;

  /**
   * Drives this group's translation through computeScroll.
   */
  public Scroller scroller;
  public Handler handler;
  public Engine host;

  /**
   * Updated at once on add and remove, even while the matching addView or removeView is still
   * posted to the UI thread.
   */
  public ArrayList<View> childViews;

  public GestureDetector gestureDetector;
  /**
   * Each is called with a null view after onTouchEvent's own handling of the event.
   */
  public ArrayList<OnTouchListener> touchListeners;

  public TouchGroup(Engine host) {
    super(host.context);
    this.host = host;
    childViews = new ArrayList<>();
    // 可点击的列表
    clickable = new CopyOnWriteArrayList<>();
    clickTimes = new HashMap<>();
    // 选择的列表
    selected = new CopyOnWriteArrayList<>();
    // 按下的列表
    pressed = new CopyOnWriteArrayList<>();
    touchListeners = new ArrayList<>();
    // Runs on the main looper so element callbacks fire on the UI thread whichever thread sends
    // the message.
    this.handler = new Handler(Looper.getMainLooper()) {
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          case 0:
            // A throwing element stops the remaining clicks for this message but is not
            // propagated.
            try {
              if (!pressed.isEmpty()) {
                for (Draggable entity : pressed) {
                  entity.onClick();
                }
              }
            } catch (Throwable e) {
            }
            break;
          case 1:
            if (selected != null) {
              selected.clear();
            }
            if (pressed != null) {
              pressed.clear();
            }
            if (TouchGroup.this.host != null && TouchGroup.this.host.listener != null) {
              TouchGroup.this.host.listener.onLongPress();
            }
            break;
          case 2:
            try {
              // The touch is ended on clickable elements unless a double-click selection and
              // pressed elements both exist.
              if (selected.isEmpty() || pressed.isEmpty()) {
                for (Draggable entity : clickable) {
                  TouchPoint point = (TouchPoint) msg.obj;
                  entity.onTouchMove(point.x, point.y);
                  entity.onTouchEnd(point.x, point.y);
                }
              }
            } catch (Throwable e) {
            }
            break;
        }
      }
    };
    // The bounce interpolator makes scroller-driven translation overshoot and settle.
    scroller = new Scroller(host.context, new BounceInterpolator());
    if (host != null) {
      // Off the UI thread the detector is created later by a posted task, so gestureDetector can
      // still be null, which the touch listener checks.
      if (Thread.currentThread() == host.uiThread) {
        initGestures();
      } else {
        host.uiHandler.post(new Runnable() {
          public void run() {
            initGestures();
          }
        });
      }
    }
  }

  /**
   * Indexes beyond childViews fall back to the ViewGroup's own children.
   */
  public View getChildView(int i) {
    if (childViews != null && i < childViews.size()) {
      return childViews.get(i);
    }
    return super.getChildAt(i);
  }

  public final void initGestures() {
    gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
      public boolean onDown(MotionEvent e) {
        return false;
      }

      public void onShowPress(MotionEvent e) {
      }

      public boolean onSingleTapUp(MotionEvent e) {
        return true;
      }

      public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX,
          float distanceY) {
        return true;
      }

      public void onLongPress(MotionEvent e) {
        if (host != null && host.listener != null) {
          host.listener.onLongPress();
          longPressed = true;
        }
      }

      // The detector sees the fling on ACTION_UP after onTouchUp has stored lastX and lastY, so
      // AnimationElement entries finish at the lift position.
      public boolean onFling(final MotionEvent e1, MotionEvent e2, float velocityX,
          float velocityY) {
        try {
          if (host != null && host.listener != null) {
            host.listener.onFling(e1, e2, velocityX, velocityY);
            flinged = true;
          }
          for (Draggable entity : clickable) {
            if (entity instanceof AnimationElement) {
              entity.onTouchMove(lastX, lastY);
              entity.onTouchEnd(lastX, lastY);
            }
          }
        } catch (Throwable e) {
        }
        return true;
      }

    });

    addTouchListener(new OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null) {
          gestureDetector.onTouchEvent(event);
        }
        return true;
      }
    });
  }

  /**
   * Groups are walked recursively; an element that is neither a View nor a GroupElement is
   * ignored.
   */
  public void addClickable(Element child) {
    if (child instanceof View) {
      addChildView((View) child);
    } else if (child instanceof GroupElement) {
      for (Element c : ((GroupElement) child).getListeners()) {
        addClickable(c);
      }
    }
  }

  public final void onTouchCancel(MotionEvent e, float x, float y) {
    // The variables hold unscaled coordinates: x 300 with scale 1.5 stores "200.0".
    host.setVariable("touch_x", x / host.scale + "");
    host.setVariable("touch_y", y / host.scale + "");

    if (host.trackPressure) {
      host.setVariable("touch_pressure", e.getPressure() + "");
    }

    // Each clickable element gets a move to the final point, then a cancel.
    if (selected.isEmpty() || pressed.isEmpty()) {
      for (Draggable entity : clickable) {
        entity.onTouchMove(x, y);
        entity.onTouchCancel(x, y);
      }
    }
  }

  public class TouchPoint {

    public float x;
    public float y;

    public TouchPoint(float mx, float my) {
      this.x = mx;
      this.y = my;
    }
  }

  /**
   * Collects quick taps: clickable, unblocked, not double-clicked elements under the lift point
   * whose last down was at most 100 ms earlier.
   */
  public final void collectPressed(MotionEvent e) {
    try {
      pressed.clear();
      float x = e.getX();
      float y = e.getY();
      long now = SystemClock.uptimeMillis();
      for (Draggable entity : host.draggables) {
        if (!entity.isBlocked() && entity.acceptsTouch(x, y)
            && !selected.contains(entity) && clickable.contains(entity)
            && now - clickTimes.get(entity) <= 100L) {
          pressed.add(entity);
        }
      }
    } catch (Throwable t) {
    }
  }

  public void addTouchListener(OnTouchListener touchListener) {
    touchListeners.add(touchListener);
  }

  /**
   * childViews is updated at once; addView itself runs on the UI thread, possibly later.
   */
  public void addChildView(View child) {
    childViews.add(child);
    if (Thread.currentThread() == host.uiThread) {
      addView(child);
    } else {
      host.uiHandler.post(new Runnable() {
        public void run() {
          addView(child);
        }
      });
    }
  }

  public final void onTouchDown(MotionEvent event, float x, float y) {
    this.downX = x;
    this.downY = y;
    host.setVariable("touch_x", x / host.scale + "");
    host.setVariable("touch_y", y / host.scale + "");
    if (host.listener != null) {
      // The listener receives coordinates truncated to int, unlike the scaled variables.
      host.listener.onTouchDown(event, (int) x, (int) y);
    }
    if (host.trackPressure) {
      host.setVariable("touch_pressure", event.getPressure() + "");
    }
  }

  public void removeChildView(final View child) {
    try {
      childViews.remove(child);
      if (Thread.currentThread() == host.uiThread) {
        removeView(child);
      } else {
        host.uiHandler.post(new Runnable() {
          public void run() {
            removeView(child);
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void onTouchMove(MotionEvent event, float x, float y) {
    host.setVariable("touch_x", x / host.scale + "");
    host.setVariable("touch_y", y / host.scale + "");
    if (host.listener != null) {
      host.listener.onTouchMove(event, (int) x, (int) y);
    }
    if (host.trackPressure) {
      host.setVariable("touch_pressure", event.getPressure() + "");
    }
    // A double-click selection suppresses drag moves to clickable elements.
    if (selected.isEmpty()) {
      for (Draggable entity : clickable) {
        entity.onTouchMove(x, y);
      }
    }
    // 移动距离超过阈值时移除待处理的1号消息
    try {
      // Example: with density 2 the threshold is 20 px, so a drag of 12 by 16 (distance 20) keeps
      // message 1 while 12 by 17 removes it.
      int touchSlop = 10;
      float cx = x - downX;
      float cy = y - downY;
      double distance = Math.sqrt(cx * cx + cy * cy);
      if (distance > touchSlop * host.context.getResources().getDisplayMetrics().density) {
        handler.removeMessages(1);
      }
    } catch (Throwable e) {
    }
  }

  public final void onTouchUp(MotionEvent event, float x, float y) {
    host.setVariable("touch_x", (x / host.scale) + "");
    host.setVariable("touch_y", (y / host.scale) + "");
    if (host.listener != null) {
      host.listener.onTouchUp(event, (int) x, (int) y);
    }
    if (host.trackPressure) {
      host.setVariable("touch_pressure", event.getPressure() + "");
    }
    if (handler != null) {
      // Pending long-press and end messages from earlier in the gesture are dropped before the new
      // end message is queued.
      handler.removeMessages(1);
      handler.removeMessages(2);
      Message msg = Message.obtain();
      msg.what = 2;
      // The point is copied into a TouchPoint because the handler reads it after this event has
      // returned.
      msg.obj = new TouchPoint(x, y);
      handler.sendMessage(msg);
    }
    lastX = x;
    lastY = y;
    if (!pressed.isEmpty() && handler != null) {
      // The click is delayed 300 ms so that a second down within that window can take the element
      // out of pressed and turn it into a double click.
      handler.sendEmptyMessageDelayed(0, 300L);
    }
  }

  public boolean dispatchTouchEvent(MotionEvent event) {
    // Returning false while paused lets nothing in this group see the gesture.
    if (host.paused) {
      return false;
    }

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      pointerId = event.getPointerId(0);
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      // Runs before super.dispatchTouchEvent so that onTouchUp already sees the pressed list.
      collectPressed(event);
    }

    // Events where the tracked pointer is not at index 0 are consumed without reaching children or
    // onTouchEvent.
    if (event.findPointerIndex(pointerId) != 0) {
      return true;
    }
    // ACTION_POINTER_UP is passed on as ACTION_UP, so children treat a secondary
    // finger lifting as the gesture's end.
    if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
      event.setAction(MotionEvent.ACTION_UP);
    }
    return super.dispatchTouchEvent(event);
  }

  private static final String TOUCH_X = "touch_x";
  private static final String TOUCH_Y = "touch_y";

  /**
   * Each step copies the scroller position into the view translation and posts another frame until
   * the scroller finishes.
   */
  public void computeScroll() {
    if (scroller.computeScrollOffset()) {
      setTranslationY(scroller.getCurrY());
      setTranslationX(scroller.getCurrX());
      //notify for offset
      postInvalidate();
    }
  }

  /**
   * Returns the live list, so changes made by the caller affect touch routing.
   */
  public List<Draggable> getCurClickable() {
    return clickable;
  }

  /**
   * Always returns false, so it only observes ACTION_DOWN to update element state and never takes
   * the gesture from children.
   */
  public boolean onInterceptTouchEvent(MotionEvent event) {
    try {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        float mx = event.getX();
        float my = event.getY();
        host.setVariable(TOUCH_X, mx / host.scale + "");
        host.setVariable(TOUCH_Y, my / host.scale + "");
        host.setVariable("touch_begin_x", mx / host.scale + "");
        host.setVariable("touch_begin_y", my / host.scale + "");
        selected.clear();
        long now = SystemClock.uptimeMillis();
        if (lastClickTime == 0) {
          lastClickTime = now;
        }
        for (Draggable entity : host.draggables) {
          if (!entity.isBlocked() && entity.acceptsTouch(mx, my)) {
            // Double-click window: downs at 1000 and 1250 ms give 250, not over 300, so the
            // element is selected and its pending click removed.
            if (clickable.contains(entity) && now - clickTimes.get(entity) <= 300) {
              selected.add(entity);
              pressed.remove(entity);
            }
            // The time is refreshed on every hit, so each down measures against the previous one.
            clickTimes.put(entity, now);
            if (!clickable.contains(entity)) {
              clickable.add(entity);
            }
          } else {
            // Elements missed by this down drop out of clickable and lose their recorded time.
            clickable.remove(entity);
            clickTimes.remove(entity);
          }
        }
        if (selected.isEmpty()) {
          for (Draggable entity : clickable) {
            entity.onTouchStart(mx, my);
          }
        } else {
          for (Draggable entity : selected) {
            pressed.remove(entity);
            entity.onDoubleClick();
          }
        }
      }
    } catch (Throwable t) {
    }
    return false;
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    for (int i = 0; i < getChildCount(); i++) {
      final View child = getChildAt(i);
      // Every child is placed at the top-left corner with its measured size.
      child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    try {
      float x = event.getX();
      float y = event.getY();
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          onTouchDown(event, x, y);
          break;
        case MotionEvent.ACTION_MOVE:
          onTouchMove(event, x, y);
          break;
        case MotionEvent.ACTION_UP:
          onTouchUp(event, x, y);
          break;
        case MotionEvent.ACTION_CANCEL:
          onTouchCancel(event, x, y);
          break;
      }
      for (OnTouchListener listener : touchListeners) {
        listener.onTouch(null, event);
      }
    } catch (Throwable t) {
    }
    // Returns true even when a handler throws, so this group keeps receiving the gesture.
    return true;
  }

  public void draw(Canvas canvas) {
    if (clipRect != null) // 如果存在裁剪矩形
    {
      // The clip is applied before super.draw so the background and all children are cut to it.
      canvas.clipRect(clipRect);
    }
    super.draw(canvas);
  }

  public Rect getClipRect() {
    return this.clipRect;
  }

  public void setClipRect(Rect clipRect) {
    this.clipRect = clipRect;
    // Invalidates so the new clip takes effect on the next frame.
    invalidate();
  }

  public int getMyChildCount() {
    // 获取子元素个数
    if (childViews != null) {
      // Counts childViews, which includes children whose posted addView has not run yet.
      return childViews.size();
    }
    return super.getChildCount();
  }
}
