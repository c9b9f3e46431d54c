package registry

import android.os.Bundle
import containers.IterableMap

/** Saved-state registry: the providers by key and the restored state. */
class RegistryController {
    var observers: IterableMap? = null
    var attached = false
    var restored = false
    var allowSaving = false
    var savedState: Bundle? = null
}
