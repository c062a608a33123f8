package com.quabelor.multifingergesturedetector;

import android.view.MotionEvent;

/**
 * A convenience class to store information about the current gesture. This object holds information
 * like the number of fingers on screen, current gesture type and whether any of the fingers have
 * left the surface.
 */
public class TouchGesture {

  /**
   * Each type is a separate bit so one gesture can hold several; TYPE_UNKNOWN is no bits set.
   */
  public static int TYPE_UNKNOWN = 0;
  public static int TYPE_TAP = 0x0001;
  public static int TYPE_SCROLL = 0x0002;
  public static int TYPE_PINCH = 0x0004;
  public static int TYPE_ROTATE = 0x0008;

  private int gestureType = TYPE_UNKNOWN;
  private int rejectedGesture = 0;

  /**
   * if true, the detector tries to determine if it is a single finger gesture or a multigesture
   * based on the first action
   */
  private boolean confirmTypeOnFirstMatch;

  private boolean gestureEnded = false;

  private int fingerCount;
  private MotionEvent firstMotionEvent;
  private MotionEvent motionEvent;

  public TouchGesture(boolean confirmTypeOnFirstMatch) {
    this.confirmTypeOnFirstMatch = confirmTypeOnFirstMatch;
  }

  void setMotionEvent(MotionEvent event) {
    // A copy, since the framework recycles its event once dispatch returns; delayed callbacks
    // still read this one.
    if (motionEvent != null)
      motionEvent.recycle();
    this.motionEvent = MotionEvent.obtain(event);
    if (firstMotionEvent == null)
      firstMotionEvent = MotionEvent.obtain(event);
    setFingerCount(event.getPointerCount());
  }

  void rejectGesture(int gestureType) {
    rejectedGesture |= gestureType;
    // A rejected type stays recorded, but setGestureType does not check it, so the bit can be set
    // again.
    this.gestureType &= ~gestureType; // remove if already set
  }

  void setGestureType(int gestureType) {
    // With confirmTypeOnFirstMatch, only the first type sticks: SCROLL then PINCH leaves 0x2;
    // otherwise bits accumulate to 0x6.
    if (!confirmTypeOnFirstMatch || this.gestureType == TYPE_UNKNOWN)
      this.gestureType |= gestureType;
  }

  void endGesture() {
    gestureEnded = true;
    if (firstMotionEvent != null)
      firstMotionEvent.recycle();
  }

  public boolean isRejected(int gestureType) {
    return (rejectedGesture & gestureType) != 0;
  }

  public long getEventTime() {
    // Returns 0 until an event has been recorded.
    return motionEvent != null ? motionEvent.getEventTime() : 0;
  }

  public long getTimeDelta() {
    return motionEvent != null ? motionEvent.getEventTime() - motionEvent.getDownTime() : 0;
  }

  public int getGestureType() {
    return gestureType;
  }

  public int getFingerCount() {
    return fingerCount;
  }

  public MotionEvent getMotionEvent() {
    return motionEvent;
  }

  public boolean confirmEnded() {
    return gestureEnded;
  }

  public boolean isType(int type) {
    if (type == TouchGesture.TYPE_UNKNOWN)
      return gestureType == TYPE_UNKNOWN;
    return (gestureType & type) != 0;
  }

  private void setFingerCount(int pointerCount) {
    // Keeps the largest pointer count seen; lifting fingers never lowers it.
    if (fingerCount < pointerCount)
      fingerCount = pointerCount;
  }
}
