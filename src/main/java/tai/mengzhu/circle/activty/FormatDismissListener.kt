/*
 * Popup dismiss callback that does nothing; it is passed to the format list popup.
 */
package tai.mengzhu.circle.activty

import android.widget.PopupWindow

internal object FormatDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {}
}
