/*
 * Runnable that defers handling of a Play services ApiException to MainActivity. Kind 0 passes the
 * activity and error to handleSignInException, and any other kind passes them to showSignInError.
 */
package com.rendatia.januslock;

import com.google.android.gms.common.api.ApiException;

public final class MainActivityErrorRunnable implements Runnable {
    public final MainActivity activity;
    /**
     * The exception is captured at construction, so run handles that one exception even if later
     * errors occur.
     */
    public final ApiException error;
    public final int kind;

    public MainActivityErrorRunnable(MainActivity mainActivity, ApiException apiException, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.error = apiException;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.handleSignInException(this.activity, this.error);
                return;
            default:
                MainActivity.showSignInError(this.activity, this.error);
                return;
        }
    }
}
