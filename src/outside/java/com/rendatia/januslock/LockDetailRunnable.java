/*
 * Runnable that passes its LockDetailFragment to the request helper class: kind 0 calls
 * onRequestSuccess, and any other kind calls onRequestFailure.
 */
package com.rendatia.januslock;

public final class LockDetailRunnable implements Runnable {
    public final LockDetailFragment fragment;
    public final int kind;

    public LockDetailRunnable(LockDetailFragment lockDetailFragment, int i) {
        this.kind = i;
        this.fragment = lockDetailFragment;
    }

    @Override
    public final void run() {
        // Every value other than 0 is treated as a failed request.
        switch (this.kind) {
            case 0:
                LockDetailFragment$onCreateView$11$1$1.onRequestSuccess(this.fragment);
                return;
            default:
                LockDetailFragment$onCreateView$11$1$1.onRequestFailure(this.fragment);
                return;
        }
    }
}
