package layouts

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import app.channel.ChannelCallbacks
import app.focus.ChannelItemBinding
import app.focus.FocusChangeDispatcher
import app.focus.LoginBinding
import mapper.ScreenBinding
import net.obtefen.tv.R

/** activity_login: views by id into the slots DataBinderMapperImpl reads. */
class PanelBinding(
    component: Any?, root: View, serverField: Button, imageLogo: ImageView, imageQris: ImageView,
    spinnerPackage: Spinner, secondaryInput: EditText, textDetails: TextView, infoText: TextView,
    primaryInput: EditText, textStatus: TextView, nameField: TextView, title: TextView?
) : LoginBinding(
    root, serverField, imageLogo, imageQris, spinnerPackage, secondaryInput, textDetails, infoText,
    primaryInput, textStatus, nameField
) {
    companion object {
        @JvmField
        val VIEWS_WITH_IDS = SparseIntArray().apply {
            put(R.id.image_logo, 1)
            put(R.id.info_text, 3)
            put(R.id.spinner_package, 4)
            put(R.id.primary_input, 5)
            put(R.id.secondary_input, 6)
            put(R.id.server_field, 7)
            put(R.id.image_qris, 8)
            put(R.id.name_field, 9)
            put(R.id.text_status, 10)
            put(R.id.text_details, 11)
        }
    }
}

/** item_channel: a tap plays the channel, the button toggles it as favourite, focus goes to the callbacks. */
class ChannelItemBindingImpl(root: View) : ChannelItemBinding(root) {
    private val channelName: TextView = root.findViewById(R.id.channel_name)

    init {
        container.setOnClickListener { boundChannel?.let { boundCallbacks?.playChannel(it, boundCatId, boundChId) } }
        root.findViewById<View>(R.id.favorite_button).setOnClickListener {
            boundChannel?.let { boundCallbacks?.toggleFavorite(it, boundChId) }
        }
    }

    override fun setCallbacks(callbacks: ChannelCallbacks?) {
        super.setCallbacks(callbacks)
        container.onFocusChangeListener = FocusChangeDispatcher().also { it.mCallback = callbacks }
    }

    override fun executeBindings() {
        channelName.text = boundChannel?.name
    }
}

// Bindings of layouts that no screen of this program inflates: the constructors the mapper calls and
// the fields it touches.

class ItemSimpleBinding(root: View) : ScreenBinding(root)
class ItemLabelBinding(root: View) : ScreenBinding(root)
class ItemToggleBinding(root: View) : ScreenBinding(root)
class ItemSwitchBinding(root: View) : ScreenBinding(root)
class ItemRowBinding(root: View) : ScreenBinding(root)

class PlayerPanelBinding(component: Any?, root: View, vararg views: View?) : ScreenBinding(root) {
    @JvmField val rootLayout: View? = views.last()
    companion object { @JvmField val VIEWS_WITH_IDS: SparseIntArray? = null }
}

class ControlsBinding(component: Any?, root: View, vararg views: View?) : ScreenBinding(root) {
    @JvmField val rootLayout: View? = views[8]
    companion object { @JvmField val VIEWS_WITH_IDS: SparseIntArray? = null }
}

class OverlayBinding(component: Any?, root: View, @JvmField val rootLayout: View?) : ScreenBinding(root) {
    companion object { @JvmField val VIEWS_WITH_IDS: SparseIntArray? = null }
}

class SearchBinding(component: Any?, root: View, vararg views: View?) : ScreenBinding(root) {
    @JvmField val taggedView: View? = views[2]
    companion object { @JvmField val VIEWS_WITH_IDS: SparseIntArray? = null }
}

class InputBinding(component: Any?, root: View, @JvmField val recyclerView: View?) : ScreenBinding(root) {
    companion object { @JvmField val VIEWS_WITH_IDS: SparseIntArray? = null }
}

class DetailBinding(component: Any?, root: View, vararg views: View?) : ScreenBinding(root) {
    companion object { @JvmField val VIEWS_WITH_IDS: SparseIntArray? = null }
}

class ThumbBinding(component: Any?, root: View, vararg views: View?) : ScreenBinding(root) {
    companion object { @JvmField val VIEWS_WITH_IDS: SparseIntArray? = null }
}

class SettingsBinding(component: Any?, root: View, localFieldCount: Int) : ScreenBinding(root) {
    companion object { @JvmField val VIEWS_WITH_IDS: SparseIntArray? = null }
}

class InfoBinding(component: Any?, root: View, vararg views: View?) : ScreenBinding(root) {
    companion object { @JvmField val VIEWS_WITH_IDS: SparseIntArray? = null }
}

class OptionsBinding(component: Any?, root: View, vararg views: View?) : ScreenBinding(root) {
    companion object { @JvmField val VIEWS_WITH_IDS: SparseIntArray? = null }
}

class PagerBinding(component: Any?, root: View, vararg views: View?) : ScreenBinding(root) {
    companion object { @JvmField val VIEWS_WITH_IDS: SparseIntArray? = null }
}
