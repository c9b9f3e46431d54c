/*
 * An open AppCompatTextView subclass that adds no behaviour of its own.
 */
package widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class BaseTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
