/*
 * Passes every checked-state change straight to a static handler on AccessRightConfigFragment; it
 * holds no state, so one instance can serve any number of buttons.
 */
package com.rendatia.januslock;

import android.widget.CompoundButton;

public final class SingleTimeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public SingleTimeCheckListener() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AccessRightConfigFragment.onSingleTimeCheckedChanged(compoundButton, isChecked);
    }
}
