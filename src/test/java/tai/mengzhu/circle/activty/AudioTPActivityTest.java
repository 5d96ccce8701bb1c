/*
 * Tests AudioTPActivity under Robolectric against an in-memory MediaStore provider. One test
 * covers listing stored audio, recording through RecordDialog, renaming, deleting and casting. The
 * other covers an empty store and a first denied permission request. Helpers idle the looper
 * before reading rows through RecyclerView view holders, so assertions see the adapter's latest
 * binding. The controller is the shared state, and tearDown destroys it.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.idle;
import static tai.mengzhu.circle.activty.UiWait.text;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dashi.yhjm.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lib.media.picker.entity.MediaModel;

import org.greenrobot.eventbus.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AudioTPActivityTest {

    /** MediaStore's audio table with two rows (no SQLite, which has no native runtime on Linux Arm). */
    public static class MediaProvider extends ContentProvider {
        /**
         * Column order of ROWS. query maps each projected column to its index here, so a column
         * missing from this list gives index -1 and the row copy throws.
         */
        private static final List<String> COLUMNS = Arrays.asList(Media.DISPLAY_NAME, Media.DATA, Media.SIZE,
                Media.DURATION);
        /** Newest first, as the asserted sort order asks. */
        private static final Object[][] ROWS = {{"new.mp3", "/sdcard/new.mp3", 20, 3000},
                {"clip.mp3", "/sdcard/clip.mp3", 10, 65000}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // These asserts pin down the activity's query: the external audio table, newest first.
            // The provider never sorts, because ROWS is already stored in that order.
            assertEquals(Media.EXTERNAL_CONTENT_URI, uri);
            assertEquals(Media.DATE_ADDED + " DESC", sortOrder);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] stored : ROWS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // For example, projection {DATA, DURATION} yields the rows {"/sdcard/new.mp3",
                    // 3000} and {"/sdcard/clip.mp3", 65000}.
                    row[i] = stored[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The tests only read from the provider, so the other operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<AudioTPActivity> controller;

    @After
    public void tearDown() {
        // The controller is null when a test has destroyed the activity itself, as the second test
        // does.
        if (controller != null) controller.destroy();
    }

    private AudioTPActivity start() {
        controller = Robolectric.buildActivity(AudioTPActivity.class).setup();
        return controller.get();
    }

    private static View row(AudioTPActivity activity, int position) {
        // Idling first lets pending adapter changes be laid out. findViewHolderForAdapterPosition
        // returns null for a row that is not bound, so callers only ask for positions on screen.
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(AudioTPActivity activity, int position) {
        return text(row(activity, position), R.id.tv_name);
    }

    private static int count(AudioTPActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** Starts and stops a recording in the record dialog on screen. */
    private static void recordInDialog() {
        // The first click starts recording and the second stops it, which posts the RecordEvent
        // and dismisses the popup. idle() then lets the activity handle the event.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_record).performClick();
        dialog.findViewById(R.id.btn_record).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static AlertDialog openRename(AudioTPActivity activity, int position) {
        row(activity, position).findViewById(R.id.iv_rename).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText editBox(AlertDialog dialog) {
        // android.R.id.custom is the frame AlertDialog puts a setView view into, and the EditText
        // is its only child.
        return (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
    }

    @Test
    public void listsRecordsRenamesDeletesAndCasts() {
        // Registers the provider under the "media" authority, which the MediaStore audio URI
        // resolves to.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Both permissions are granted up front, so the record button opens the recorder without
        // asking.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AudioTPActivity activity = start();

        assertEquals("new.mp3", name(activity, 0));
        assertEquals("clip.mp3", name(activity, 1));
        // 65000 ms is 65 seconds, shown as hours, minutes and seconds: 00:01:05.
        assertEquals("00:01:05", text(row(activity, 1), R.id.tv_time));
        // This row view is kept so that a later click shows a stale-looking row still acts on the
        // item its holder now holds.
        View newRow = row(activity, 0);

        activity.findViewById(R.id.iv_record).performClick();
        recordInDialog();
        // The recording is added at the top, which moves clip.mp3 to position 2.
        assertEquals(3, count(activity));
        String recorded = name(activity, 0);
        assertTrue(recorded, recorded.startsWith("record_") && recorded.endsWith(".m4a"));

        AlertDialog rename = openRename(activity, 2);
        // The box shows the name without its extension, and confirming adds it back: "song"
        // becomes "song.mp3".
        assertEquals("clip", editBox(rename).getText().toString());
        editBox(rename).setText("song");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("song.mp3", name(activity, 2));

        // The row bound at position 0 has moved to 1 since the recording came in.
        newRow.findViewById(R.id.iv_delete).performClick();
        // new.mp3 is the row removed, not the recording now at 0, so the delete resolved the
        // holder's current position.
        assertEquals(2, count(activity));
        assertEquals(recorded, name(activity, 0));
        assertEquals("song.mp3", name(activity, 1));

        row(activity, 1).findViewById(R.id.iv_tp).performClick();
        // Returns the intent the cast click started, which Robolectric records instead of
        // launching.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TPActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("song.mp3", started.<MediaModel>getParcelableExtra("MODEL").getName());
        // TYPE 3 is the value TPActivity reads as audio.
        assertEquals(3, started.getIntExtra("TYPE", 0));
    }

    @Test
    public void emptyStoreAsksForPermissionsBeforeRecording() {
        AudioTPActivity activity = start();
        // No provider is registered in this test, and the list comes up empty.
        assertEquals(0, count(activity));

        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.findViewById(R.id.iv_record).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric records permission requests without answering them, so the denial is fed
        // back by hand with the recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // No dialog opened, so a denial does not lead to the recorder.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("音频投屏需要相关权限", ShadowToast.getTextOfLatestToast());

        // Allowed the second time: the system's answer opens the recorder.
        activity.findViewById(R.id.iv_record).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // new int[2] holds two zeros, which equal PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[2]);
        recordInDialog();
        assertEquals(1, count(activity));

        // A recorded row renames like a listed one; cancelling keeps its name.
        String recorded = name(activity, 0);
        AlertDialog rename = openRename(activity, 0);
        // Cutting the last four characters drops ".m4a", matching the extension-free name the box
        // shows.
        assertEquals(recorded.substring(0, recorded.length() - 4), editBox(rename).getText().toString());
        editBox(rename).setText("other");
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(recorded, name(activity, 0));

        // Destroying here and clearing the controller keeps tearDown from destroying twice. It
        // also lets the next line check that destroy unregistered the activity from EventBus.
        controller.destroy();
        controller = null;
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
