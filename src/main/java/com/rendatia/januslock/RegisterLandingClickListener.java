/*
 * Routes a click to one of four login-page handlers on a RegisterLandingFragment, chosen by the id
 * given at construction, so one class can serve several buttons.
 */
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

    @Override
    public final void onClick(View view) {
        // Ids 0, 1 and 2 pick the WeChat, Facebook and Google handlers; every other value, such as
        // 3 or -1, falls to the privacy-link handler.
        switch (this.id) {
            case 0:
                this.fragment.onWechatLoginClick(view);
                return;
            case 1:
                this.fragment.onFacebookLoginClick(view);
                return;
            case 2:
                this.fragment.onGoogleLoginClick(view);
                return;
            default:
                this.fragment.onPrivacyLinkClick(view);
                return;
        }
    }
}
