/*
 * Checked-change listener shared by two fragment types. The kind decides both which handler runs
 * and which type the stored Fragment is cast to: kinds 0 and 1 forward to LockDetailFragment, and
 * all other kinds go to SettingFragment.
 */
package com.rendatia.januslock;

import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

public final class FragmentCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Fragment fragment;
    public final int kind;

    public FragmentCheckedListener(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The cast happens on each event, so pairing a kind with the wrong fragment type compiles
        // but throws ClassCastException when the button is toggled.
        switch (this.kind) {
            case 0:
                LockDetailFragment.onAutoLockCheckedChanged((LockDetailFragment) this.fragment, compoundButton, isChecked);
                return;
            case 1:
                LockDetailFragment.onNotifyCheckedChanged((LockDetailFragment) this.fragment, compoundButton, isChecked);
                return;
            default:
                SettingFragment.onNotificationCheckedChanged((SettingFragment) this.fragment, compoundButton, isChecked);
                return;
        }
    }
}
