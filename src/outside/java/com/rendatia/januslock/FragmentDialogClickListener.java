/*
 * Forwards a dialog button press to a confirmation handler on the stored fragment, which is held
 * as a plain Fragment and cast to the type the chosen handler needs.
 */
package com.rendatia.januslock;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which handler this instance forwards to.
    public final int id;
    public final Fragment fragment;

    public FragmentDialogClickListener(Fragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Id 0 confirms the firmware update and 1 the retry, both on
        // AddAccessRightLandingFragment; any other id confirms account deletion through
        // SettingFragment, so the fragment must then be a SettingFragment or the cast throws.
        switch (this.id) {
            case 0:
                AddAccessRightLandingFragment.onUpdateFirmwareConfirmed((AddAccessRightLandingFragment) this.fragment, dialogInterface, which);
                return;
            case 1:
                AddAccessRightLandingFragment.onRetryConfirmed((AddAccessRightLandingFragment) this.fragment, dialogInterface, which);
                return;
            default:
                SettingFragment.onDeleteAccountConfirmed((SettingFragment) this.fragment, dialogInterface, which);
                return;
        }
    }
}
