/*
 * Sends a click to one of five static handlers on AccessRightConfigFragment, with the stored
 * fragment and the clicked view as arguments; the handler is chosen by the id passed to the
 * constructor, which never changes afterwards.
 */
package com.rendatia.januslock;

import android.view.View;

public final class AccessRightClickListener implements View.OnClickListener {
    // Selects which handler this instance forwards to.
    public final int id;
    public final AccessRightConfigFragment fragment;

    public AccessRightClickListener(AccessRightConfigFragment accessRightConfigFragment, int id) {
        this.id = id;
        this.fragment = accessRightConfigFragment;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0 to 3 map in order to start date, end date, save and delete; any other id, such as
        // 4, goes to the back handler, so an unexpected id behaves as a back click.
        switch (this.id) {
            case 0:
                AccessRightConfigFragment.onStartDateClick(this.fragment, view);
                return;
            case 1:
                AccessRightConfigFragment.onEndDateClick(this.fragment, view);
                return;
            case 2:
                AccessRightConfigFragment.onSaveClick(this.fragment, view);
                return;
            case 3:
                AccessRightConfigFragment.onDeleteClick(this.fragment, view);
                return;
            default:
                AccessRightConfigFragment.onBackClick(this.fragment, view);
                return;
        }
    }
}
