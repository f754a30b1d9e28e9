/*
 * Wraps a passcode-screen action on AddAccessRightPasscodeFragment as a Runnable chosen by id:
 * alerts for missing internet, generic failure, a saved passcode, a mismatch or a passcode that is
 * too short, or a refresh of the passcode dots.
 */
package com.rendatia.januslock;

public final class AddPasscodeRunnable implements Runnable {
    // Selects which handler this instance forwards to.
    public final int id;
    public final AddAccessRightPasscodeFragment fragment;

    public AddPasscodeRunnable(AddAccessRightPasscodeFragment addAccessRightPasscodeFragment, int id) {
        this.id = id;
        this.fragment = addAccessRightPasscodeFragment;
    }

    @Override
    public final void run() {
        // 0 and 1 go through the $onCreateView$2$onClick$2 class and 2 to 4 through the fragment
        // itself; every other id, 5 included, shows the too-short alert through $onCreateView$2.
        switch (this.id) {
            case 0:
                AddAccessRightPasscodeFragment$onCreateView$2$onClick$2.showNoInternetAlert(this.fragment);
                return;
            case 1:
                AddAccessRightPasscodeFragment$onCreateView$2$onClick$2.showGenericErrorAlert(this.fragment);
                return;
            case 2:
                AddAccessRightPasscodeFragment.showPasscodeSavedAlert(this.fragment);
                return;
            case 3:
                AddAccessRightPasscodeFragment.showPasscodeMismatchAlert(this.fragment);
                return;
            case 4:
                AddAccessRightPasscodeFragment.updatePasscodeDots(this.fragment);
                return;
            default:
                AddAccessRightPasscodeFragment$onCreateView$2.showPasscodeTooShortAlert(this.fragment);
                return;
        }
    }
}
