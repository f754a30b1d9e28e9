/*
 * Turns clicks on a numeric keypad into calls on AddAccessRightPasscodeFragment. The ten digit
 * keys, delete, clear and back each get an instance with a different id, and onClick passes the
 * stored fragment and the view to the matching static handler. Because every key goes through one
 * switch, adding a key means adding a case before the default.
 */
package com.rendatia.januslock;

import android.view.View;

public final class AddPasscodeClickListener implements View.OnClickListener {
    // Selects which handler this instance forwards to.
    public final int id;
    public final AddAccessRightPasscodeFragment fragment;

    public AddPasscodeClickListener(AddAccessRightPasscodeFragment addAccessRightPasscodeFragment, int id) {
        this.id = id;
        this.fragment = addAccessRightPasscodeFragment;
    }

    @Override
    public final void onClick(View view) {
        // The ids are not digit values: 0 to 8 stand for digits one to nine and 9 stands for zero,
        // so keys laid out 1 to 9 and then 0 can be numbered in order. 10 deletes and 11 clears;
        // every other id, 12 and up or negative, goes back.
        switch (this.id) {
            case 0:
                AddAccessRightPasscodeFragment.onDigitOneClick(this.fragment, view);
                return;
            case 1:
                AddAccessRightPasscodeFragment.onDigitTwoClick(this.fragment, view);
                return;
            case 2:
                AddAccessRightPasscodeFragment.onDigitThreeClick(this.fragment, view);
                return;
            case 3:
                AddAccessRightPasscodeFragment.onDigitFourClick(this.fragment, view);
                return;
            case 4:
                AddAccessRightPasscodeFragment.onDigitFiveClick(this.fragment, view);
                return;
            case 5:
                AddAccessRightPasscodeFragment.onDigitSixClick(this.fragment, view);
                return;
            case 6:
                AddAccessRightPasscodeFragment.onDigitSevenClick(this.fragment, view);
                return;
            case 7:
                AddAccessRightPasscodeFragment.onDigitEightClick(this.fragment, view);
                return;
            case 8:
                AddAccessRightPasscodeFragment.onDigitNineClick(this.fragment, view);
                return;
            case 9:
                AddAccessRightPasscodeFragment.onDigitZeroClick(this.fragment, view);
                return;
            case 10:
                AddAccessRightPasscodeFragment.onDeleteClick(this.fragment, view);
                return;
            case 11:
                AddAccessRightPasscodeFragment.onClearClick(this.fragment, view);
                return;
            default:
                AddAccessRightPasscodeFragment.onBackClick(this.fragment, view);
                return;
        }
    }
}
