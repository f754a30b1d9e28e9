/*
 * Runnable that passes its fragment to the validation helper class: kind 0 calls
 * onValidationSuccess, and any other kind calls onValidationFailure.
 */
package com.rendatia.januslock;

public final class ForgotPasswordLandingRunnable implements Runnable {
    public final ForgotPasswordLandingFragment fragment;
    public final int kind;

    public ForgotPasswordLandingRunnable(ForgotPasswordLandingFragment forgotPasswordLandingFragment, int kind) {
        this.kind = kind;
        this.fragment = forgotPasswordLandingFragment;
    }

    @Override
    public final void run() {
        // Only an exact 0 reaches the success handler, and every other value is treated as a
        // validation failure.
        switch (this.kind) {
            case 0:
                ForgotPasswordLandingFragment$validateInput$1.onValidationSuccess(this.fragment);
                return;
            default:
                ForgotPasswordLandingFragment$validateInput$1.onValidationFailure(this.fragment);
                return;
        }
    }
}
