/*
 * A single function object that forwards its one argument to one of three handlers, chosen by
 * kind. Before each call it casts owner, payload and the argument to the types that handler takes,
 * so a kind that does not match the actual objects fails with ClassCastException.
 */
package com.rendatia.januslock

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.scan.ScanResult
import java.io.Serializable
import kotlin.jvm.internal.Ref

class CallbackDispatcher(val owner: Any, val payload: Serializable, val kind: Int) :
    (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Kind 0 writes a keypad command and kind 1 handles a scan result. Every other value, not
        // only 2, falls through to the device-connected handler.
        return when (kind) {
            0 -> BluetoothDevice.BleKeypad.writeCommandCharacteristic(
                owner as BluetoothDevice.BleKeypad,
                payload as Ref.ObjectRef<RxBleConnection?>, p1 as RxBleConnection
            )
            1 -> MainActivity.onScanResult(
                owner as MainActivity,
                payload as String,
                p1 as ScanResult
            )
            else -> MainActivity.onDeviceConnected(
                owner as MainActivity,
                payload as Ref.ObjectRef<RxBleConnection?>, p1 as RxBleConnection
            )
        }
    }
}
