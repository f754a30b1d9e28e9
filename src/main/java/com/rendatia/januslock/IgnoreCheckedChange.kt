/*
 * A shared checked-change listener that ignores every toggle event it receives.
 */
package com.rendatia.januslock

import android.widget.CompoundButton

object IgnoreCheckedChange :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

    }
}
