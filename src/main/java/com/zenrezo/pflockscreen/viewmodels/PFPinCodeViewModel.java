/*
 * Wraps each PIN operation of the pin-code helper, reached through the PFSecurityManager
 * singleton, in a LiveData that callers can observe. Each public method creates a fresh
 * PFLiveData, hands the helper a small callback holding that object, and returns the LiveData at
 * once. The result arrives whenever the helper calls onResult, which passes the PFResult to
 * setData. No state is shared between calls, so overlapping requests each get their own LiveData
 * and cannot overwrite each other's result.
 */
package com.zenrezo.pflockscreen.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.zenrezo.pflockscreen.security.PFResult;
import com.zenrezo.pflockscreen.security.PFSecurityManager;
import com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback;
import com.zenrezo.pflockscreen.security.livedata.PFLiveData;

public class PFPinCodeViewModel {
    /**
     * The stored encoded PIN and the entered PIN are passed on unchanged, and the Boolean in the
     * result comes from the helper.
     */
    public LiveData<PFResult<Boolean>> checkPin(Context context, String encodedPin, String pin) {
        final PFLiveData<PFResult<Boolean>> liveData = new PFLiveData<>();
        // A new callback is built for every call so it is bound to this request's LiveData only. A
        // callback reused across calls would deliver every result to whichever LiveData it last
        // held.
        PFSecurityManager.getInstance().getPinCodeHelper().checkPin(context, encodedPin, pin, new CheckPinCallback(liveData));
        return liveData;
    }

    public LiveData<PFResult<Boolean>> delete() {
        final PFLiveData<PFResult<Boolean>> liveData = new PFLiveData<>();
        PFSecurityManager.getInstance().getPinCodeHelper().delete(new DeleteCallback(liveData));
        return liveData;
    }

    /**
     * This is the only operation whose result carries a String rather than a Boolean, which is why
     * it has its own callback type.
     */
    public LiveData<PFResult<String>> encodePin(Context context, String pin) {
        final PFLiveData<PFResult<String>> liveData = new PFLiveData<>();
        PFSecurityManager.getInstance().getPinCodeHelper().encodePin(context, pin, new EncodePinCallback(liveData));
        return liveData;
    }

    public LiveData<PFResult<Boolean>> isPinCodeEncryptionKeyExist() {
        final PFLiveData<PFResult<Boolean>> liveData = new PFLiveData<>();
        PFSecurityManager.getInstance().getPinCodeHelper().isPinCodeEncryptionKeyExist(new KeyExistCallback(liveData));
        return liveData;
    }

    /**
     * The LiveData is held as a raw PFLiveData, so the result is stored without a compile-time
     * type check. The three Boolean callbacks below follow the same pattern.
     */
    static class EncodePinCallback implements PFPinCodeHelperCallback<String> {
        public final PFLiveData data;

        public EncodePinCallback(PFLiveData liveData) {
            this.data = liveData;
        }

        @Override // com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback
        public void onResult(PFResult<String> result) {
            this.data.setData(result);
        }
    }

    static class CheckPinCallback implements PFPinCodeHelperCallback<Boolean> {
        public final PFLiveData data;

        public CheckPinCallback(PFLiveData liveData) {
            this.data = liveData;
        }

        @Override // com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback
        public void onResult(PFResult<Boolean> result) {
            this.data.setData(result);
        }
    }

    static class DeleteCallback implements PFPinCodeHelperCallback<Boolean> {
        public final PFLiveData data;

        public DeleteCallback(PFLiveData liveData) {
            this.data = liveData;
        }

        @Override // com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback
        public void onResult(PFResult<Boolean> result) {
            this.data.setData(result);
        }
    }

    static class KeyExistCallback implements PFPinCodeHelperCallback<Boolean> {
        public final PFLiveData data;

        public KeyExistCallback(PFLiveData liveData) {
            this.data = liveData;
        }

        @Override // com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback
        public void onResult(PFResult<Boolean> result) {
            this.data.setData(result);
        }
    }
}
