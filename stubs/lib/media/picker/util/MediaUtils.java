/*
 * Stand-in for the media picker library (not served): durations, the media scanner and the
 * device's audio files.
 */
package lib.media.picker.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import lib.media.picker.entity.MediaModel;

public class MediaUtils {

    /**
     * Milliseconds as "HH:mm:ss", e.g. 65000 gives "00:01:05".
     */
    public static String formatDuration(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Hands the device's audio files to callback, newest first; an empty list when there are
     * none.
     */
    public static void loadAudioList(Context context, Function1<? super ArrayList<MediaModel>, Unit> callback) {
        ArrayList<MediaModel> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                list.add(new MediaModel(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getInt(3), 0, 0));
            }
        }
        callback.invoke(list);
    }
}
