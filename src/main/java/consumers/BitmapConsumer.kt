package consumers

import android.graphics.Bitmap

/** Receives a loaded bitmap. */
interface BitmapConsumer {
    operator fun invoke(bitmap: Bitmap)
}
