/*
 * Click listener that carries a receiver and an item as plain Objects. On each click it casts both
 * according to the kind and forwards them together with the clicked view. Kind 0 sends a
 * ProfileResponse.Token to the access-right adapter, 1 sends a BleDeviceData to the pair-lock
 * adapter, and any other kind sends a String array to SettingFragment.showOptionsDialog.
 */
package com.rendatia.januslock;

import android.view.View;

import com.rendatia.januslock.blemodule.BleDeviceData;
import com.rendatia.januslock.service.responses.ProfileResponse;

public final class ItemClickListener implements View.OnClickListener {
    /**
     * In the default branch this holds a SettingFragment rather than an adapter.
     */
    public final Object adapter;
    /**
     * Its type depends on the kind: Token, BleDeviceData or String[].
     */
    public final Object item;
    public final int kind;

    public ItemClickListener(Object adapter, Object item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ProfileResponse.Token token = (ProfileResponse.Token) this.item;
                LockDetailFragment.AccessRightAdapter.AccessRightViewHolder.onTokenClick((LockDetailFragment.AccessRightAdapter) this.adapter, token, view);
                return;
            case 1:
                BleDeviceData bleDeviceData = (BleDeviceData) this.item;
                PairNewLockFragment.LockAdapter.ViewHolder.onDeviceClick((PairNewLockFragment.LockAdapter) this.adapter, bleDeviceData, view);
                return;
            default:
                SettingFragment.showOptionsDialog((SettingFragment) this.adapter, (String[]) this.item, view);
                return;
        }
    }
}
