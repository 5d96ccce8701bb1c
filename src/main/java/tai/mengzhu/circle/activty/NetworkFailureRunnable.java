/*
 * Runs on the UI thread after a failed request, closing the loading dialog before telling the user
 * the network failed.
 */
package tai.mengzhu.circle.activty;

import android.widget.Toast;

class NetworkFailureRunnable implements Runnable {
  final SearchCallback callback;

  NetworkFailureRunnable(SearchCallback callback) {
    this.callback = callback;
  }

    public void run() {
      callback.activity.dismissLoadingDialog();
      Toast.makeText(callback.activity, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
    }
}
