/*
 * Runs on the UI thread with the fetched body, closing the loading dialog first and then handing
 * the text to parseResponse.
 */
package tai.mengzhu.circle.activty;

class ResponseRunnable implements Runnable {
  final SearchCallback callback;
  final String responseData;

  ResponseRunnable(SearchCallback callback, String responseData) {
    this.callback = callback;
    this.responseData = responseData;
  }

    public void run() {
            callback.activity.dismissLoadingDialog();
            callback.activity.parseResponse(responseData, callback.word);
    }
}
