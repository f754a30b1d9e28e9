/*
 * Wraps one of three follow-up actions on UnlockHistoryFragment as a Runnable that calls static
 * methods on UnlockHistoryFragment$onActivityCreated$1 with the stored fragment.
 */
package com.rendatia.januslock;

public final class UnlockHistoryRunnable implements Runnable {
    // Selects which handler this instance forwards to.
    public final int id;
    public final UnlockHistoryFragment fragment;

    public UnlockHistoryRunnable(UnlockHistoryFragment unlockHistoryFragment, int id) {
        this.id = id;
        this.fragment = unlockHistoryFragment;
    }

    @Override
    public final void run() {
        // Id 0 refreshes the adapter and 1 shows the no-internet dialog; every other id shows the
        // error dialog.
        switch (this.id) {
            case 0:
                UnlockHistoryFragment$onActivityCreated$1.refreshAdapter(this.fragment);
                return;
            case 1:
                UnlockHistoryFragment$onActivityCreated$1.showNoInternetDialog(this.fragment);
                return;
            default:
                UnlockHistoryFragment$onActivityCreated$1.showErrorDialog(this.fragment);
                return;
        }
    }
}
