/*
 * Stand-in for the media picker library (not served): picks through the system picker with the
 * config's MIME type. Picked content is copied into the app's cache so that callers get file
 * paths; a pick of fewer than the config's minimum count is not a success.
 */
package lib.media.picker.result.contract;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.activity.result.contract.ActivityResultContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lib.media.picker.entity.MediaModel;
import lib.media.picker.entity.PickerConfig;
import lib.media.picker.result.PickResult;

public class PickContract extends ActivityResultContract<PickerConfig, PickResult> {
    // Static: a screen recreated while the system picker is open registers a new contract, and
    // that one parses the result of the pick the old one launched.
    private static Context context;
    private static PickerConfig config;

    @Override
    public Intent createIntent(Context context, PickerConfig config) {
        PickContract.context = context.getApplicationContext();
        PickContract.config = config;
        Intent intent = new Intent(config.getSelectMode() == 1
                ? Intent.ACTION_GET_CONTENT : Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(config.getMimeType());
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.getMaxCount() > 1);
        return intent;
    }

    @Override
    public PickResult parseResult(int resultCode, Intent intent) {
        List<MediaModel> picked = new ArrayList<>();
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new PickResult(false, picked);
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        for (Uri uri : uris.subList(0, Math.min(uris.size(), config.getMaxCount()))) {
            try {
                picked.add(describe(toFile(uri)));
            } catch (IOException e) {
                return new PickResult(false, picked);
            }
        }
        return new PickResult(picked.size() >= Math.max(1, config.getMinCount()), picked);
    }

    private File toFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        File dir = new File(context.getCacheDir(), "picked/" + System.nanoTime());
        dir.mkdirs();
        File file = new File(dir, new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private MediaModel describe(File file) {
        int duration = 0;
        int width = 0;
        int height = 0;
        if (config.getMimeType().startsWith("image")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            width = Math.max(0, options.outWidth);
            height = Math.max(0, options.outHeight);
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (RuntimeException e) {
                // not readable as media: the item keeps its name, path and size
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }
        return new MediaModel(file.getName(), file.getPath(), file.length(), duration, width, height);
    }

    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }
}
