package com.zenrezo.pflockscreen.viewmodels;

import com.zenrezo.pflockscreen.security.PFResult;
import com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback;
import com.zenrezo.pflockscreen.security.livedata.PFLiveData;

/**
 * Forwards the encoded pin result from the helper into the live data that encodePin returned.
 */
class PFPinCodeViewModel$1 implements PFPinCodeHelperCallback<String> {
    public final PFLiveData val$data;

    public PFPinCodeViewModel$1(PFLiveData liveData) {
        this.val$data = liveData;
    }

    @Override // com.zenrezo.pflockscreen.security.callbacks.PFPinCodeHelperCallback
    public void onResult(PFResult<String> result) {
        this.val$data.setData(result);
    }
}
