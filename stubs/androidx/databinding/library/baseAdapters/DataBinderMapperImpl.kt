// Stand-in for the data binding library's base-adapters mapper (databinding-runtime is not served):
// an empty mapper that knows no layout.
package androidx.databinding.library.baseAdapters

import android.view.View
import mapper.DataBinderMapper
import mapper.ScreenBinding

class DataBinderMapperImpl : DataBinderMapper() {
    override fun collectDependencies(): List<DataBinderMapper> = emptyList()
    override fun getDataBinder(layoutId: Int, view: View): ScreenBinding? = null
    override fun getDataBinderForViews(views: Array<View>, layoutId: Int): ScreenBinding? = null
}
