/*
 * One View.OnClickListener class serves nine LockDetailFragment handlers. The kind stored at
 * construction selects which static handler receives the fragment and the clicked view. Kinds 0
 * through 7 map to back, setting, unlock, lock, add access, history, edit name and delete.
 */
package com.rendatia.januslock;

import android.view.View;

public final class LockDetailClickListener implements View.OnClickListener {
    public final LockDetailFragment fragment;
    public final int kind;

    public LockDetailClickListener(LockDetailFragment lockDetailFragment, int i) {
        this.kind = i;
        this.fragment = lockDetailFragment;
    }

    @Override
    public final void onClick(View view) {
        // Any kind with no case of its own reaches the firmware handler. A new handler therefore
        // needs its own case, or its kind will open the firmware handler instead.
        switch (this.kind) {
            case 0:
                LockDetailFragment.onBackClick(this.fragment, view);
                return;
            case 1:
                LockDetailFragment.onSettingClick(this.fragment, view);
                return;
            case 2:
                LockDetailFragment.onUnlockClick(this.fragment, view);
                return;
            case 3:
                LockDetailFragment.onLockClick(this.fragment, view);
                return;
            case 4:
                LockDetailFragment.onAddAccessClick(this.fragment, view);
                return;
            case 5:
                LockDetailFragment.onHistoryClick(this.fragment, view);
                return;
            case 6:
                LockDetailFragment.onEditNameClick(this.fragment, view);
                return;
            case 7:
                LockDetailFragment.onDeleteClick(this.fragment, view);
                return;
            default:
                LockDetailFragment.onFirmwareClick(this.fragment, view);
                return;
        }
    }
}
