/*
 * Gives every RecyclerView item the same fixed left and right inset, with no top or bottom inset.
 */
package com.rendatia.januslock

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HorizontalPaddingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val currentPosition = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition

        super.getItemOffsets(outRect, currentPosition, parent)

        // Rect offsets are raw pixels, not dp; each neighbour adds 32, so adjacent items sit 64
        // pixels apart.
        val edgePadding = 32

        // same horizontal spacing on both sides of every item
        outRect.set(edgePadding, 0, edgePadding, 0)
    }
}
