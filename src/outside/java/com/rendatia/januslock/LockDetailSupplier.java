/*
 * Function0 that reads one argument of its LockDetailFragment through a static reader. Kind 0
 * returns the lock id, and any other kind returns the lock name.
 */
package com.rendatia.januslock;

import kotlin.jvm.functions.Function0;

public final class LockDetailSupplier implements Function0 {
    public final LockDetailFragment fragment;
    public final int kind;

    public LockDetailSupplier(LockDetailFragment lockDetailFragment, int i) {
        this.kind = i;
        this.fragment = lockDetailFragment;
    }

    @Override
    public final Object invoke() {
        // Nothing is cached, so each invoke reads the argument again.
        switch (this.kind) {
            case 0:
                return LockDetailFragment.readLockIdArgument(this.fragment);
            default:
                return LockDetailFragment.readLockNameArgument(this.fragment);
        }
    }
}
