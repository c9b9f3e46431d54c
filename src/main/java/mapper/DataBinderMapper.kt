package mapper

import android.view.View

/** Turns an inflated layout id and its root view into the layout's binding; see DataBinderMapperImpl. */
abstract class DataBinderMapper {
    abstract fun collectDependencies(): List<DataBinderMapper>

    abstract fun getDataBinder(layoutId: Int, view: View): ScreenBinding?

    abstract fun getDataBinderForViews(views: Array<View>, layoutId: Int): ScreenBinding?
}
