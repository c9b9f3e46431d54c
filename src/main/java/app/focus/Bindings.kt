package app.focus

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import app.channel.ChannelCallbacks
import mapper.ScreenBinding
import net.obtefen.tv.R
import net.obtefen.tv.model.Channel

/** Binding of activity_login; layouts.PanelBinding builds it. */
abstract class LoginBinding(
    root: View,
    @JvmField val serverField: Button,
    @JvmField val imageLogo: ImageView,
    @JvmField val imageQris: ImageView,
    @JvmField val spinnerPackage: Spinner,
    @JvmField val secondaryInput: EditText,
    @JvmField val textDetails: TextView,
    @JvmField val infoText: TextView,
    @JvmField val primaryInput: EditText,
    @JvmField val textStatus: TextView,
    @JvmField val nameField: TextView
) : ScreenBinding(root)

/** Binding of item_channel, one row of the channel list; layouts.ChannelItemBindingImpl builds it. */
abstract class ChannelItemBinding(root: View) : ScreenBinding(root) {
    @JvmField val container: View = root
    protected var boundChannel: Channel? = null
    protected var boundCatId = 0
    protected var boundChId = 0
    protected var boundCallbacks: ChannelCallbacks? = null

    fun setChannel(channel: Channel?) {
        boundChannel = channel
        dirtyFlags = dirtyFlags or 1L
    }

    fun setCatId(catId: Int) {
        boundCatId = catId
    }

    fun setChId(chId: Int) {
        boundChId = chId
    }

    open fun setCallbacks(callbacks: ChannelCallbacks?) {
        boundCallbacks = callbacks
    }
}

class ItemMenuBinding(root: View) : ScreenBinding(root)

class ItemChoiceBinding(root: View) : ScreenBinding(root)

/** View binding of activity_splash. */
class ActivitySplashBinding(root: View) : ScreenBinding(root) {
    @JvmField val retryButton: Button = root.findViewById(R.id.retry_button)
    @JvmField val statusText: TextView = root.findViewById(R.id.status_text)
    @JvmField val progressBar: View = root.findViewById(R.id.progress_bar)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySplashBinding =
            ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null, false))
    }
}
