/*
 * Looks up an English word through a public dictionary web service and shows the first entry's
 * word, definitions, an example, synonyms and antonyms. A search tap trims and lowercases the
 * input, clears old results, shows a loading dialog and queues an asynchronous OkHttp call.
 * SearchCallback then hops back to the UI thread, where dismissLoadingDialog and parseResponse run
 * in that order. Those two methods are package-visible so the callback classes can reach them, and
 * the views they touch must already be bound by onCreate.
 */
package tai.mengzhu.circle.activty;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dashi.yhjm.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.Locale;

public class DictionaryActivity extends AppCompatActivity {
  // View 引用（使用 ButterKnife）
  @BindView(R.id.topbar) QMUITopBarLayout topBar;
  @BindView(R.id.et_word) EditText etWord;
  @BindView(R.id.btn_search) Button btnSearch;
  @BindView(R.id.tv_word) TextView tvWord;
  @BindView(R.id.tv_definition) TextView tvDefinition;
  @BindView(R.id.tv_example) TextView tvExample;
  @BindView(R.id.tv_synonyms) TextView tvSynonyms;
  @BindView(R.id.tv_antonyms) TextView tvAntonyms;

  private OkHttpClient httpClient;
  /**
   * Built lazily on the first search and reused afterwards, so later searches only show it again.
   */
  private QMUITipDialog loadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dictionary);

    // Binding must come before initTopBar, which reads topBar, and before any click, which reads
    // etWord.
    ButterKnife.bind(this);  // 绑定 View
    initTopBar();
    initHttpClient();
  }

  // 查询按钮点击事件
  @OnClick(R.id.btn_search)
  public void onSearchClick() {
    // Input "  Apple " is looked up as "apple". Input that is only spaces becomes empty and is
    // rejected below without sending a request.
    String word = etWord.getText().toString().trim().toLowerCase(Locale.ROOT);
    if (word.isEmpty()) {
      Toast.makeText(this, "请输入单词", Toast.LENGTH_SHORT).show();
      return;
    }

    searchWord(word);
  }

  /**
   * 初始化OkHttpClient
   */
  private void initHttpClient() {
    httpClient = new OkHttpClient();
  }

  /**
   * 初始化TopBar
   */
  private void initTopBar() {
    topBar.setTitle("词典");
    topBar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });
  }

  /**
   * 查询单词
   * @param word 要查询的单词
   */
  private void searchWord(final String word) {
    // 显示加载对话框
    showLoadingDialog();

    // 清空之前的结果
    clearResults();

    // Uri.encode escapes spaces and reserved characters, so "ice cream" goes into the path as
    // "ice%20cream".
    // The service's address is the "dictionary_url" setting, the public service by default.
    String url = getSharedPreferences("settings", MODE_PRIVATE)
        .getString("dictionary_url", "https://api.dictionaryapi.dev")
        + "/api/v2/entries/en/" + Uri.encode(word);

    Request request = new Request.Builder()
        .url(url)
        .build();

    // enqueue returns at once and runs the request off the main thread. Results reach the views
    // only through the runnables that SearchCallback posts, since TextViews may be touched only on
    // the UI thread.
    httpClient.newCall(request).enqueue(new SearchCallback(this, word));
  }

  /**
   * 清空结果显示
   */
  private void clearResults() {
    tvWord.setText("");
    tvDefinition.setText("");
    tvExample.setText("");
    tvSynonyms.setText("");
    tvAntonyms.setText("");
  }

  /**
   * 显示加载对话框
   */
  private void showLoadingDialog() {
    if (loadingDialog == null) {
      QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
      builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
      builder.setTipWord("正在查询...");
      loadingDialog = builder.create();
    }
    loadingDialog.show();
  }

  /**
   * 关闭加载对话框
   */
  final void dismissLoadingDialog() {
    // The null and isShowing checks make this a no-op before the first search and when the dialog
    // is already closed.
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  /**
   * 解析响应数据
   * @param responseData 响应数据
   * @param word 查询的单词
   */
  final void parseResponse(String responseData, String word) {
    try {
      Gson gson = new Gson();
      // A body that is not a JSON array makes Gson throw, and an empty body yields null and fails
      // at size(). Both end in the parse-failure toast, so only an empty array reaches the
      // not-found branch.
      JsonArray jsonArray = gson.fromJson(responseData, JsonArray.class);

      if (jsonArray.size() > 0) {
        JsonObject wordData = jsonArray.get(0).getAsJsonObject();

        // 解析单词
        String wordText = wordData.get("word").getAsString();

        // 解析释义
        StringBuilder definitions = new StringBuilder();
        // meanings, partOfSpeech and definitions are read without has() checks, so an entry
        // lacking any of them throws into the catch.
        JsonArray meanings = wordData.getAsJsonArray("meanings");

        for (int i = 0; i < meanings.size(); i++) {
          JsonObject meaning = meanings.get(i).getAsJsonObject();
          String partOfSpeech = meaning.get("partOfSpeech").getAsString();
          definitions.append(partOfSpeech).append(":\n");

          JsonArray definitionsArray = meaning.getAsJsonArray("definitions");
          for (int j = 0; j < definitionsArray.size(); j++) {
            JsonObject definitionObj = definitionsArray.get(j).getAsJsonObject();
            String definition = definitionObj.get("definition").getAsString();
            // Numbering restarts at 1 for each part of speech, giving "noun:", then "1." and "2.",
            // a blank line, then "verb:" starting again at "1.".
            definitions.append(j + 1).append(". ").append(definition).append("\n");

            // 处理例句
            if (definitionObj.has("example")) {
              // Each example overwrites the previous one, so the view ends with the last example
              // found across all meanings. If there is none, it stays empty from clearResults.
              String example = definitionObj.get("example").getAsString();
              tvExample.setText("例句: " + example);
            }
          }
          definitions.append("\n");
        }

        // 解析同义词和反义词
        StringBuilder synonyms = new StringBuilder();
        StringBuilder antonyms = new StringBuilder();

        for (int i = 0; i < meanings.size(); i++) {
          JsonObject meaning = meanings.get(i).getAsJsonObject();

          if (meaning.has("synonyms")) {
            JsonArray synonymsArray = meaning.getAsJsonArray("synonyms");
            for (int j = 0; j < synonymsArray.size(); j++) {
              synonyms.append(synonymsArray.get(j).getAsString()).append(", ");
            }
          }

          if (meaning.has("antonyms")) {
            JsonArray antonymsArray = meaning.getAsJsonArray("antonyms");
            for (int j = 0; j < antonymsArray.size(); j++) {
              antonyms.append(antonymsArray.get(j).getAsString()).append(", ");
            }
          }
        }

        // 移除最后的逗号和空格
        if (synonyms.length() > 0) {
          // Cutting two characters removes only the trailing separator: "big, large, " becomes
          // "big, large".
          synonyms.setLength(synonyms.length() - 2);
        }
        if (antonyms.length() > 0) {
          antonyms.setLength(antonyms.length() - 2);
        }

        // 显示结果
        tvWord.setText(wordText);
        tvDefinition.setText("释义: \n" + definitions.toString());
        tvSynonyms.setText(synonyms.length() > 0 ? "同义词: " + synonyms.toString() : "同义词: 无");
        tvAntonyms.setText(antonyms.length() > 0 ? "反义词: " + antonyms.toString() : "反义词: 无");

      } else {
        Toast.makeText(this, "单词未找到", Toast.LENGTH_SHORT).show();
      }

    } catch (Exception e) {
      // Views already filled before the failure, such as the example, keep their text.
      Toast.makeText(this, "解析数据失败", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    dismissLoadingDialog();
  }
}
