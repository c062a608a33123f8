package com.quabelor.multifingergesturedetector;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Wraps a GestureDetector and passes each callback on to the listener with a TouchGesture that
 * collects the current gesture's state.
 */
public class MultiTouchDetector implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

  private GestureDetector detector;
  private SimpleOnGestureListener listener;
  private boolean fingerMoved = false;

  private TouchGesture currentGesture = new TouchGesture(true);

  public MultiTouchDetector(Context context, SimpleOnGestureListener listener) {
    detector = new GestureDetector(context, this);
    this.listener = listener;
  }

  public MultiTouchDetector(Context context, SimpleOnGestureListener listener,
      Handler handler) {
    detector = new GestureDetector(context, this, handler);
    this.listener = listener;
  }

  @Deprecated
  public MultiTouchDetector(SimpleOnGestureListener listener) {
    detector = new GestureDetector(this);
    this.listener = listener;
  }

  @Deprecated
  public MultiTouchDetector(SimpleOnGestureListener listener, Handler handler) {
    detector = new GestureDetector(this, handler);
    this.listener = listener;
  }

  public boolean onTouchEvent(MotionEvent ev) {
    final int action = ev.getAction();
    // Masking drops the pointer index bits so the action compares equal to the plain action
    // constants.
    final int actionCode = action & MotionEvent.ACTION_MASK;
    switch (actionCode) {
    case MotionEvent.ACTION_UP:
      // This runs before the event is recorded and forwarded, so after a scroll the fresh
      // TouchGesture receives this up event first.
      onUp(ev);
      break;
    }
    // Recorded before forwarding so callbacks fired by this event already see it in
    // currentGesture.
    currentGesture.setMotionEvent(ev);
    return detector.onTouchEvent(ev);
  }

  public void onUp(MotionEvent e) {
    // Only gestures that scrolled end on lift; taps, double taps and long presses end in their own
    // callbacks.
    if (fingerMoved)
      finishGesture();
  }

  // ========================================
  // SingleTapUp
  // ========================================
  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // This does not end the gesture; onSingleTapConfirmed or onDoubleTap does.
    return listener.onSingleTapUp(currentGesture);
  }
  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    boolean returnValue = false;
    if (listener.onSingleTapConfirmed(currentGesture)) {
      returnValue = true;
    }
    finishGesture();
    return returnValue;
  }

  // ========================================
  // DoubleTapEvent
  // ========================================
  @Override
  public boolean onDoubleTap(MotionEvent e) {
    boolean returnValue = false;
    if (listener.onDoubleTap(currentGesture)) {
      returnValue = true;
    }
    finishGesture();
    return returnValue;
  }
  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    return false;
  }

  // ========================================
  // Scroll/Down/ShowPress
  // ========================================
  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    // Marks movement so the next ACTION_UP ends the gesture.
    fingerMoved = true;
    return listener.onScroll(e1, e2, distanceX, distanceY, currentGesture);
  }
  @Override
  public void onShowPress(MotionEvent e) {
  }

  // ========================================
  // Fling/LongPress
  // ========================================
  @Override
  public void onLongPress(MotionEvent e) {
    listener.onLongPress(currentGesture);
    finishGesture();
  }
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  /**
   * The old gesture is flagged ended before being replaced, so listeners that kept it see
   * confirmEnded() true while new events go to a fresh object.
   */
  private void finishGesture() {
    fingerMoved = false;
    currentGesture.endGesture();
    currentGesture = new TouchGesture(true);
  }

  /**
   * Default listener that consumes nothing, except the two start callbacks. Each returns true only
   * when the gesture already has the other type (pinch for scroll, scroll for pinch).
   */
  public static class SimpleOnGestureListener {
    public boolean onSingleTapUp(TouchGesture gestureInfo) {
      return false;
    }

    public boolean onSingleTapConfirmed(TouchGesture gestureInfo) {
      return false;
    }

    public boolean onDoubleTap(TouchGesture gestureInfo) {
      return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
        float distanceY, TouchGesture gestureInfo) {
      return false;
    }

    public void onLongPress(TouchGesture gestureInfo) {
    }

    public boolean onConfirmedScrollStart(TouchGesture gestureInfo) {
      return gestureInfo.isType(TouchGesture.TYPE_PINCH);
    }

    public boolean onConfirmedScroll(TouchGesture gestureInfo) {
      return false;
    }

    public void onConfirmedScrollEnd(TouchGesture gestureInfo) {
    }

    public boolean onScaleBegin(TouchGesture gestureInfo) {
      return false;
    }

    public boolean onScale(TouchGesture gestureInfo) {
      return false;
    }

    public void onScaleEnd(TouchGesture gestureInfo) {
    }

    public boolean onPinchStart(TouchGesture gestureInfo) {
      return gestureInfo.isType(TouchGesture.TYPE_SCROLL);
    }

    public boolean onPinch(TouchGesture gestureInfo) {
      return false;
    }

    public void onPinchEnd(TouchGesture gestureInfo) {
    }
  }
}
