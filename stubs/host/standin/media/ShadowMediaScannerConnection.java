/*
 * Stand-in for the host's media scanner, which Robolectric's never answers: on another thread, as
 * the system's scanner does, each file is entered in MediaStore (the collection its extension
 * names, under its folder in shared storage) and the new row's URI goes to the callback, null
 * where the provider refuses the entry. Robolectric's record of the scanned paths
 * (getSavedPaths) is kept.
 */
package standin.media;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection extends org.robolectric.shadows.ShadowMediaScannerConnection {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        org.robolectric.shadows.ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        new Thread(() -> {
            for (String path : paths) {
                Uri uri = enter(context, new File(path));
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }).start();
    }

    private static Uri enter(Context context, File file) {
        String name = file.getName();
        String mimeType = String.valueOf(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase()));
        Uri collection = mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : mimeType.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : mimeType.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.getExternalStorageDirectory().toPath()
                    .relativize(file.getAbsoluteFile().getParentFile().toPath()).toString());
            return context.getContentResolver().insert(collection, values);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
