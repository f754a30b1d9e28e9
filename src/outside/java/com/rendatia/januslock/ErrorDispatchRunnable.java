/*
 * Defers an error display until run() is called. The constructor stores a receiver, one argument
 * and an id, and run() casts both objects to the types the chosen handler expects before calling
 * it. The argument is an Exception, an ErrorResponse or a String depending on the handler, so the
 * caller must pair each id with a receiver and argument of matching types or run() throws
 * ClassCastException.
 */
package com.rendatia.januslock;

import com.rendatia.januslock.service.responses.ErrorResponse;

public final class ErrorDispatchRunnable implements Runnable {
    // Selects which handler this instance forwards to.
    public final int id;
    /**
     * Payload for the handler: an Exception for id 0, an ErrorResponse for 2 and 9, and a String
     * for 3 to 8 and for the default.
     */
    public final Object argument;
    /**
     * The screen the error is shown on; its expected type changes with the id.
     */
    public final Object receiver;

    public ErrorDispatchRunnable(Object receiver, Object argument, int id) {
        this.id = id;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Example: new ErrorDispatchRunnable(fragment, "Timeout", 4) calls
        // LockCalibrationDetailsFragment.showErrorMessage with that fragment and text, provided
        // fragment is a LockCalibrationDetailsFragment. Ids above 9 and below 0 all go to
        // RegisterFingerprintFragment.
        switch (this.id) {
            case 0:
                AccessRightConfigFragment$onCreateView$3$onClick$1.showErrorDialog((AccessRightConfigFragment) this.receiver, (Exception) this.argument);
                return;
            case 1:
                MainActivity$processResponse$5$1.showNoInternetDialog((MainActivity) this.receiver, (MainActivity) this.argument);
                return;
            case 2:
                AddAccessRightLandingFragment.showErrorResponse((AddAccessRightLandingFragment) this.receiver, (ErrorResponse) this.argument);
                return;
            case 3:
                AddAccessRightLandingFragment.showErrorMessage((AddAccessRightLandingFragment) this.receiver, (String) this.argument);
                return;
            case 4:
                LockCalibrationDetailsFragment.showErrorMessage((LockCalibrationDetailsFragment) this.receiver, (String) this.argument);
                return;
            case 5:
                LockCalibrationDirectionFragment.showErrorMessage((LockCalibrationDirectionFragment) this.receiver, (String) this.argument);
                return;
            case 6:
                LockCalibrationDirectionL700Fragment.showErrorMessage((LockCalibrationDirectionL700Fragment) this.receiver, (String) this.argument);
                return;
            case 7:
                LockDetailFragment.showErrorMessage((LockDetailFragment) this.receiver, (String) this.argument);
                return;
            case 8:
                LockSettingFragment.showErrorMessage((LockSettingFragment) this.receiver, (String) this.argument);
                return;
            case 9:
                MainActivity.showErrorResponse((MainActivity) this.receiver, (ErrorResponse) this.argument);
                return;
            default:
                RegisterFingerprintFragment.showErrorMessage((RegisterFingerprintFragment) this.receiver, (String) this.argument);
                return;
        }
    }
}
