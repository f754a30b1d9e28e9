/*
 * Routes a click to AccessRightDoneFragment's done or add-another handler, passing the stored
 * fragment and the clicked view.
 */
package com.rendatia.januslock;

import android.view.View;

public final class AccessRightDoneClickListener implements View.OnClickListener {
    // Selects which handler this instance forwards to.
    public final int id;
    public final AccessRightDoneFragment fragment;

    public AccessRightDoneClickListener(AccessRightDoneFragment accessRightDoneFragment, int id) {
        this.id = id;
        this.fragment = accessRightDoneFragment;
    }

    @Override
    public final void onClick(View view) {
        // Id 0 means done; any other id, such as 1, means add another.
        switch (this.id) {
            case 0:
                AccessRightDoneFragment.onDoneClick(this.fragment, view);
                return;
            default:
                AccessRightDoneFragment.onAddAnotherClick(this.fragment, view);
                return;
        }
    }
}
