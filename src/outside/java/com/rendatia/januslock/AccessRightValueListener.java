/*
 * Implements both a slider thumb listener and an RxJava Predicate over one untyped target. Each
 * entry point casts the target to the type it needs, so an instance built for one role throws
 * ClassCastException if used in the other.
 */
package com.rendatia.januslock;

import io.apptik.widget.MultiSlider;
import io.reactivex.functions.Predicate;

public final class AccessRightValueListener implements MultiSlider.OnThumbValueChangeListener, Predicate {
    // Either the fragment (slider events) or the keypad callback (predicate).
    public final Object target;

    public AccessRightValueListener(Object obj) {
        this.target = obj;
    }

    @Override
    public final void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
        // The slider, thumb, index and value pass straight through to the fragment's time-range
        // handler.
        AccessRightConfigFragment.onTimeRangeChanged((AccessRightConfigFragment) this.target, multiSlider, thumb, thumbIndex, value);
    }

    @Override
    public final boolean test(Object obj) {
        return BluetoothDevice.BleKeypad.filterResponse((BleCallbackFunction) this.target, obj);
    }
}
