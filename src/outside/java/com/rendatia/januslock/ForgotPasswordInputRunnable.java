/*
 * Runnable that passes its fragment to the register helper class: kind 0 calls onRegisterSuccess,
 * and any other kind calls onRegisterFailure.
 */
package com.rendatia.januslock;

public final class ForgotPasswordInputRunnable implements Runnable {
    public final ForgotPasswordInputFragment fragment;
    public final int kind;

    public ForgotPasswordInputRunnable(ForgotPasswordInputFragment forgotPasswordInputFragment, int kind) {
        this.kind = kind;
        this.fragment = forgotPasswordInputFragment;
    }

    @Override
    public final void run() {
        // Failure is the default branch, so any kind other than 0 can never report success.
        switch (this.kind) {
            case 0:
                ForgotPasswordInputFragment$register$1.onRegisterSuccess(this.fragment);
                return;
            default:
                ForgotPasswordInputFragment$register$1.onRegisterFailure(this.fragment);
                return;
        }
    }
}
