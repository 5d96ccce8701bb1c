/*
 * Stand-in for the media picker library (not served): asks for runtime permissions and reports
 * the answer. Granted permissions call onGranted at once; otherwise the system asks first.
 */
package lib.media.picker.util.permission

import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

object PermissionHelper {
    private var requests = 0

    interface Callback {
        fun onGranted()

        fun onDenied() {}
    }

    /**
     * title names the feature in the message shown when a permission is refused.
     */
    @JvmStatic
    fun request(activity: ComponentActivity, title: String, callback: Callback, vararg permissions: String) {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            callback.onGranted()
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "permission_" + requests++, ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            if (result.values.all { it }) {
                callback.onGranted()
            } else {
                Toast.makeText(activity, title + "需要相关权限", Toast.LENGTH_SHORT).show()
                callback.onDenied()
            }
        }
        launcher.launch(arrayOf(*permissions))
    }
}
