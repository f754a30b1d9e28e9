/*
 * Runnable that passes its LoginFragment to the login helper class: kind 0 calls onLoginSuccess,
 * and any other kind calls onLoginFailure.
 */
package com.rendatia.januslock;

public final class LoginRunnable implements Runnable {
    public final LoginFragment fragment;
    public final int kind;

    public LoginRunnable(LoginFragment loginFragment, int kind) {
        this.kind = kind;
        this.fragment = loginFragment;
    }

    @Override
    public final void run() {
        // Only an exact 0 is treated as success.
        switch (this.kind) {
            case 0:
                LoginFragment$login$1.onLoginSuccess(this.fragment);
                return;
            default:
                LoginFragment$login$1.onLoginFailure(this.fragment);
                return;
        }
    }
}
