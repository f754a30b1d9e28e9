/*
 * Forwards a click on the settings screen to SettingFragment's delete-account, copy-email or
 * logout handler, chosen by the id given at construction.
 */
package com.rendatia.januslock;

import android.view.View;

public final class SettingClickListener implements View.OnClickListener {
    // Selects which handler this instance forwards to.
    public final int id;
    public final SettingFragment fragment;

    public SettingClickListener(SettingFragment settingFragment, int id) {
        this.id = id;
        this.fragment = settingFragment;
    }

    @Override
    public final void onClick(View view) {
        // 0 deletes the account and 1 copies the email; any other id, 2 or otherwise, reaches the
        // logout handler.
        switch (this.id) {
            case 0:
                SettingFragment.onDeleteAccountClicked(this.fragment, view);
                return;
            case 1:
                SettingFragment.onCopyEmailClicked(this.fragment, view);
                return;
            default:
                SettingFragment.onLogoutClicked(this.fragment, view);
                return;
        }
    }
}
