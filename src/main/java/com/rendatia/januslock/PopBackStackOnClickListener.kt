/*
 * On any click, pops the back stack of the NavController found from anchorView, not from the
 * clicked view.
 */
package com.rendatia.januslock

import android.view.View
import androidx.navigation.findNavController

class PopBackStackOnClickListener(val anchorView: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        this.anchorView.findNavController().popBackStack()
    }
}
