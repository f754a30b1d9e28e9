/*
 * Forwards a checked-state change from a compound button to one of three static handlers on
 * AccessRightConfigFragment. It passes the stored fragment, the button and the new state on
 * unchanged, and the id fixed at construction decides which handler runs.
 */
package com.rendatia.januslock;

import android.widget.CompoundButton;

public final class AccessRightCheckedListener implements CompoundButton.OnCheckedChangeListener {
    // Selects which handler this instance forwards to.
    public final int id;
    public final AccessRightConfigFragment fragment;

    public AccessRightCheckedListener(AccessRightConfigFragment accessRightConfigFragment, int id) {
        this.id = id;
        this.fragment = accessRightConfigFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // 0 selects the permanent handler and 1 the schedule handler; any other id, for example 2
        // or 7, reaches the repeat handler, so no id leaves the event unhandled.
        switch (this.id) {
            case 0:
                AccessRightConfigFragment.onPermanentCheckedChanged(this.fragment, compoundButton, isChecked);
                return;
            case 1:
                AccessRightConfigFragment.onScheduleCheckedChanged(this.fragment, compoundButton, isChecked);
                return;
            default:
                AccessRightConfigFragment.onRepeatCheckedChanged(this.fragment, compoundButton, isChecked);
                return;
        }
    }
}
