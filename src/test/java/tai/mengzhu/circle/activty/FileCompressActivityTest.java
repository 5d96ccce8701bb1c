package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.click;
import static tai.mengzhu.circle.activty.UiWait.text;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dashi.yhjm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tai.mengzhu.circle.App;

@RunWith(RobolectricTestRunner.class)
public class FileCompressActivityTest {
    private Application app;
    private FileCompressActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The system's chooser, which every picker intent goes through. */
    static void installChooser(Application app) {
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
    }

    /** A content:// Uri of the app's FileProvider. */
    static Uri contentUri(File file) {
        // FileProvider keeps its roots in a static cache, which would still name an earlier test's folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Robolectric.setupContentProvider(FileProvider.class);
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.dashi.yhjm.fileprovider", file);
    }

    static File file(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /** Entry name to content of the one zip in dir whose name starts with prefix. */
    static Map<String, String> zipContents(String prefix) throws IOException {
        File[] zips = new File(App.getInstance().getSavePath()).listFiles((d, n) -> n.startsWith(prefix));
        assertEquals(1, zips.length);
        Map<String, String> map = new HashMap<>();
        try (ZipFile zip = new ZipFile(zips[0])) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                map.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
            }
        }
        return map;
    }

    private void pick(Intent result) {
        click(activity, R.id.btn_select_files);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        shadowOf(activity).receiveResult(started.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        UiWait.idle();
    }

    @Test
    public void zipsPickedFilesAndSavesToDownloads() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        installChooser(app);
        activity = Robolectric.buildActivity(FileCompressActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.btn_compress).isEnabled());
        Uri a = Uri.fromFile(file(app.getFilesDir(), "a.txt", "alpha"));
        Uri b = contentUri(file(app.getCacheDir(), "b.txt", "bravo"));
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent picked = new Intent();
        picked.setClipData(clip);
        pick(picked);
        assertEquals("已选择 2 个文件：\n1. a.txt\n2. b.txt", text(activity, R.id.tv_selected_files));

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Files.getContentUri("external_primary"), "1"), saved);
        click(activity, R.id.btn_compress);
        UiWait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        String folder = Environment.DIRECTORY_DOWNLOADS + "/" + app.getString(R.string.app_name);
        assertEquals("压缩完成，文件已保存到: " + folder, ShadowToast.getTextOfLatestToast());

        Map<String, String> zip = zipContents("compressed_");
        assertEquals(2, zip.size());
        assertEquals("alpha", zip.get("a.txt"));
        assertEquals("bravo", zip.get("b.txt"));
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(folder, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        File zipFile = new File(App.getInstance().getSavePath(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertArrayEquals(Files.readAllBytes(zipFile.toPath()), saved.toByteArray());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionThenNoPickerAvailable() {
        activity = Robolectric.buildActivity(FileCompressActivity.class).setup().get();
        click(activity, R.id.btn_select_files);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{-1, -1});
        assertEquals("需要存储权限才能选择文件", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{0, 0});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法打开文件选择器"));
    }

    @Test
    public void cancelKeepsSelectionAndUnreadableOrRepeatedFilesAreLeftOut() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        installChooser(app);
        activity = Robolectric.buildActivity(FileCompressActivity.class).setup().get();
        Uri a = Uri.fromFile(file(app.getFilesDir(), "a.txt", "alpha"));
        pick(new Intent().setData(a));
        pick(null);
        assertEquals("已选择 1 个文件：\n1. a.txt", text(activity, R.id.tv_selected_files));
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(app.getFilesDir(), "missing.txt"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(file(app.getFilesDir(), "x/a.txt", "other"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        pick(picked);
        assertTrue(activity.findViewById(R.id.btn_compress).isEnabled());
        click(activity, R.id.btn_compress);
        UiWait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("压缩完成"));
        assertEquals(Collections.singletonMap("a.txt", "alpha"), zipContents("compressed_"));
    }
}
