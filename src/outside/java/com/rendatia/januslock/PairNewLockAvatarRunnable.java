/*
 * Runnable that passes its fragment to the pairing helper class: kind 0 calls onPairSuccess, and
 * any other kind calls onPairFailure.
 */
package com.rendatia.januslock;

public final class PairNewLockAvatarRunnable implements Runnable {
    public final PairNewLockAvatarFragment fragment;
    public final int kind;

    public PairNewLockAvatarRunnable(PairNewLockAvatarFragment pairNewLockAvatarFragment, int i) {
        this.kind = i;
        this.fragment = pairNewLockAvatarFragment;
    }

    @Override
    public final void run() {
        // Failure is the default, so any kind other than 0 reports a failed pairing.
        switch (this.kind) {
            case 0:
                PairNewLockAvatarFragment$onCreateView$2$onClick$1.onPairSuccess(this.fragment);
                return;
            default:
                PairNewLockAvatarFragment$onCreateView$2$onClick$1.onPairFailure(this.fragment);
                return;
        }
    }
}
