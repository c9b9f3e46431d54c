package containers

import java.util.WeakHashMap

/** Entries in insertion order; the iterators taken over it are tracked. */
class IterableMap {
    @JvmField
    val entries = LinkedHashMap<Any, Any>()

    @JvmField
    val iterators = WeakHashMap<MapIterator, Boolean>()

    /** Keeps the first value put under [key] and returns it, or null when [value] was added. */
    fun put(key: Any, value: Any): Any? = entries[key] ?: run { entries[key] = value; null }
}

/** Iterates over a snapshot of the map's entries. */
class MapIterator(map: IterableMap) : Iterator<Map.Entry<Any, Any>> by map.entries.entries.toList().iterator()
