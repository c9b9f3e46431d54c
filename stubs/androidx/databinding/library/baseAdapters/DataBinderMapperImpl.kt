// Stand-in for the data binding library's base-adapters mapper (databinding-runtime is not served):
// an empty mapper that knows no layout.
package androidx.databinding.library.baseAdapters

import android.view.View
import mapper.ExtraUtils
import mapper.ScreenBinding

class DataBinderMapperImpl : ExtraUtils() {
    override fun collectDependencies(): List<ExtraUtils> = emptyList()
    override fun getDataBinder(layoutId: Int, view: View): ScreenBinding? = null
    override fun getDataBinderForViews(views: Array<View>, layoutId: Int): ScreenBinding? = null
}
