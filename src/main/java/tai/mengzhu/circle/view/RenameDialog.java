/*
 * Wraps an AlertDialog whose view is a single EditText filled with the current name and fully
 * selected on focus, so typing replaces it. The positive button passes the box's text, untrimmed,
 * to the callback. The negative button only closes the dialog.
 */
package tai.mengzhu.circle.view;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for a new name in an edit box that starts with the current one.
 */
public class RenameDialog {

    public interface Callback {
        void onConfirm(String name);
    }

    private final AlertDialog dialog;

    public RenameDialog(Context context, String name, Callback callback) {
        EditText editText = new EditText(context);
        editText.setText(name);
        editText.setSelectAllOnFocus(true);
        dialog = new AlertDialog.Builder(context)
                .setTitle("重命名")
                .setView(editText)
                .setPositiveButton("确定", (d, which) -> callback.onConfirm(editText.getText().toString()))
                .setNegativeButton("取消", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
