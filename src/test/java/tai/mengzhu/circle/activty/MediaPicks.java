package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests of the picking screens share: files to pick, the picker's answer, waits. */
final class MediaPicks {
    /**
     * Starts a screen as the app does. As on a device, the public folders (Pictures, Movies) lie
     * under the external storage root. Statics that outlive a test are cleared first: FileProvider
     * keeps the roots (temporary folders) of the test that used it first, and ButterKnife's
     * debouncing stays off when a test ended before its looper re-enabled clicks.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> type) {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(type).setup();
    }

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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until done holds (AsyncTasks and threads post their results to it). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Bitmap shown(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    /** The words of the dialog shown last (QMUI's tip dialogs). */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : words(d.getWindow().getDecorView());
    }

    private static String words(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += words(((ViewGroup) v).getChildAt(i));
        }
        return s;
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
