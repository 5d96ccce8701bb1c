/*
 * Fills each audio list row from a MediaModel with its name and time and hooks the delete, play
 * and rename icons to listener objects, keeping the activity so those listeners can reach the
 * screen.
 */
package tai.mengzhu.circle.activty;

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

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_time, item.getTime());
        // New listeners are made on every bind, each capturing the row's current item.
        holder.getView(R.id.iv_delete).setOnClickListener(new DeleteClickListener(this, holder));
        holder.getView(R.id.iv_tp).setOnClickListener(new PlayClickListener(this, item));
        holder.getView(R.id.iv_rename).setOnClickListener(new RenameClickListener(this, item, holder));
    }
}
