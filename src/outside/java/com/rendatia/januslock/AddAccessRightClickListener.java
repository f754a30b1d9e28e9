/*
 * Dispatches a click on the add-access-right landing screen to one of nine static handlers on
 * AddAccessRightLandingFragment, each receiving the stored fragment and the clicked view. The id
 * fixed in the constructor is the only thing that differs between instances, so the caller must
 * pass the id that matches the button being wired.
 */
package com.rendatia.januslock;

import android.view.View;

public final class AddAccessRightClickListener implements View.OnClickListener {
    // Selects which handler this instance forwards to.
    public final int id;
    public final AddAccessRightLandingFragment fragment;

    public AddAccessRightClickListener(AddAccessRightLandingFragment addAccessRightLandingFragment, int id) {
        this.id = id;
        this.fragment = addAccessRightLandingFragment;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0 to 5 add a user, passcode, one-day passcode, fingerprint, card or keypad; 6
        // updates firmware and 7 goes back. Any other value, such as 8 or 42, opens help.
        switch (this.id) {
            case 0:
                AddAccessRightLandingFragment.onAddUserClick(this.fragment, view);
                return;
            case 1:
                AddAccessRightLandingFragment.onAddPasscodeClick(this.fragment, view);
                return;
            case 2:
                AddAccessRightLandingFragment.onAddOneDayPasscodeClick(this.fragment, view);
                return;
            case 3:
                AddAccessRightLandingFragment.onAddFingerprintClick(this.fragment, view);
                return;
            case 4:
                AddAccessRightLandingFragment.onAddCardClick(this.fragment, view);
                return;
            case 5:
                AddAccessRightLandingFragment.onAddKeypadClick(this.fragment, view);
                return;
            case 6:
                AddAccessRightLandingFragment.onUpdateFirmwareClick(this.fragment, view);
                return;
            case 7:
                AddAccessRightLandingFragment.onBackClick(this.fragment, view);
                return;
            default:
                AddAccessRightLandingFragment.onHelpClick(this.fragment, view);
                return;
        }
    }
}
