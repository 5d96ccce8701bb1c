package tai.mengzhu.circle.activty;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import common.media.core.model.AudioFile;

import h.e0.g_2;

import tai.mengzhu.circle.view.RenameDialog;

final class RenameClickListener implements View.OnClickListener {
    final AudioAdapter adapter;
    final AudioFile record;
    final BaseViewHolder holder;

    RenameClickListener(AudioAdapter adapter, AudioFile record, BaseViewHolder holder) {
        this.adapter = adapter;
        this.record = record;
        this.holder = holder;

    }

    @Override
    public final void onClick(View v) {
        // Element 0 is offered as the editable name; element 1 goes to RenameCallback as the
        // suffix it reattaches after a dot, so the user edits only element 0.
        String name = (String)g_2.k0(this.record.getName(), new String[]{"."}, false, 0, 6, null).get(0);
        String ext = (String)g_2.k0(record.getName(), new String[]{"."}, false, 0, 6, null).get(1);
        new RenameDialog(AudioTPActivity.getBaseActivity(adapter.activity), name, new RenameCallback(this, ext)).show();
    }
}
