/*
 * Runs one MainActivity callback, picked by an integer kind that is fixed when the runnable is
 * built. Each run() call passes the stored activity to exactly one static handler, either on
 * MainActivity or on one of its callback holders. The class keeps no other state, so a posted
 * instance always repeats the same action.
 */
package com.rendatia.januslock;

/**
 * Runnable form of many MainActivity UI updates, so they can be posted to a thread or queue.
 */
public final class MainActivityRunnable implements Runnable {
    /**
     * The activity each handler receives as its only argument.
     */
    public final MainActivity activity;
    /**
     * Selects the branch in run(). Because it is final, an instance never changes action; for
     * example, kind 13 always refreshes the lock list.
     */
    public final int kind;

    public MainActivityRunnable(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Kinds 0 to 2 are sign-in and response callbacks, 3 to 14 update the screen, and 15 and
        // 16 are DFU start and completion.
        switch (this.kind) {
            // Kinds 0 to 2 go to callback holder classes instead of MainActivity's own static
            // methods.
            case 0:
                MainActivity$loginSSO$1.onSsoLoginSuccess(this.activity);
                return;
            case 1:
                MainActivity$loginSSO$1.onSsoLoginFailure(this.activity);
                return;
            case 2:
                MainActivity$processResponse$11$1$1.onResponseProcessed(this.activity);
                return;
            case 3:
                MainActivity.showConnectingState(this.activity);
                return;
            case 4:
                MainActivity.showConnectedState(this.activity);
                return;
            case 5:
                MainActivity.showDisconnectedState(this.activity);
                return;
            case 6:
                MainActivity.showLockOpened(this.activity);
                return;
            case 7:
                MainActivity.showLockClosed(this.activity);
                return;
            case 8:
                MainActivity.showWriteFailed(this.activity);
                return;
            case 9:
                MainActivity.showScanTimeout(this.activity);
                return;
            case 10:
                MainActivity.showDeviceNotFound(this.activity);
                return;
            case 11:
                MainActivity.hideProgress(this.activity);
                return;
            case 12:
                MainActivity.showProgress(this.activity);
                return;
            case 13:
                MainActivity.refreshLockList(this.activity);
                return;
            case 14:
                MainActivity.showUpdateFinished(this.activity);
                return;
            case 15:
                // Kinds 15 and 16 report DFU progress. DFU failure has no kind of its own and uses
                // the default branch, so an unlisted kind such as 17 also reports a failed update.
                MainActivity$mDfuProgressListener$1.onDfuStarted(this.activity);
                return;
            case 16:
                MainActivity$mDfuProgressListener$1.onDfuCompleted(this.activity);
                return;
            // Every value above 16, and any negative value, runs the DFU failure handler.
            default:
                MainActivity$mDfuProgressListener$1.onDfuFailed(this.activity);
                return;
        }
    }
}
