package bindings

import android.view.LayoutInflater
import android.view.ViewGroup
import mapper.ScreenBinding
import net.obtefen.tv.DataBinderMapperImpl

object ViewBinderFactory {
    /** Inflates [layoutId] without attaching it and returns the binding the mapper builds for its root. */
    @JvmStatic
    fun inflate(layoutId: Int, inflater: LayoutInflater, parent: ViewGroup?): ScreenBinding? =
        DataBinderMapperImpl().getDataBinder(layoutId, inflater.inflate(layoutId, parent, false))
}
