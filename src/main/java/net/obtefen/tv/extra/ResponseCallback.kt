/*
 * Routes two unrelated flows through one object. On the network path, OkHttp invokes onFailure or
 * onResponse on a background thread, and each packs host, source, the forced flag and the error or
 * body text into a runnable posted to the main looper. On the saved-state path, calls must run in
 * the order attach, then restoreState, then saveState: attach registers lifecycle observers once,
 * restoreState pulls one nested bundle from the incoming state before STARTED, and saveState
 * writes that bundle back merged with each provider's current output under the same key.
 */
package net.obtefen.tv.extra

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import prefs.PlaylistHost
import java.io.IOException
import net.obtefen.tv.model.Source
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import registry.RegistryController
import persistence.AttachObserver
import persistence.RegistryObserver
import persistence.SavedStateOwner
import persistence.StateProvider
import containers.IterableMap
import containers.MapIterator
import hidden.StringDecoder

/**
 * Serves two roles chosen by the constructor: an OkHttp callback (host is PlaylistHost, source is
 * Source) or a saved-state controller (host is SavedStateOwner, source is RegistryController).
 * Calling a method of the other role fails with ClassCastException.
 */
class ResponseCallback : Callback {

    @JvmField
    val host: Any
    @JvmField
    val source: Any
    /**
     * In the network role this carries the constructor flag into the posted runnables; in the
     * state role it turns true once attach has finished, so restoreState does not attach a second
     * time.
     */
    @JvmField
    var forced = false

    constructor(playlistHost: PlaylistHost, source: Source, forced: Boolean) {
        host = playlistHost
        this.source = source
        this.forced = forced
    }

    /**
     * The controller starts with an empty IterableMap of observers, so a save before anything
     * registers writes only restored state.
     */
    constructor(savedStateRegistryOwner: SavedStateOwner) {
        host = savedStateRegistryOwner
        val controller = RegistryController()
        controller.observers = IterableMap()
        source = controller
    }

    /**
     * Both checks throw IllegalStateException: the lifecycle must still be INITIALIZED and the
     * controller must not be attached yet.
     */
    fun attach() {
        val lifecycle: LifecycleRegistry = (host as SavedStateOwner).getLifecycle()
        check(
            lifecycle.currentState == Lifecycle.State.INITIALIZED
        ) {
            StringDecoder.decode(
                "ScKit-e47ea3776ce96e94133cd69235c960b1f90d2fae7e270a4ee76258f3780251b1af7f183a17a30e855ee082782b5a0dacbfe948b023939f1714535252ffba6398b57ef443dd6e1ed473897d0b0a5fd755",
                "ScKit-4c9f6ddbe2a7601e"
            )
        }
        lifecycle.addObserver(AttachObserver(host as SavedStateOwner))
        val controller = source as RegistryController
        check(!controller.attached) {
            StringDecoder.decode(
                "ScKit-b527a324a88ba069b67ad1dc9a763a386e47d5af74af8489499002cb9d5a1beb96f8e71380054bcaf0f1a0c6a030b56c",
                "ScKit-4c9f6ddbe2a7601e"
            )
        }
        lifecycle.addObserver(RegistryObserver(controller))
        controller.attached = true
        forced = true
    }

    fun restoreState(bundle: Bundle?) {
        // Lets restoreState run without an explicit attach; after attach, forced is true and this
        // step is skipped.
        if (!forced) attach()
        val lifecycle: LifecycleRegistry = (host as SavedStateOwner).getLifecycle()
        // Restoring is refused once the lifecycle has reached STARTED, and the message appends the
        // current state for diagnosis.
        check(
            !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        ) {
            StringDecoder.decode(
                "ScKit-df9edae493d723229085a94e6e80627cf7ac0f004b4c7325287b079088e1adfcad349e66c272708c16744f4392b88c6b",
                "ScKit-5966edbb2a355567"
            ) + lifecycle.currentState
        }
        val controller = source as RegistryController
        check(
            controller.attached
        ) {
            StringDecoder.decode(
                "ScKit-642600bac48aaba10d114f81abe4a9bfcde18180fc95ea307f2d78d9288618454c11275250000ca1011029b1dae3c6a1f281d3b5d36e7e192fb65497ad2b3bcb6d448ecb366f3f79125cc18d20d0601b",
                "ScKit-5966edbb2a355567"
            )
        }
        // A second restore throws, so incoming state is read at most once.
        check(
            !controller.restored
        ) {
            StringDecoder.decode(
                "ScKit-94fa2202a05e017b9ce7a770e850fa0d8bca2351f6294a2d606b272a9de930cef342480c8e8cc665cd89dd7f0b94d2fd",
                "ScKit-5966edbb2a355567"
            )
        }
        // A null bundle, or one lacking the key, leaves savedState null but still marks the
        // controller restored.
        controller.savedState =
            if (bundle != null) bundle.getBundle(
                StringDecoder.decode(
                    "ScKit-3dae4294ed548d9641e945172fda0e723ab0651decfc297739e503d5b1b2b2f930a0c5d749c90fdd4eec096060a20b86664ff5cccbb6e1aaf54853ee799eff13",
                    "ScKit-5966edbb2a355567"
                )
            ) else null
        controller.restored = true
    }

    fun saveState(bundle: Bundle) {
        val controller = source as RegistryController
        // Seeding from savedState keeps entries of providers that have not registered again since
        // restore; a provider with the same key overwrites its old entry.
        val state = Bundle()
        val savedState = controller.savedState
        if (savedState != null) {
            state.putAll(savedState)
        }
        val observers = controller.observers as IterableMap
        val components = MapIterator(observers)
        observers.iterators.put(components, false)
        while (components.hasNext()) {
            val entry = components.next()
            // Keys must be Strings and values StateProviders, or the casts throw
            // ClassCastException.
            state.putBundle((entry.key as String), (entry.value as StateProvider).saveState())
        }
        // When nothing was restored and no provider exists, the key is omitted, so a later restore
        // yields null.
        if (!state.isEmpty) {
            bundle.putBundle(
                StringDecoder.decode(
                    "ScKit-3dae4294ed548d9641e945172fda0e723ab0651decfc297739e503d5b1b2b2f930a0c5d749c90fdd4eec096060a20b86664ff5cccbb6e1aaf54853ee799eff13",
                    "ScKit-5966edbb2a355567"
                ), state
            )
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post(
            FailureRunnable(
                (host as PlaylistHost),
                (source as Source),
                e,
                forced
            )
        )
    }

    override fun onResponse(call: Call, response: Response) {
        // The body can be read only once, so it is turned into a string before close; it is null
        // when there is no body, and the closed response still supplies its metadata to the
        // runnable.
        val responseString: String? = response.body?.string()
        response.close()
        Handler(Looper.getMainLooper()).post(
            ResponseRunnable(
                response,
                responseString,
                (host as PlaylistHost),
                (source as Source),
                forced
            )
        )
    }

}
