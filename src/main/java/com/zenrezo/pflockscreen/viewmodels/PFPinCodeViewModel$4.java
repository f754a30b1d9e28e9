package com.zenrezo.pflockscreen.viewmodels;

import com.zenrezo.pflockscreen.security.PFResult;
import com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback;
import com.zenrezo.pflockscreen.security.livedata.PFLiveData;

/**
 * Forwards the key existence result into the live data that isPinCodeEncryptionKeyExist returned,
 * passing the result unchanged.
 */
class PFPinCodeViewModel$4 implements PFPinCodeHelperCallback<Boolean> {
    public final PFLiveData val$data;

    public PFPinCodeViewModel$4(PFLiveData liveData) {
        this.val$data = liveData;
    }

    @Override // com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback
    public void onResult(PFResult<Boolean> result) {
        this.val$data.setData(result);
    }
}
