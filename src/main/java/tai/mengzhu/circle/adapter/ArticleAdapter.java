/*
 * Renders ArticleModel items from item_article, showing a title, a description and an image loaded
 * with Glide or a launcher-icon fallback. A row click is passed to an optional listener.
 */
package tai.mengzhu.circle.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dashi.yhjm.R;

import java.util.List;

import tai.mengzhu.circle.entity.ArticleModel;

public class ArticleAdapter extends BaseQuickAdapter<ArticleModel, BaseViewHolder> {
    private Context context;
    private OnArticleClickListener listener;

    public interface OnArticleClickListener {
        void onArticleClick(ArticleModel article);
    }

    /**
     * The context is used only for Glide. The list is passed to BaseQuickAdapter, which holds it.
     */
    public ArticleAdapter(Context context, List<ArticleModel> articles) {
        super(R.layout.item_article, articles);
        this.context = context;
    }

    /**
     * Can be set or replaced at any time, because the listener is read when a row is clicked, not
     * when it is bound.
     */
    public void setOnArticleClickListener(OnArticleClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleModel article) {
        TextView tvTitle = helper.getView(R.id.tv_title);
        TextView tvDescription = helper.getView(R.id.tv_description);
        ImageView ivArticle = helper.getView(R.id.iv_article);

        tvTitle.setText(article.title);
        tvDescription.setText(article.des);

        // 加载图片
        if (article.img != null && !article.img.isEmpty()) {
            Glide.with(context)
                    .load(article.img)
                    .into(ivArticle);
        } else {
            ivArticle.setImageResource(R.mipmap.ic_launcher);
        }

        // 添加点击事件
        helper.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onArticleClick(article);
            }
        });
    }
}
