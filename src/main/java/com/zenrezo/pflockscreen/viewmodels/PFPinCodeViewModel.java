package com.zenrezo.pflockscreen.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.zenrezo.pflockscreen.security.PFResult;
import com.zenrezo.pflockscreen.security.PFSecurityManager;
import com.zenrezo.pflockscreen.security.livedata.PFLiveData;

/**
 * Each method returns a new live data at once and fills it only when the pin code helper calls
 * back. Observers must not expect a value on return.
 */
public class PFPinCodeViewModel {
    /**
     * A fresh live data per call means a result never reaches observers of an earlier call.
     */
    public LiveData<PFResult<Boolean>> checkPin(Context context, String encodedPin, String pin) {
        final PFLiveData<PFResult<Boolean>> liveData = new PFLiveData<>();
        PFSecurityManager.getInstance().getPinCodeHelper().checkPin(context, encodedPin, pin, new PFPinCodeViewModel$2(liveData));
        return liveData;
    }

    public LiveData<PFResult<Boolean>> delete() {
        final PFLiveData<PFResult<Boolean>> liveData = new PFLiveData<>();
        PFSecurityManager.getInstance().getPinCodeHelper().delete(new PFPinCodeViewModel$3(liveData));
        return liveData;
    }

    public LiveData<PFResult<String>> encodePin(Context context, String pin) {
        final PFLiveData<PFResult<String>> liveData = new PFLiveData<>();
        PFSecurityManager.getInstance().getPinCodeHelper().encodePin(context, pin, new PFPinCodeViewModel$1(liveData));
        return liveData;
    }

    public LiveData<PFResult<Boolean>> isPinCodeEncryptionKeyExist() {
        final PFLiveData<PFResult<Boolean>> liveData = new PFLiveData<>();
        PFSecurityManager.getInstance().getPinCodeHelper().isPinCodeEncryptionKeyExist(new PFPinCodeViewModel$4(liveData));
        return liveData;
    }
}
