/*
 * Removes the tapped row from the list, reading the holder's position at click time so rows added
 * or removed earlier do not shift it to the wrong item.
 */
package tai.mengzhu.circle.activty;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

final class DeleteClickListener implements View.OnClickListener {
    final AudioAdapter adapter;
    final BaseViewHolder holder;

    DeleteClickListener(AudioAdapter adapter, BaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        adapter.removeAt(holder.getAdapterPosition());
    }
}
