/*
 * Observes a Profile value and hands each new value, with the stored owner, to the
 * onProfileChanged handler of one of five screens chosen by id. The owner is an Object so that
 * both fragments and MainActivity fit, and each case casts both the owner and the value.
 */
package com.rendatia.januslock;

import androidx.lifecycle.Observer;

public final class ProfileObserver implements Observer {
    // Selects which handler this instance forwards to.
    public final int id;
    public final Object owner;

    public ProfileObserver(Object owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object obj) {
        // 0 to 3 mean AccessRightDoneFragment, LockCalibrationDirectionFragment,
        // LockSettingFragment and MainActivity; any other id means SettingFragment. A value that
        // is not a Profile makes the cast throw.
        switch (this.id) {
            case 0:
                AccessRightDoneFragment.onProfileChanged((AccessRightDoneFragment) this.owner, (Profile) obj);
                return;
            case 1:
                LockCalibrationDirectionFragment.onProfileChanged((LockCalibrationDirectionFragment) this.owner, (Profile) obj);
                return;
            case 2:
                LockSettingFragment.onProfileChanged((LockSettingFragment) this.owner, (Profile) obj);
                return;
            case 3:
                MainActivity.onProfileChanged((MainActivity) this.owner, (Profile) obj);
                return;
            default:
                SettingFragment.onProfileChanged((SettingFragment) this.owner, (Profile) obj);
                return;
        }
    }
}
