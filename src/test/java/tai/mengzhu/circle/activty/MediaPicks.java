package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.idle;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the tests of the picking screens share: files to pick, the picker's answer, what was saved and shown. */
final class MediaPicks {
    static File pictures(String sub) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), sub);
    }

    /** A JPEG of w x h, blue left of x = split and red from there on. */
    static File jpeg(String name, int w, int h, int split) throws IOException {
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = i % w < split ? 0xFF0000FF : 0xFFFF0000;
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, w, 0, 0, w, h);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** Answers the picker the screen started with the files, as the system picker would. */
    static Intent pick(Activity a, File... files) {
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        ClipData clip = new ClipData("picked", new String[]{request.getType()}, new ClipData.Item(Uri.fromFile(files[0])));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent data = files.length == 1 ? new Intent().setData(Uri.fromFile(files[0])) : new Intent();
        data.setClipData(files.length == 1 ? null : clip);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        idle();
        shadowOf(a).clearNextStartedActivities();
        return request;
    }

    static void cancelPick(Activity a) {
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    static Bitmap shown(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    /** The one file a save wrote into dir, checked to be a JPEG of w x h. */
    static Bitmap savedJpeg(File dir, String prefix, int w, int h) throws IOException {
        File[] files = dir.listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(".jpg"));
        assertEquals(1, files.length);
        try (FileInputStream in = new FileInputStream(files[0])) {
            assertTrue(in.read() == 0xFF && in.read() == 0xD8);
        }
        Bitmap b = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
        return b;
    }
}
