package com.rendatia.januslock;

import android.view.View;

public final class RegisterLandingClickListener implements View.OnClickListener {
    // Selects which handler this instance forwards to.
    public final int id;
    public final RegisterLandingFragment fragment;

    public RegisterLandingClickListener(RegisterLandingFragment registerLandingFragment, int id) {
        this.id = id;
        this.fragment = registerLandingFragment;
    }

    /**
     * Ids 0 to 2 pick a login handler. Any other value, negatives included, falls through to the
     * privacy-link handler, so a mistyped id fails quietly instead of throwing.
     */
    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                RegisterLandingFragment.onWechatLoginClick(this.fragment, view);
                return;
            case 1:
                RegisterLandingFragment.onFacebookLoginClick(this.fragment, view);
                return;
            case 2:
                RegisterLandingFragment.onGoogleLoginClick(this.fragment, view);
                return;
            default:
                RegisterLandingFragment.onPrivacyLinkClick(this.fragment, view);
                return;
        }
    }
}
