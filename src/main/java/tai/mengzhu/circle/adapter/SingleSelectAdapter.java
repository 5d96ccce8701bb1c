/*
 * Adds single-choice selection to BaseQuickAdapter: one selected index, with the old and new rows
 * redrawn when it moves.
 */
package tai.mengzhu.circle.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract  class SingleSelectAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    /**
     * Defaults to 0, so the first item counts as selected before any call to selectPosition.
     */
    protected int selectedPosition;

    public SingleSelectAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Returns false when the position is already selected or past the last item. Otherwise it
     * redraws both rows: with 2 selected, selecting 5 refreshes rows 2 and 5 and returns true.
     */
    public boolean selectPosition(int position) {
        if (selectedPosition == position) {
            return false;
        }
        if (position > getItemCount() - 1) {
            return false;
        }

        int lastPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(lastPosition);
        notifyItemChanged(selectedPosition);
        return true;
    }
}
