/*
 * Drives a MultiTouchDetector with MotionEvents built by ExampleMap.fingers and records which
 * listener callbacks fire and which TouchGesture objects they get. send() moves a fake clock 20 ms
 * forward for each event, and all events share one down time, so event times are known in advance.
 * Each callback returns false, except onConfirmedScrollStart, which returns rejectScroll, and
 * onPinchStart, which returns the superclass result. Each test then checks the order of calls,
 * that one gesture object served the whole sequence, and that gesture's type, finger count and
 * whether it has ended.
 */
package com.quabelor.multifingergesturedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quabelor.bettermaps.ExampleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiTouchDetectorTest {
    private final List<String> calls = new ArrayList<String>();
    private final List<TouchGesture> gestures = new ArrayList<TouchGesture>();
    private boolean rejectScroll;
    /**
     * The down time shared by every event; time advances from here.
     */
    private final long down = SystemClock.uptimeMillis();
    private long time = down;

    /** Logs each callback once per run of the same callback, with the gesture it was given. */
    private final MultiTouchDetector detector = new MultiTouchDetector(RuntimeEnvironment.getApplication(),
            new MultiTouchDetector.SimpleOnGestureListener() {
                private boolean log(String call, TouchGesture gesture) {
                    // Only a callback that differs from the last logged one is added, so a run
                    // such as scroll, scroll, scroll is logged once, while alternating callbacks
                    // are each logged.
                    if (calls.isEmpty() || !calls.get(calls.size() - 1).equals(call)) calls.add(call);
                    // contains() compares with equals, so only() passes only if every callback got
                    // an equal gesture.
                    if (!gestures.contains(gesture)) gestures.add(gesture);
                    return false;
                }

                @Override public boolean onSingleTapUp(TouchGesture g) { return log("tapUp" + g.getFingerCount(), g); }
                // Logs the confirmed gesture's event time relative to down. In the tap test the up
                // event comes at down + 40, so this logs tapConfirmed40.
                @Override public boolean onSingleTapConfirmed(TouchGesture g) { return log("tapConfirmed" + (g.getEventTime() - down), g); }
                @Override public void onLongPress(TouchGesture g) { log("longPress", g); }
                @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy, TouchGesture g) { return log("scroll", g); }
                // Returning true here rejects the scroll type for the gesture, as the rejection
                // test shows.
                @Override public boolean onConfirmedScrollStart(TouchGesture g) { log("scrollStart", g); return rejectScroll; }
                @Override public boolean onConfirmedScroll(TouchGesture g) { return log("confirmedScroll", g); }
                @Override public void onConfirmedScrollEnd(TouchGesture g) { log("scrollEnd", g); }
                @Override public boolean onScaleBegin(TouchGesture g) { return log("scaleBegin", g); }
                @Override public boolean onScale(TouchGesture g) { return log("scale", g); }
                @Override public void onScaleEnd(TouchGesture g) { log("scaleEnd", g); }
                @Override public boolean onPinchStart(TouchGesture g) { log("pinchStart", g); return super.onPinchStart(g); }
                @Override public boolean onPinch(TouchGesture g) { return log("pinch", g); }
                @Override public void onPinchEnd(TouchGesture g) { log("pinchEnd", g); }
            });

    private void send(int action, float... xy) {
        // The clock advances before the event is built, so the first event of a test is stamped
        // down + 20.
        time += 20;
        MotionEvent event = ExampleMap.fingers(down, time, action, xy);
        detector.onTouchEvent(event);
        event.recycle();
    }

    private TouchGesture only() {
        assertEquals(1, gestures.size());
        return gestures.get(0);
    }

    @Test
    public void tapIsOfTypeTapAndEndsWhenConfirmed() {
        send(MotionEvent.ACTION_DOWN, 50, 50);
        send(MotionEvent.ACTION_UP, 50, 50);
        // The next input event may reuse the recycled one.
        ExampleMap.fingers(down, down, MotionEvent.ACTION_DOWN, 0, 0);
        // Idling the main looper for a second runs the detector's pending delayed messages, such
        // as the tap confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[tapUp1, tapConfirmed40]", calls.toString());
        assertTrue(only().isType(TouchGesture.TYPE_TAP));
        assertTrue(only().confirmEnded());
    }

    @Test
    public void longPressEndsTheGesture() {
        send(MotionEvent.ACTION_DOWN, 50, 50);
        // The finger stays down without an up, so only the long press fires once the looper idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[longPress]", calls.toString());
        assertTrue(only().confirmEnded());
    }

    @Test
    public void scrollIsConfirmedUntilTheLift() {
        send(MotionEvent.ACTION_DOWN, 50, 50);
        // The moves take the finger to x = 80, 110 and 140 in 30 px steps.
        for (int i = 1; i <= 3; i++) send(MotionEvent.ACTION_MOVE, 50 + 30 * i, 50);
        // Before the lift, the gesture has not ended.
        assertEquals(false, only().confirmEnded());
        send(MotionEvent.ACTION_UP, 140, 50);
        // Each of the three moves gives confirmedScroll then scroll. scrollStart comes before the
        // first move's pair and scrollEnd after the lift.
        assertEquals("[scrollStart, confirmedScroll, scroll, confirmedScroll, scroll, confirmedScroll, scroll, scrollEnd]",
                calls.toString());
        assertTrue(only().isType(TouchGesture.TYPE_SCROLL));
        assertTrue(only().confirmEnded());
    }

    @Test
    public void startCallbackReturningTrueRejectsTheType() {
        rejectScroll = true;
        send(MotionEvent.ACTION_DOWN, 50, 50);
        for (int i = 1; i <= 3; i++) send(MotionEvent.ACTION_MOVE, 50 + 30 * i, 50);
        send(MotionEvent.ACTION_UP, 140, 50);
        // After the rejection, confirmedScroll never fires. The three scroll calls follow one
        // another, so they are logged as one entry.
        assertEquals("[scrollStart, scroll]", calls.toString());
        assertTrue(only().isRejected(TouchGesture.TYPE_SCROLL));
        assertTrue(only().isType(TouchGesture.TYPE_UNKNOWN));
    }

    @Test
    public void twoFingerSpreadIsAPinch() {
        send(MotionEvent.ACTION_DOWN, 150, 200);
        // The pointer index 1, shifted into the action bits, marks the second finger going down at
        // (250, 200), 100 px from the first.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200);
        // Each move spreads the fingers 80 px further apart: step 1 puts them at 110 and 290 (180
        // apart), step 4 at -10 and 410 (420 apart).
        for (int i = 1; i <= 4; i++) send(MotionEvent.ACTION_MOVE, 150 - 40 * i, 200, 250 + 40 * i, 200);
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -10, 200, 410, 200);
        send(MotionEvent.ACTION_UP, -10, 200);
        // The four moves give four pinch and scale pairs between the begin and end callbacks.
        assertEquals("[pinchStart, scaleBegin, pinch, scale, pinch, scale, pinch, scale, pinch, scale, scaleEnd, pinchEnd]",
                calls.toString());
        assertTrue(only().isType(TouchGesture.TYPE_PINCH));
        // The gesture still reports two fingers after both have lifted.
        assertEquals(2, only().getFingerCount());
        assertTrue(only().confirmEnded());
    }
}
