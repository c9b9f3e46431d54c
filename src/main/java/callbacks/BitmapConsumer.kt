package callbacks

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View

/** Kind 2: the loaded bitmap becomes the background of the target view. */
class BitmapConsumer(val kind: Int, private val target: View) : consumers.BitmapConsumer {
    override fun invoke(bitmap: Bitmap) {
        target.background = BitmapDrawable(target.resources, bitmap)
    }
}
