/*
 * Opens a rename dialog with the name before the first dot and hands the part after it to
 * RenameCallback as the extension.
 */
package tai.mengzhu.circle.activty;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import kotlin.text.StringsKt;

import lib.media.picker.entity.MediaModel;

import tai.mengzhu.circle.view.RenameDialog;

final class RenameClickListener implements View.OnClickListener {
    final AudioAdapter adapter;
    final MediaModel record;
    final BaseViewHolder holder;

    RenameClickListener(AudioAdapter adapter, MediaModel record, BaseViewHolder holder) {
        this.adapter = adapter;
        this.record = record;
        this.holder = holder;

    }

    @Override
    public final void onClick(View v) {
        // E.g. clip.mp3 gives clip and mp3; a dotless name has no piece 1, so get(1) throws, and
        // with extra dots only the first two pieces are used.
        String name = StringsKt.split(this.record.getName(), new String[]{"."}, false, 0).get(0);
        String ext = StringsKt.split(record.getName(), new String[]{"."}, false, 0).get(1);
        new RenameDialog(AudioTPActivity.getBaseActivity(adapter.activity), name, new RenameCallback(this, ext)).show();
    }
}
