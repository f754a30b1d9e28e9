// Stand-in for the PFLockScreen library (com.zenrezo.pflockscreen), which no registry serves:
// live data that the PIN view model fills with a helper result.
package com.zenrezo.pflockscreen.security.livedata;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

public class PFLiveData<T> extends MutableLiveData<T> {
    /** Sets the value at once on the main thread, posts it from any other thread. */
    public void setData(T data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(data);
        } else {
            postValue(data);
        }
    }
}
