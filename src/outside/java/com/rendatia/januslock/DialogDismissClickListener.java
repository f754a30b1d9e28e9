/*
 * Handles a button press in a dialog by calling one of five static dismiss or cancel helpers,
 * chosen by id. No fragment is kept, so only the dialog and the pressed button index reach the
 * helper.
 */
package com.rendatia.januslock;

import android.content.DialogInterface;

import com.rendatia.januslock.utilities.Utils;

public final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    // Selects which handler this instance forwards to.
    public final int id;

    public DialogDismissClickListener(int id) {
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // 0 and 1 use AddAccessRightLandingFragment's dismiss and cancel, 2 uses
        // PairNewLockFragment and 3 uses SettingFragment; any other id falls back to
        // Utils.dismissDialog.
        switch (this.id) {
            case 0:
                AddAccessRightLandingFragment.dismissDialog(dialogInterface, which);
                return;
            case 1:
                AddAccessRightLandingFragment.cancelDialog(dialogInterface, which);
                return;
            case 2:
                PairNewLockFragment.dismissDialog(dialogInterface, which);
                return;
            case 3:
                SettingFragment.dismissDialog(dialogInterface, which);
                return;
            default:
                Utils.dismissDialog(dialogInterface, which);
                return;
        }
    }
}
