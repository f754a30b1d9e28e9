/*
 * Relays the date chosen in a DatePickerDialog to AccessRightConfigFragment as either a start date
 * or an end date, depending on the id given at construction.
 */
package com.rendatia.januslock;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class AccessRightDateListener implements DatePickerDialog.OnDateSetListener {
    // Selects which handler this instance forwards to.
    public final int id;
    public final AccessRightConfigFragment fragment;

    public AccessRightDateListener(AccessRightConfigFragment accessRightConfigFragment, int id) {
        this.id = id;
        this.fragment = accessRightConfigFragment;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // Only id 0 marks the start date; every other value sets the end date. The month argument
        // is passed on untouched, so it keeps DatePickerDialog's zero-based numbering, where
        // January is 0.
        switch (this.id) {
            case 0:
                AccessRightConfigFragment.onStartDateSet(this.fragment, datePicker, year, month, dayOfMonth);
                return;
            default:
                AccessRightConfigFragment.onEndDateSet(this.fragment, datePicker, year, month, dayOfMonth);
                return;
        }
    }
}
