package com.sigmob.sdk.ad;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pairs an ACTION_DOWN with the following ACTION_UP and reports the pair as a tap; it never
 * consumes the touch.
 */
class TapDetector implements View.OnTouchListener {

    final TouchSurface owner;
    MotionEvent downEvent;
    private boolean pressed;

    TapDetector(TouchSurface owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                pressed = true;
                // Keeps a copy of the down event, which the framework recycles after dispatch, so
                // it can be passed with the up event when the tap completes.
                downEvent = MotionEvent.obtain(event);

                break;
            case MotionEvent.ACTION_UP:

                // An up event with no preceding down event is ignored.
                if (!pressed) {
                    break;
                }

                pressed = false;

                // The listener is read from the owner at tap time, so it can be changed after this
                // detector is attached.
                if (owner.tapListener != null) {
                    owner.tapListener.onTap(downEvent, event);
                }
                return false;
        }

        return false;
    }

}
