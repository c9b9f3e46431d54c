package persistence

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import registry.RegistryController

/** Owner of saved state: its lifecycle decides when state may be attached and restored. */
interface SavedStateOwner {
    fun getLifecycle(): LifecycleRegistry
}

/** Supplies the state saved under its key. */
interface StateProvider {
    fun saveState(): Bundle
}

/** Added on attach; leaves the owner's lifecycle once it is created. */
class AttachObserver(private val owner: SavedStateOwner) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) owner.getLifecycle().removeObserver(this)
    }
}

/** Saving is allowed between start and stop. */
class RegistryObserver(private val controller: RegistryController) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) controller.allowSaving = true
        else if (event == Lifecycle.Event.ON_STOP) controller.allowSaving = false
    }
}
