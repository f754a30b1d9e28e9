/*
 * Routes key events on a view to the onKeyPressed handler of one of four done-screen fragments,
 * chosen by id. The handler's boolean is returned unchanged, so the handler decides whether
 * Android treats the key as consumed.
 */
package com.rendatia.januslock;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class FragmentKeyListener implements View.OnKeyListener {
    // Selects which handler this instance forwards to.
    public final int id;
    public final Fragment fragment;

    public FragmentKeyListener(Fragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // 0, 1 and 2 pick the access-right, forgot-password and pair-new-lock done screens; every
        // other id picks RegisterDoneFragment. The stored fragment is cast per case, so it must
        // match the id.
        switch (this.id) {
            case 0:
                return AccessRightDoneFragment.onKeyPressed((AccessRightDoneFragment) this.fragment, view, keyCode, keyEvent);
            case 1:
                return ForgotPasswordDoneFragment.onKeyPressed((ForgotPasswordDoneFragment) this.fragment, view, keyCode, keyEvent);
            case 2:
                return PairNewLockDoneFragment.onKeyPressed((PairNewLockDoneFragment) this.fragment, view, keyCode, keyEvent);
            default:
                return RegisterDoneFragment.onKeyPressed((RegisterDoneFragment) this.fragment, view, keyCode, keyEvent);
        }
    }
}
