/*
 * Runnable bound to one EditAccessNameFragment, where the kind set at construction picks one of
 * five static handlers, each given the fragment. Kinds 0 and 1 call the save helper's success and
 * failure methods, and 2 and 3 show and hide loading.
 */
package com.rendatia.januslock;

public final class EditAccessNameRunnable implements Runnable {
    public final EditAccessNameFragment fragment;
    public final int kind;

    public EditAccessNameRunnable(EditAccessNameFragment editAccessNameFragment, int i) {
        this.kind = i;
        this.fragment = editAccessNameFragment;
    }

    @Override
    public final void run() {
        // Every value outside 0 to 3 falls through to showError.
        switch (this.kind) {
            case 0:
                EditAccessNameFragment$onCreateView$2$onClick$1.onSaveSuccess(this.fragment);
                return;
            case 1:
                EditAccessNameFragment$onCreateView$2$onClick$1.onSaveFailure(this.fragment);
                return;
            case 2:
                EditAccessNameFragment.showLoading(this.fragment);
                return;
            case 3:
                EditAccessNameFragment.hideLoading(this.fragment);
                return;
            default:
                EditAccessNameFragment.showError(this.fragment);
                return;
        }
    }
}
