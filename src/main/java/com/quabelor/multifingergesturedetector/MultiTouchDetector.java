/*
 * Turns raw touch events into gesture callbacks that all share one TouchGesture object. Each event
 * is recorded into that object and then fed to the scale detector, if there is one, and to the
 * gesture detector, whose callbacks return here and are forwarded to the listener. The scroll and
 * pinch start callbacks decide the gesture's type. The fingerMoved and scrolled flags and
 * currentGesture stay alive until finishGesture resets them after a tap, double tap, long press or
 * final lift.
 */
package com.quabelor.multifingergesturedetector;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Wraps a GestureDetector and a ScaleGestureDetector and passes each callback on to the listener
 * with a TouchGesture that collects the current gesture's state.
 */
public class MultiTouchDetector implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
    ScaleGestureDetector.OnScaleGestureListener {

  private GestureDetector detector;
  // Null when no Context was given.
  private ScaleGestureDetector scaleDetector;
  private SimpleOnGestureListener listener;
  /**
   * Set by the first scroll or scale of a gesture, so that onUp ends the gesture on lift rather
   * than treating it as a multi-finger tap.
   */
  private boolean fingerMoved = false;
  /**
   * Makes the scroll-start decision run once per gesture; cleared only by finishGesture.
   */
  private boolean scrolled = false;

  /**
   * Built with confirmTypeOnFirstMatch true, so the first type set sticks unless a later rejection
   * clears it.
   */
  private TouchGesture currentGesture = new TouchGesture(true);

  public MultiTouchDetector(Context context, SimpleOnGestureListener listener) {
    detector = new GestureDetector(context, this);
    scaleDetector = new ScaleGestureDetector(context, this);
    this.listener = listener;
  }

  public MultiTouchDetector(Context context, SimpleOnGestureListener listener,
      Handler handler) {
    detector = new GestureDetector(context, this, handler);
    scaleDetector = new ScaleGestureDetector(context, this, handler);
    this.listener = listener;
  }

  /**
   * Without a Context no scale detector is built, so the scale and pinch callbacks never fire.
   */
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

  /**
   * Every touch event must pass through here, or the flags and the shared gesture fall out of
   * step; only the gesture detector's result is returned.
   */
  public boolean onTouchEvent(MotionEvent ev) {
    final int action = ev.getAction();
    // Masking drops the pointer index, and ACTION_UP fires only when the last finger lifts, since
    // other lifts arrive as ACTION_POINTER_UP.
    final int actionCode = action & MotionEvent.ACTION_MASK;
    switch (actionCode) {
    case MotionEvent.ACTION_UP:
      // Runs before the event is recorded, so end callbacks see the gesture as of its previous
      // event; if the gesture finishes, the up event goes into the fresh gesture.
      onUp(ev);
      break;
    }
    currentGesture.setMotionEvent(ev);
    // The scale detector sees each event first, so when a pinch and a scroll begin on the same
    // move, onScaleBegin types the gesture before onScroll does.
    if (scaleDetector != null)
      scaleDetector.onTouchEvent(ev);
    return detector.onTouchEvent(ev);
  }

  public void onUp(MotionEvent e) {
    // Gestures that scrolled or scaled end on lift, and so does a tap of two or more fingers, which
    // GestureDetector does not report; one-finger taps, double taps and long presses end in their
    // own callbacks.
    if (fingerMoved) {
      // Only scrolls get an end callback here; pinches end in onScaleEnd.
      if (currentGesture.isType(TouchGesture.TYPE_SCROLL))
        listener.onConfirmedScrollEnd(currentGesture);
      finishGesture();
    } else if (currentGesture.getFingerCount() > 1) {
      // For example, two fingers down and up without moving give a finger count of 2, so a tap is
      // reported here.
      onSingleTapUp(e);
      finishGesture();
    }
  }

  // ========================================
  // SingleTapUp
  // ========================================
  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // Has no effect if the gesture already has a type.
    currentGesture.setGestureType(TouchGesture.TYPE_TAP);
    return listener.onSingleTapUp(currentGesture);
  }
  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    // Fires after the double-tap timeout passes with no second tap, and ends the gesture.
    boolean returnValue = listener.onSingleTapConfirmed(currentGesture);
    finishGesture();
    return returnValue;
  }

  // ========================================
  // DoubleTapEvent
  // ========================================
  @Override
  public boolean onDoubleTap(MotionEvent e) {
    boolean returnValue = listener.onDoubleTap(currentGesture);
    finishGesture();
    return returnValue;
  }
  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    // Double-tap follow-up events are not forwarded.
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
    // The first scroll of a gesture decides whether it is of TYPE_SCROLL.
    if (!scrolled)
      confirmType(TouchGesture.TYPE_SCROLL, listener.onConfirmedScrollStart(currentGesture));
    fingerMoved = true;
    scrolled = true;
    // Short-circuits, so onConfirmedScroll is called only while the gesture carries TYPE_SCROLL.
    boolean confirmed = currentGesture.isType(TouchGesture.TYPE_SCROLL) && listener.onConfirmedScroll(currentGesture);
    // The raw onScroll is called even when scrolling was rejected, and its result is ORed with the
    // confirmed one.
    return listener.onScroll(e1, e2, distanceX, distanceY, currentGesture) || confirmed;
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

  // ========================================
  // Scale/Pinch
  // ========================================
  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    fingerMoved = true;
    // With the default listener, a second finger landing during a one-finger scroll gets pinch
    // rejected, because onPinchStart sees TYPE_SCROLL and returns true.
    confirmType(TouchGesture.TYPE_PINCH, listener.onPinchStart(currentGesture));
    listener.onScaleBegin(currentGesture);
    // The detector keeps reporting whatever the listener answers, so that a pinch can follow.
    return true;
  }
  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    // Same pattern as scrolling: onPinch runs only for a pinch-typed gesture, while onScale always
    // runs.
    boolean pinched = currentGesture.isType(TouchGesture.TYPE_PINCH) && listener.onPinch(currentGesture);
    return listener.onScale(currentGesture) || pinched;
  }
  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    // The gesture is not finished here; since fingerMoved is set, the final lift ends it in onUp.
    listener.onScaleEnd(currentGesture);
    if (currentGesture.isType(TouchGesture.TYPE_PINCH))
      listener.onPinchEnd(currentGesture);
  }

  /**
   * A start callback that returns true rejects the type for this gesture; false sets it.
   */
  private void confirmType(int gestureType, boolean reject) {
    // Rejecting also clears the type bit, so a type set earlier can be withdrawn and another can
    // take its place.
    if (reject)
      currentGesture.rejectGesture(gestureType);
    else
      currentGesture.setGestureType(gestureType);
  }

  /**
   * Listeners that keep the old gesture see confirmEnded return true, and its first event is
   * recycled.
   */
  private void finishGesture() {
    fingerMoved = false;
    scrolled = false;
    currentGesture.endGesture();
    currentGesture = new TouchGesture(true);
  }

  /**
   * Every default returns false or does nothing, except the two start callbacks.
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

    /**
     * Rejects scrolling when the gesture is already a pinch.
     */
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

    /**
     * Rejects pinching when the gesture is already a scroll, so by default scroll and pinch
     * exclude each other.
     */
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
