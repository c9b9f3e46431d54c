package mapper

import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import net.obtefen.tv.R

/** Base of every layout binding: the root view, the dirty flags and the rebind step. */
abstract class ScreenBinding(@JvmField val root: View) {
    @JvmField
    var dirtyFlags = 0L

    /** Keeps this binding on [view] under the data binding tag key. */
    fun setRootTag(view: View) {
        view.setTag(R.id.dataBinding, this)
    }

    fun invalidateAll() {
        dirtyFlags = -1L
    }

    /** Runs the binding expressions once when something was marked dirty. */
    fun executePendingBindings() {
        if (dirtyFlags == 0L) return
        dirtyFlags = 0L
        executeBindings()
    }

    protected open fun executeBindings() {}

    companion object {
        /** Slot 0 is the root; every view whose id is in [viewsWithIds] goes to the slot stored for it. */
        @JvmStatic
        fun mapBindings(root: View, count: Int, includes: Any?, viewsWithIds: SparseIntArray?): Array<Any?> {
            val mapped = arrayOfNulls<Any>(count)
            fun walk(view: View) {
                val index = if (view === root) 0 else viewsWithIds?.get(view.id, -1) ?: -1
                if (index in 0 until count) mapped[index] = view
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(root)
            return mapped
        }
    }
}
