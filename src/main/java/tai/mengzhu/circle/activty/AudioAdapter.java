package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dashi.yhjm.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import lib.media.picker.entity.MediaModel;

public final class AudioAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    final AudioTPActivity activity;

    AudioAdapter(AudioTPActivity activity, int layoutResId) {
        super(layoutResId, null);
        this.activity = activity;

    }

    /**
     * Called on every bind, so fresh listeners replace the ones left from the row's previous item.
     * Delete and rename keep the holder so they read the position at click time; play keeps only
     * the item.
     */
    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_time, item.getTime());
        View view = holder.getView(R.id.iv_delete);

        ((ImageView)view).setOnClickListener(new DeleteClickListener(this, holder));
        view = holder.getView(R.id.iv_tp);
        ((ImageView)view).setOnClickListener(new PlayClickListener(this, item));
        view = holder.getView(R.id.iv_rename);

        ((ImageView)view).setOnClickListener(new RenameClickListener(this, item, holder));
    }
}
