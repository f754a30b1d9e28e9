/*
 * Runs one of three actions on a fragment held as a plain Fragment: the no-internet or generic
 * error on the one-day passcode screen, or starting pairing on PairNewLockFragment.
 */
package com.rendatia.januslock;

import androidx.fragment.app.Fragment;

public final class FragmentRunnable implements Runnable {
    // Selects which handler this instance forwards to.
    public final int id;
    public final Fragment fragment;

    public FragmentRunnable(Fragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // 0 and 1 need an AddAccessRightOneDayPasscodeFragment; every other id casts to
        // PairNewLockFragment and starts pairing.
        switch (this.id) {
            case 0:
                AddAccessRightOneDayPasscodeFragment$onCreateView$2$onClick$1.showNoInternetError((AddAccessRightOneDayPasscodeFragment) this.fragment);
                return;
            case 1:
                AddAccessRightOneDayPasscodeFragment$onCreateView$2$onClick$1.showGenericError((AddAccessRightOneDayPasscodeFragment) this.fragment);
                return;
            default:
                PairNewLockFragment.startPairing((PairNewLockFragment) this.fragment);
                return;
        }
    }
}
