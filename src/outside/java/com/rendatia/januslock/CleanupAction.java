/*
 * RxJava Action whose kind picks a static method to run: 0 runs BleKeypad.runNoOp, and any other
 * value runs MainActivity.runNoOp.
 */
package com.rendatia.januslock;

import io.reactivex.functions.Action;

public final class CleanupAction implements Action {
    public final int kind;

    public CleanupAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BluetoothDevice.BleKeypad.runNoOp();
                return;
            default:
                MainActivity.runNoOp();
                return;
        }
    }
}
