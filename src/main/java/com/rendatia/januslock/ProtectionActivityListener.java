/*
 * Adapts one ProtectionActivity to two callback interfaces, so a single object can be given to the
 * lock-screen fragment for code creation and to a view for inset handling. Each callback passes
 * the stored activity to a static method on ProtectionActivity and does no work of its own.
 */
package com.rendatia.januslock;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.zenrezo.pflockscreen.fragments.PFLockScreenFragment;

public final class ProtectionActivityListener implements PFLockScreenFragment.OnPFLockScreenCodeCreateListener, OnApplyWindowInsetsListener {
    public final ProtectionActivity activity;

    public ProtectionActivityListener(ProtectionActivity protectionActivity) {
        this.activity = protectionActivity;
    }

    @Override
    public void onCodeCreated(String encodedCode) {
        // The encoded code string is passed on unchanged.
        ProtectionActivity.onNewCodeEntered(this.activity, encodedCode);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return ProtectionActivity.applyNavigationBarInsets(this.activity, view, windowInsetsCompat);
    }
}
