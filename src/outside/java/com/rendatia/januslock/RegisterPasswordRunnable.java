/*
 * Wraps an error display on RegisterPasswordFragment as a Runnable that calls a static method on
 * RegisterPasswordFragment$register$1 with the stored fragment.
 */
package com.rendatia.januslock;

public final class RegisterPasswordRunnable implements Runnable {
    // Selects which handler this instance forwards to.
    public final int id;
    public final RegisterPasswordFragment fragment;

    public RegisterPasswordRunnable(RegisterPasswordFragment registerPasswordFragment, int id) {
        this.id = id;
        this.fragment = registerPasswordFragment;
    }

    @Override
    public final void run() {
        // Id 0 shows the no-internet error; any other id shows the generic one.
        switch (this.id) {
            case 0:
                RegisterPasswordFragment$register$1.showNoInternetError(this.fragment);
                return;
            default:
                RegisterPasswordFragment$register$1.showGenericError(this.fragment);
                return;
        }
    }
}
