/*
 * Forwards a click on the one-day passcode result screen to
 * AddAccessRightOneDayPasscodeDoneFragment, either to finish or to share, based on the id fixed at
 * construction.
 */
package com.rendatia.januslock;

import android.view.View;

public final class OneDayPasscodeDoneClickListener implements View.OnClickListener {
    // Selects which handler this instance forwards to.
    public final int id;
    public final AddAccessRightOneDayPasscodeDoneFragment fragment;

    public OneDayPasscodeDoneClickListener(AddAccessRightOneDayPasscodeDoneFragment addAccessRightOneDayPasscodeDoneFragment, int id) {
        this.id = id;
        this.fragment = addAccessRightOneDayPasscodeDoneFragment;
    }

    @Override
    public final void onClick(View view) {
        // Id 0 finishes; every other id shares, and both handlers receive the fragment and the
        // clicked view.
        switch (this.id) {
            case 0:
                AddAccessRightOneDayPasscodeDoneFragment.onDoneClick(this.fragment, view);
                return;
            default:
                AddAccessRightOneDayPasscodeDoneFragment.onShareClick(this.fragment, view);
                return;
        }
    }
}
