/*
 * Robolectric tests for the search flow, from the launcher's search box through SearchActivity to
 * ArticleDetailActivity. search() builds SearchActivity from an intent, checks that a progress
 * dialog appears and waits until it is dismissed, then returns the result list. The tests read the
 * rows' titles, open one article and check the detail screen's fields. They also check that a
 * query with no hits gives an empty list and that a missing query shows a failure message.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dashi.yhjm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import tai.mengzhu.circle.entity.ArticleModel;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Starts SearchActivity with the intent, waits out the search thread and returns its list. */
    private static RecyclerView search(Intent intent) throws InterruptedException {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is up as soon as setup returns, while the search is still running.
        assertTrue(progress.isShowing());
        // The dialog is dismissed when the search ends, so its closing is used as the signal that
        // the list is filled.
        until(() -> !progress.isShowing());
        return activity.findViewById(R.id.rv);
    }

    @Test
    public void launcherSearchListsArticlesAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.et_search)).setText(" 压缩 ");
        main.findViewById(R.id.btn_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The spaces around the typed query are trimmed before it is passed on under the "tv"
        // extra.
        assertEquals("压缩", intent.getStringExtra("tv"));

        RecyclerView rv = search(intent);
        ArrayList<String> titles = new ArrayList<>();
        // The loop covers only the laid-out children, in on-screen order, so the expected string
        // also checks the result order.
        for (int i = 0; i < rv.getChildCount(); i++) {
            titles.add(text(rv.getChildAt(i), R.id.tv_title));
        }
        assertEquals("[如何压缩图片, 视频压缩技巧, 文件压缩与分享]", titles.toString());

        rv.getChildAt(1).performClick();
        // The row's context is the SearchActivity itself, and it starts the detail screen with the
        // article passed as a Serializable extra.
        Intent detail = shadowOf((SearchActivity) rv.getContext()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        ArticleModel article = (ArticleModel) detail.getSerializableExtra("article");
        assertEquals("视频压缩技巧", article.title);

        ArticleDetailActivity shown = Robolectric.buildActivity(ArticleDetailActivity.class, detail).setup().get();
        assertEquals("视频压缩技巧", text(shown, R.id.tv_title));
        assertEquals(article.content, text(shown, R.id.tv_content));
        // The detail image comes from the launcher icon resource.
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) shown.findViewById(R.id.iv_image))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noMatchShowsEmptyListAndMissingQueryShowsError() throws Exception {
        Intent intent = new Intent().putExtra("tv", "不存在的词");
        // The component is set by class name so that Robolectric can build the activity from this
        // bare intent.
        intent.setClassName("com.dashi.yhjm", SearchActivity.class.getName());
        RecyclerView rv = search(intent);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, rv.getChildCount());

        // Started without the query: the search fails and says so.
        rv = search(new Intent());
        assertEquals(0, rv.getAdapter().getItemCount());
        // The whole view tree is searched because the error text is not part of the list.
        assertTrue(tree(rv.getRootView()).stream().anyMatch(v -> v instanceof TextView
                && "搜索失败，请重试".equals(((TextView) v).getText().toString())));
    }
}
