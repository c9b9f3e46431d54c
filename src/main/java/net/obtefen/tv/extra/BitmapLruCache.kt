/*
 * LRU bitmap cache measuring entries in whole kilobytes, at least one per bitmap.
 */
package net.obtefen.tv.extra

import android.graphics.Bitmap
import android.util.LruCache

class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
    public override fun sizeOf(key: String, value: Bitmap): Int =
        (value.byteCount / 1024).coerceAtLeast(1)
}
