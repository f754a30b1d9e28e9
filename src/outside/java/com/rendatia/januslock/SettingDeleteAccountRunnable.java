/*
 * Wraps an error display from the delete-account flow as a Runnable that calls
 * SettingFragment$showDeleteAccountDialog$1$1 with the stored fragment.
 */
package com.rendatia.januslock;

public final class SettingDeleteAccountRunnable implements Runnable {
    // Selects which handler this instance forwards to.
    public final int id;
    public final SettingFragment fragment;

    public SettingDeleteAccountRunnable(SettingFragment settingFragment, int id) {
        this.id = id;
        this.fragment = settingFragment;
    }

    @Override
    public final void run() {
        // Id 0 shows the no-internet error; any other id shows the generic error.
        switch (this.id) {
            case 0:
                SettingFragment$showDeleteAccountDialog$1$1.showNoInternetError(this.fragment);
                return;
            default:
                SettingFragment$showDeleteAccountDialog$1$1.showGenericError(this.fragment);
                return;
        }
    }
}
