/*
 * Runnable that calls back into the access-right adapter with the adapter given at construction.
 * Kind 0 calls onDeleteSuccess, and any other kind calls onDeleteFailure.
 */
package com.rendatia.januslock;

public final class AccessRightAdapterRunnable implements Runnable {
    public final LockDetailFragment.AccessRightAdapter adapter;
    public final int kind;

    public AccessRightAdapterRunnable(LockDetailFragment.AccessRightAdapter accessRightAdapter, int i) {
        this.kind = i;
        this.adapter = accessRightAdapter;
    }

    @Override
    public final void run() {
        // Only 0 is matched exactly, so any other value, including a negative one, takes the
        // failure path.
        switch (this.kind) {
            case 0:
                LockDetailFragment$AccessRightAdapter$AccessRightViewHolder$bind$1$1$1.onDeleteSuccess(this.adapter);
                return;
            default:
                LockDetailFragment$AccessRightAdapter$AccessRightViewHolder$bind$1$1$1.onDeleteFailure(this.adapter);
                return;
        }
    }
}
