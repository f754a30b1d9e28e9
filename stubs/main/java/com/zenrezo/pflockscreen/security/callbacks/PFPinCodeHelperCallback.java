// Stand-in for the PFLockScreen library (com.zenrezo.pflockscreen), which no registry serves:
// the callback through which the PIN helper hands back its result.
package com.zenrezo.pflockscreen.security.callbacks;

import com.zenrezo.pflockscreen.security.PFResult;

public interface PFPinCodeHelperCallback<T> {
    void onResult(PFResult<T> result);
}
