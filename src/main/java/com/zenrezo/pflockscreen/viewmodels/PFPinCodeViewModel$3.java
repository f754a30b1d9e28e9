package com.zenrezo.pflockscreen.viewmodels;

import com.zenrezo.pflockscreen.security.PFResult;
import com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback;
import com.zenrezo.pflockscreen.security.livedata.PFLiveData;

/**
 * Forwards the delete result into the live data that delete returned, passing the result
 * unchanged.
 */
class PFPinCodeViewModel$3 implements PFPinCodeHelperCallback<Boolean> {
    public final PFLiveData val$data;

    public PFPinCodeViewModel$3(PFLiveData liveData) {
        this.val$data = liveData;
    }

    @Override // com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback
    public void onResult(PFResult<Boolean> result) {
        this.val$data.setData(result);
    }
}
