/*
 * Observes Profile changes for a fragment and also carries a view fixed at construction, passing
 * the fragment, that view and the new Profile to the chosen handler.
 */
package com.rendatia.januslock;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

public final class ProfileViewObserver implements Observer {
    // Selects which handler this instance forwards to.
    public final int id;
    public final Fragment fragment;
    public final View view;

    public ProfileViewObserver(Fragment fragment, View view, int id) {
        this.id = id;
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onChanged(Object obj) {
        // Id 0 is AddAccessRightLandingFragment; every other id is LockDetailFragment, and the
        // stored fragment must be of that type.
        switch (this.id) {
            case 0:
                AddAccessRightLandingFragment.onProfileChanged((AddAccessRightLandingFragment) this.fragment, this.view, (Profile) obj);
                return;
            default:
                LockDetailFragment.onProfileChanged((LockDetailFragment) this.fragment, this.view, (Profile) obj);
                return;
        }
    }
}
