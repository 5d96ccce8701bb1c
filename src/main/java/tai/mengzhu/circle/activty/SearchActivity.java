/*
 * Shows search results for a query passed in the tv extra. start2 launches the screen, and init
 * sets up a list in which a tap opens ArticleDetailActivity. search shows a loading tip and runs
 * the lookup on a new thread after a one-second sleep. That thread replaces the articles field
 * with the repository's results and posts showResults or showSearchError to the main thread; both
 * hide the tip first.
 */
package tai.mengzhu.circle.activty;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.List;

import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.adapter.ArticleAdapter;
import tai.mengzhu.circle.data.ArticleRepository;
import tai.mengzhu.circle.entity.ArticleModel;

public class SearchActivity extends BaseActivity {
    @BindView(R.id.rv)
    RecyclerView rv;
    private List<ArticleModel> articles;
    private ArticleAdapter adapter;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    private QMUITipDialog progressDialog;
    /**
     * The query travels under the key tv, which init reads back.
     */
    public static void start2(Context context, String query) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("tv",query);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void init() {
       topbar.setTitle("搜索结果");
       topbar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).
               setOnClickListener(this::onBackClick);

       rv.setLayoutManager(new LinearLayoutManager(this));

       articles = new ArrayList<>();


       // The adapter starts with an empty list. Results arrive through setData, because
       // fetchArticles replaces the field with a new list.
       adapter = new ArticleAdapter(this,articles);

        rv.setAdapter(adapter);

        adapter.setOnArticleClickListener(model -> {
            ArticleDetailActivity.start(this,model);
        });

        // Null when the screen was started without the tv extra; it is passed on to the repository
        // as is.
        String query = getIntent().getStringExtra("tv");
        search(query);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void search(String q) {
        // 显示进度对话框
        showProgress();

        // 在后台线程中处理搜索
        new Thread(() -> {
            // 异步获取文章
            fetchArticles(q);
        }).start();
    }

    /**
     * Runs on the worker thread. Any exception from the sleep or from the repository shows the
     * error tip instead of results.
     */
    private void fetchArticles(String q) {
        try {
            // 延时
            Thread.sleep(1000);

            //获取列表
            articles.clear();
            // The field now points to the repository's list. The adapter keeps its old list until
            // showResults passes this one on.
            articles = ArticleRepository.getInstance().searchArticles(q);
            // Views may be touched only on the main thread, hence the post.
            new Handler(Looper.getMainLooper()).post(() -> {
                showResults();
            });
        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(() -> {
                showSearchError();
            });
        }
    }

    private void showProgress() {
        // Built once and reused for later searches.
        if (progressDialog == null) {
            QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
            builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
            builder.setTipWord("正在搜索...");
            progressDialog = builder.create();
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showResults() {
        hideProgress();
        // setData hands over the new list before the full refresh redraws it.
        adapter.setData(articles);
        adapter.notifyDataSetChanged();
    }

    private void showSearchError() {
        hideProgress();
        showErrorTip(topbar, "搜索失败，请重试");
    }
}
