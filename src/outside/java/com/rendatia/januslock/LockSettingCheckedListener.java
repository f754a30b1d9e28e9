/*
 * Checked-change listener that routes to one of five LockSettingFragment handlers, each receiving
 * the fragment, the button and its new state. The kind chosen at construction picks the handler: 0
 * to 3 map to auto-lock, sound, vibration and LED, and any other value goes to the keypad handler.
 */
package com.rendatia.januslock;

import android.widget.CompoundButton;

public final class LockSettingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final LockSettingFragment fragment;
    public final int kind;

    public LockSettingCheckedListener(LockSettingFragment lockSettingFragment, int i) {
        this.kind = i;
        this.fragment = lockSettingFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // CompoundButton delivers isChecked after the change has happened, so each handler sees
        // the state the user just set.
        switch (this.kind) {
            case 0:
                LockSettingFragment.onAutoLockChanged(this.fragment, compoundButton, isChecked);
                return;
            case 1:
                LockSettingFragment.onSoundChanged(this.fragment, compoundButton, isChecked);
                return;
            case 2:
                LockSettingFragment.onVibrationChanged(this.fragment, compoundButton, isChecked);
                return;
            case 3:
                LockSettingFragment.onLedChanged(this.fragment, compoundButton, isChecked);
                return;
            default:
                LockSettingFragment.onKeypadChanged(this.fragment, compoundButton, isChecked);
                return;
        }
    }
}
