/*
 * Robolectric tests for PhoneCleanActivity that check its storage figures, cache cleaning,
 * background-process killing and storage analysis. Each test gets an activity from start(), which
 * first registers fake StatFs figures for the data directory so the storage text is predictable.
 * The tests write zero-filled files into the cache directories and press buttons through the
 * UiWait helpers. They then poll idleAgain() until the work is over and read the toast or dialog
 * text. Expected sizes go through the platform formatter, so they match whatever units the
 * activity prints.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.*;
import static com.dashi.yhjm.R.id.*;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneCleanActivityTest {
    /**
     * JUnit builds a new test instance for each test, so every test starts with its own activity;
     * the no-access test replaces it after changing the app-op mode.
     */
    private PhoneCleanActivity activity = start();

    private static PhoneCleanActivity start() {
        // The arguments are block count, free blocks and available blocks, so total is 1000 × 4096
        // = 4096000 and available is 250 × 4096 = 1024000. Used is total minus available, 3072000,
        // which is what the first assertion expects.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250); // blocks of 4096 bytes
        return Robolectric.buildActivity(PhoneCleanActivity.class).setup().get();
    }

    private static File write(File file, int size) throws Exception {
        // Parent directories are created so that nested paths such as "sub/b" can be written.
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), new byte[size]).toFile();
    }

    private boolean idleAgain() {
        // The clean controls are hidden while a job runs, and isShown is false if any ancestor is
        // hidden, so their return marks that the job is finished.
        return activity.findViewById(ll_clean_controls).isShown();
    }

    private String size(long bytes) {
        return android.text.format.Formatter.formatFileSize(activity, bytes);
    }

    @Test
    public void showsStorageAndCleansCache() throws Exception {
        assertEquals("存储信息:\n总空间: " + size(4096000) + "\n已用空间: " + size(3072000) + "\n可用空间: "
                + size(1024000), text(activity, tv_storage_info));
        // No toast at startup shows the activity found storage-management access already granted
        // and asked for nothing.
        assertNull(ShadowToast.getTextOfLatestToast()); // all-files access is granted
        File[] files = {write(new File(activity.getCacheDir(), "a"), 1000),
                write(new File(activity.getCacheDir(), "sub/b"), 500),
                write(new File(activity.getExternalCacheDir(), "c"), 300)};
        click(activity, btn_clean_cache);
        assertShown("正在清理缓存...");
        // Right after the click the worker has not finished, so the progress text is up and the
        // controls are still hidden.
        assertFalse(idleAgain());
        until(this::idleAgain);
        // 1000 + 500 + 300 = 1800 bytes, counting the internal cache, its subdirectory and the
        // external cache.
        assertShown("缓存清理完成\n清理了 " + size(1800) + " 的缓存");
        for (File file : files) assertFalse(file.exists());
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, String... packages) {
        return new ActivityManager.RunningAppProcessInfo(name, 1, packages);
    }

    @Test
    public void withoutAllFilesAccessATipAndOtherAppsBackgroundProcessesKilled() throws Exception {
        // The app-op check happens when the activity starts, so the mode is changed first and a
        // fresh activity is built afterwards.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        activity = start();
        assertEquals("需要存储管理权限", ShadowToast.getTextOfLatestToast());
        ShadowActivityManager manager = shadowOf(activity.getSystemService(ActivityManager.class));
        // Three processes are listed: the app's own, one named after its package, and one whose
        // process name carries a suffix. The expected count of 2 leaves out the app's own process.
        manager.setProcesses(List.of(process(activity.getPackageName(), activity.getPackageName()),
                process("com.example.mail", "com.example.mail"), process("com.example.maps:sync", "com.example.maps")));
        click(activity, btn_clean_bg_processes);
        until(() -> dialogText().contains("后台进程清理完成\n清理了 2 个后台进程"));
        // The package from the process's package list, not the process name with its ":sync"
        // suffix, is what the shadow last recorded being killed.
        assertEquals("com.example.maps", manager.getBackgroundPackage());
    }

    /** MediaStore with 3 images and 2 videos (Robolectric's own counts every row in each). */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Three rows are returned for the external images URI and two for any other URI. The
            // row value does not matter, since only rows are counted.
            for (int i = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? 3 : 2; i > 0; i--) {
                cursor.addRow(new Object[]{i});
            }
            return cursor;
        }

        /**
         * Returning true lets Robolectric treat the provider as ready for queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private String analyze() throws Exception {
        click(activity, btn_analyze_storage);
        until(this::idleAgain);
        // A final progress of 90 is six steps of 15, so the bar only reaches it if the analysis
        // runs all the way through.
        assertEquals(90, ((ProgressBar) activity.findViewById(progress_bar)).getProgress()); // steps of 15
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void analysisReportsTheDevicesFiguresAndTheCacheAfterCleaning() throws Exception {
        write(new File(activity.getCacheDir(), "a"), 1000);
        write(new File(activity.getExternalCacheDir(), "c"), 300);
        // Registering under the "media" authority sends the activity's MediaStore queries to
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.mail";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // The internal 1000-byte file alone gives the first figure, while the cache figure adds
        // the external one: 1000 + 300 = 1300. The installed count of 2 is the added package plus
        // the app itself.
        String report = analyze();
        assertEquals("存储空间分析报告:\n1. 应用数据占用: " + size(1000) + "\n2. 图片和视频文件: 图片 3 张, 视频 2 个\n3. 可清理的缓存文件: "
                + size(1300) + "\n4. 已安装的应用: 2 个", report);
        click(activity, btn_clean_cache);
        until(() -> dialogText().contains("缓存清理完成"));
        // After cleaning, a second analysis reports 0 B of cleanable cache.
        assertTrue(analyze().contains("\n3. 可清理的缓存文件: 0 B\n"));
    }
}
