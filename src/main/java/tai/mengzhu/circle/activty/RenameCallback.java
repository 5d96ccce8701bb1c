/*
 * Takes the new base name from the rename dialog and re-adds the kept extension, so memo and mp3
 * give memo.mp3, then updates the row at its current position.
 */
package tai.mengzhu.circle.activty;

import tai.mengzhu.circle.view.RenameDialog;

final class RenameCallback implements RenameDialog.Callback {
    final RenameClickListener listener;
    final String suffix;

    RenameCallback(RenameClickListener listener, String suffix) {
        this.listener = listener;
        this.suffix = suffix;
    }

    @Override
    public final void onConfirm(String name) {
        listener.record.setName(name + "." + suffix);
        listener.adapter.setData(listener.holder.getAdapterPosition(), listener.record);
    }
}
