// Stand-in for the PFLockScreen library (com.zenrezo.pflockscreen), which no registry serves:
// the PIN helper's members that PFPinCodeViewModel calls.
package com.zenrezo.pflockscreen.security;

import android.content.Context;

import com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback;

public interface IPFPinCodeHelper {
    /** Hands back the pin in encoded form; the plain pin is not kept. */
    void encodePin(Context context, String pin, PFPinCodeHelperCallback<String> callback);

    /** Hands back whether pin encodes to encodedPin. */
    void checkPin(Context context, String encodedPin, String pin, PFPinCodeHelperCallback<Boolean> callback);

    /** Forgets the key (salt), so that earlier encoded pins no longer match. */
    void delete(PFPinCodeHelperCallback<Boolean> callback);

    /** Hands back whether a key (salt) is kept. */
    void isPinCodeEncryptionKeyExist(PFPinCodeHelperCallback<Boolean> callback);
}
