/*
 * Packages a no-argument action on an AccessRightConfigFragment as a Runnable. The constructor
 * fixes the fragment and an id, and run() calls the matching static method with that fragment. No
 * other state is held, so running one instance twice repeats the same call.
 */
package com.rendatia.januslock;

public final class AccessRightRunnable implements Runnable {
    // Selects which handler this instance forwards to.
    public final int id;
    public final AccessRightConfigFragment fragment;

    public AccessRightRunnable(AccessRightConfigFragment accessRightConfigFragment, int id) {
        this.id = id;
        this.fragment = accessRightConfigFragment;
    }

    @Override
    public final void run() {
        // Ids 0 to 4 reach methods on the AccessRightConfigFragment$onCreateView$... classes, 5
        // and 6 reach the fragment's own dialog methods and 7 the saved handler; every other id, 8
        // included, runs the deleted handler. Ids 2 and 3 both show a no-internet dialog, but
        // through different classes.
        switch (this.id) {
            case 0:
                AccessRightConfigFragment$onCreateView$2$1$1.showNoInternetDialog(this.fragment);
                return;
            case 1:
                AccessRightConfigFragment$onCreateView$2$1$1.showSomethingWentWrongDialog(this.fragment);
                return;
            case 2:
                AccessRightConfigFragment$onCreateView$3$onClick$1.showNoInternetDialog(this.fragment);
                return;
            case 3:
                AccessRightConfigFragment$onCreateView$3$onClick$2.showNoInternetDialog(this.fragment);
                return;
            case 4:
                AccessRightConfigFragment$onCreateView$3$onClick$2.showGenericErrorDialog(this.fragment);
                return;
            case 5:
                AccessRightConfigFragment.showNoInternetDialog(this.fragment);
                return;
            case 6:
                AccessRightConfigFragment.showGenericErrorDialog(this.fragment);
                return;
            case 7:
                AccessRightConfigFragment.onAccessRightSaved(this.fragment);
                return;
            default:
                AccessRightConfigFragment.onAccessRightDeleted(this.fragment);
                return;
        }
    }
}
