/*
 * Click listener for LoginLandingFragment, where the kind picks the handler that receives the
 * fragment and the view. The mapping is 0 for login, 1 for register and 2 for forgot password.
 */
package com.rendatia.januslock;

import android.view.View;

public final class LoginLandingClickListener implements View.OnClickListener {
    public final LoginLandingFragment fragment;
    public final int kind;

    public LoginLandingClickListener(LoginLandingFragment loginLandingFragment, int kind) {
        this.kind = kind;
        this.fragment = loginLandingFragment;
    }

    @Override
    public final void onClick(View view) {
        // Every other value, including negatives, goes to onSsoClick.
        switch (this.kind) {
            case 0:
                LoginLandingFragment.onLoginClick(this.fragment, view);
                return;
            case 1:
                LoginLandingFragment.onRegisterClick(this.fragment, view);
                return;
            case 2:
                LoginLandingFragment.onForgotPasswordClick(this.fragment, view);
                return;
            default:
                LoginLandingFragment.onSsoClick(this.fragment, view);
                return;
        }
    }
}
