/*
 * Opens the casting screen for the row's record, captured at bind time, through the activity the
 * adapter holds.
 */
package tai.mengzhu.circle.activty;

import android.view.View;

import lib.media.picker.entity.MediaModel;

final class PlayClickListener implements View.OnClickListener {
    final AudioAdapter adapter;
    final MediaModel record;

    PlayClickListener(AudioAdapter adapter, MediaModel record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public final void onClick(View v) {
        AudioTPActivity.openTpFromItem(adapter.activity, record);
    }
}
