/*
 * Click listener for LockSettingFragment, where the kind picks the handler: 0 calls onSaveClick, 1
 * calls onResetClick, and any other value calls onBackClick.
 */
package com.rendatia.januslock;

import android.view.View;

public final class LockSettingClickListener implements View.OnClickListener {
    public final LockSettingFragment fragment;
    public final int kind;

    public LockSettingClickListener(LockSettingFragment lockSettingFragment, int i) {
        this.kind = i;
        this.fragment = lockSettingFragment;
    }

    @Override
    public final void onClick(View view) {
        // Back is the default branch, so any kind outside 0 and 1 acts as a back click.
        switch (this.kind) {
            case 0:
                LockSettingFragment.onSaveClick(this.fragment, view);
                return;
            case 1:
                LockSettingFragment.onResetClick(this.fragment, view);
                return;
            default:
                LockSettingFragment.onBackClick(this.fragment, view);
                return;
        }
    }
}
