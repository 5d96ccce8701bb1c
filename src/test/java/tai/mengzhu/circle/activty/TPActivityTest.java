/*
 * Robolectric test for TPActivity: it writes a 3-byte file into the app's save path and starts the
 * activity with a MediaModel for it and TYPE 3. It checks the shown name, then presses the cast
 * button. It expects a chooser wrapping a VIEW intent for audio with a read grant on a
 * FileProvider content URI. Finally it queries that URI to show the provider resolves the file's
 * name and size.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.dashi.yhjm.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lib.media.picker.entity.MediaModel;
import tai.mengzhu.circle.App;

@RunWith(RobolectricTestRunner.class)
public class TPActivityTest {

    @Test
    public void showsTheItemAndHandsItsFileToAPlayer() throws Exception {
        // The file is placed in the save path, which the provider resolves, as the query at the
        // end confirms.
        File file = new File(App.getInstance().getSavePath(), "clip.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        Intent intent = new Intent(App.getInstance(), TPActivity.class)
                .putExtra("MODEL", new MediaModel("clip.mp3", file.getPath(), 3, 65000, 0, 0)).putExtra("TYPE", 3);
        TPActivity activity = Robolectric.buildActivity(TPActivity.class, intent).setup().get();
        assertEquals("clip.mp3", UiWait.text(activity, R.id.tv_name));

        activity.findViewById(R.id.btn_cast).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        // Without the read grant, the app chosen to play the file could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.dashi.yhjm.fileprovider", uri.getAuthority());
        // The provider finds the file behind the URI: its name and size.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("clip.mp3", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The size of 3 is the three bytes written above.
            assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
