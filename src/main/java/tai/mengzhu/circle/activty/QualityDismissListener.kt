/*
 * Popup dismiss callback that does nothing; it is passed to the quality list popup.
 */
package tai.mengzhu.circle.activty

import android.widget.PopupWindow

internal object QualityDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {}
}
