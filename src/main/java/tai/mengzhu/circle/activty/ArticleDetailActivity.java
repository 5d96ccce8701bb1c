/*
 * Shows one article passed in an Intent extra. start() puts the serializable ArticleModel under
 * "article", and init(), which BaseActivity calls after setting the layout, reads it back. It then
 * gives the top bar a back button that finishes the screen, fills in the title and text, and loads
 * the image with Glide or shows the launcher icon instead.
 */
package tai.mengzhu.circle.activty;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.entity.ArticleModel;

/**
 * One article: title, image and text.
 */
public class ArticleDetailActivity extends BaseActivity {

    public static void start(Context context, ArticleModel article) {
        context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("article", article));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        topbar.setTitle("文章详情");
        topbar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(v -> finish());
        // The key has to match the one start() writes, because this is the only place the article
        // is read.
        ArticleModel article = (ArticleModel) getIntent().getSerializableExtra("article");
        ((TextView) findViewById(R.id.tv_title)).setText(article.title);
        ((TextView) findViewById(R.id.tv_content)).setText(article.content);
        ImageView image = findViewById(R.id.iv_image);
        // Null and empty addresses both take the fallback, so Glide is only given a non-empty
        // string.
        if (article.img != null && !article.img.isEmpty()) {
            Glide.with(this).load(article.img).into(image);
        } else {
            image.setImageResource(R.mipmap.ic_launcher);
        }
    }
}
