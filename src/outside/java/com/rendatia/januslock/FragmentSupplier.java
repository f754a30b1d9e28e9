/*
 * Function0 that returns the navigation arguments of the fragment it holds. The kind names the
 * class to cast to: 0 for AccessRightConfigFragment, 1 for AddAccessRightLandingFragment, and any
 * other value for SettingFragment.
 */
package com.rendatia.januslock;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

public final class FragmentSupplier implements Function0 {
    public final Fragment fragment;
    public final int kind;

    public FragmentSupplier(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // A kind that does not match the fragment's class throws ClassCastException on the first
        // invoke.
        switch (this.kind) {
            case 0:
                return AccessRightConfigFragment.getNavArgs((AccessRightConfigFragment) this.fragment);
            case 1:
                return AddAccessRightLandingFragment.getNavArgs((AddAccessRightLandingFragment) this.fragment);
            default:
                return SettingFragment.getNavArgs((SettingFragment) this.fragment);
        }
    }
}
