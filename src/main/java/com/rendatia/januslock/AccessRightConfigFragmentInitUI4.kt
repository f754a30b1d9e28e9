package com.rendatia.januslock

import android.widget.CompoundButton

/**
 * Holds no state, so one shared instance can serve every button.
 */
object AccessRightConfigFragmentInitUI4 :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

    }
}
