/*
 * Splits a press into short and long. Touch down starts a timer thread. An up before holdDuration
 * has elapsed interrupts the timer and calls onShortPress. A timer that finishes while the touch
 * is still held calls onLongPress on the view's thread. A cancel stops the timer without either
 * callback.
 */
package com.ixtenix.funnetworks.ui.touch;

import android.view.MotionEvent;
import android.view.View;

public abstract class LongPressTouchListener extends TintTouchListener {

    /**
     * Set on up or cancel; the timer thread reads it after sleeping to decide whether to post the
     * long press.
     */
    boolean released;

    private Thread timerThread;
    private long pressTime;
    final long holdDuration;

    public LongPressTouchListener(long holdDuration) {
        // Each instance waits the given duration before firing a long press.
        this.holdDuration = holdDuration;
    }

    public final void onTouchDown(View view, MotionEvent event) {
        super.onTouchDown(view, event);

        this.pressTime = System.currentTimeMillis();
        this.released = false;

        LongPressTimer timer = new LongPressTimer(this, view);
        this.timerThread = new Thread(timer);
        this.timerThread.start();
    }

    public final void onTouchUp(View view, MotionEvent event) {
        super.onTouchUp(view, event);

        this.released = true;

        // With holdDuration 500 and a press at time 1000, an up at 1300 gives 1500 > 1300, so it
        // is a short press. An up at 1600 does nothing here and leaves the long press to the
        // timer.
        if (this.pressTime + this.holdDuration > System.currentTimeMillis()) {
            if (this.timerThread != null)
                this.timerThread.interrupt();
            this.onShortPress();
        }
    }

    public final void onTouchCancel(View view, MotionEvent event) {
        super.onTouchCancel(view, event);

        this.released = true;

        if (this.timerThread != null)
            this.timerThread.interrupt();
    }

    public abstract void onShortPress();

    public abstract void onLongPress();
}
