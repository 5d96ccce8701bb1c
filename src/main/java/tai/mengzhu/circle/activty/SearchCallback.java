/*
 * Carries the activity and the searched word into OkHttp's background callback and forwards both
 * outcomes to the UI thread as runnables.
 */
package tai.mengzhu.circle.activty;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class SearchCallback implements Callback {
  final DictionaryActivity activity;
  final String word;

  SearchCallback(DictionaryActivity activity, String word) {
    this.activity = activity;
    this.word = word;
  }

  @Override 
  public void onFailure(Call call, final IOException e) {
    activity.runOnUiThread(new NetworkFailureRunnable(this));
  }

  @Override 
  public void onResponse(Call call, Response response) throws IOException {
    // The body is read here on the background thread, so only the finished string crosses to the
    // UI thread.
    // The service answers an unknown word with 404 and an error object, which is passed on as
    // the empty list that parseResponse reports as not found.
    final String body = response.body().string();
    final String responseData = response.code() == 404 ? "[]" : body;
    activity.runOnUiThread(new ResponseRunnable(this, responseData));
  }
}
