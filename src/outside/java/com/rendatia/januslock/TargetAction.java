/*
 * RxJava Action that calls disposeScanSubscription on the object it holds, cast by the kind: 0
 * casts it to BluetoothDevice.BleKeypad, and any other value casts it to MainActivity.
 */
package com.rendatia.januslock;

import io.reactivex.functions.Action;

public final class TargetAction implements Action {
    public final int kind;
    /**
     * The target is typed as Object, so a kind that does not match it is found only when run
     * throws ClassCastException.
     */
    public final Object target;

    public TargetAction(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BluetoothDevice.BleKeypad.disposeScanSubscription((BluetoothDevice.BleKeypad) this.target);
                return;
            default:
                MainActivity.disposeScanSubscription((MainActivity) this.target);
                return;
        }
    }
}
