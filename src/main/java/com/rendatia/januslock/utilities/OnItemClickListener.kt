package com.rendatia.januslock.utilities

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Told which row of a RecyclerView was tapped: its adapter position and its view.
 */
interface OnItemClickListener {
    fun onItemClicked(position: Int, view: View)
}

/**
 * Makes every row tappable: each row gets a click listener while it is attached, so rows that are
 * recycled or added later are covered too.
 */
fun RecyclerView.addOnItemClickListener(onClickListener: OnItemClickListener) {
    this.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            view.setOnClickListener {
                // A row being removed has no position any more; its tap is ignored.
                val position = getChildAdapterPosition(view)
                if (position != RecyclerView.NO_POSITION) {
                    onClickListener.onItemClicked(position, view)
                }
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            view.setOnClickListener(null)
        }
    })
}
