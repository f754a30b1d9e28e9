/*
 * Wraps one of ten fragment actions as a Runnable: dialogs for missing internet or other failures,
 * a firmware update prompt, showing and hiding progress, and the onDfu completed, error and
 * aborted handlers. The constructor fixes the fragment and an id, and run() calls the matching
 * static method with that fragment.
 */
package com.rendatia.januslock;

public final class AddAccessRightRunnable implements Runnable {
    // Selects which handler this instance forwards to.
    public final int id;
    public final AddAccessRightLandingFragment fragment;

    public AddAccessRightRunnable(AddAccessRightLandingFragment addAccessRightLandingFragment, int id) {
        this.id = id;
        this.fragment = addAccessRightLandingFragment;
    }

    @Override
    public final void run() {
        // Ids 0 and 1 go through AddAccessRightLandingFragment$onCreateView$5$1, 2 to 6 through
        // the fragment itself, and 7 and 8 through the $mDfuProgressListener$1 class. Every id
        // outside 0 to 8 ends in onDfuAborted, for example 9 or -1.
        switch (this.id) {
            case 0:
                AddAccessRightLandingFragment$onCreateView$5$1.showNoInternetDialog(this.fragment);
                return;
            case 1:
                AddAccessRightLandingFragment$onCreateView$5$1.showSomethingWrongDialog(this.fragment);
                return;
            case 2:
                AddAccessRightLandingFragment.showNoInternetDialog(this.fragment);
                return;
            case 3:
                AddAccessRightLandingFragment.showSomethingWrongDialog(this.fragment);
                return;
            case 4:
                AddAccessRightLandingFragment.showFirmwareUpdateDialog(this.fragment);
                return;
            case 5:
                AddAccessRightLandingFragment.hideProgress(this.fragment);
                return;
            case 6:
                AddAccessRightLandingFragment.showProgress(this.fragment);
                return;
            case 7:
                AddAccessRightLandingFragment$mDfuProgressListener$1.onDfuCompleted(this.fragment);
                return;
            case 8:
                AddAccessRightLandingFragment$mDfuProgressListener$1.onDfuError(this.fragment);
                return;
            default:
                AddAccessRightLandingFragment$mDfuProgressListener$1.onDfuAborted(this.fragment);
                return;
        }
    }
}
