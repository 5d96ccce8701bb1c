package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.click;
import static tai.mengzhu.circle.activty.UiWait.text;

import android.app.AppOpsManager;
import android.os.Environment;
import android.os.Process;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;

import com.dashi.yhjm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PhoneCleanActivityTest {
    private PhoneCleanActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("emulated"); // the device's shared storage, mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1000 blocks of 4096 bytes, 250 of them available
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        activity = Robolectric.buildActivity(PhoneCleanActivity.class).setup().get();
    }

    private static File write(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private boolean controlsBack() {
        return activity.findViewById(R.id.ll_clean_controls).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsStorageAndCleansCache() throws IOException {
        assertEquals("存储信息:\n总空间: " + Formatter.formatFileSize(activity, 4096000L)
                + "\n已用空间: " + Formatter.formatFileSize(activity, 3072000L)
                + "\n可用空间: " + Formatter.formatFileSize(activity, 1024000L), text(activity, R.id.tv_storage_info));
        assertEquals(null, ShadowToast.getTextOfLatestToast()); // all-files access granted

        File a = write(activity.getCacheDir(), "a.tmp", 1000);
        File b = write(activity.getCacheDir(), "sub/b.tmp", 500);
        File c = write(activity.getExternalCacheDir(), "c.tmp", 300);
        click(activity, R.id.btn_clean_cache);
        assertFalse(controlsBack());
        assertTrue(UiWait.dialogText().contains("正在清理缓存..."));
        UiWait.until(this::controlsBack);
        assertTrue(UiWait.dialogText().contains(
                "缓存清理完成\n清理了 " + Formatter.formatFileSize(activity, 1800) + " 的缓存"));
        assertFalse(a.exists() || b.exists() || c.exists());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void withoutAllFilesAccessATipAndTheOtherTwoJobs() {
        AppOpsManager ops = activity.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        activity = Robolectric.buildActivity(PhoneCleanActivity.class).setup().get();
        assertEquals("需要存储管理权限", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.btn_clean_bg_processes);
        UiWait.until(() -> UiWait.dialogText().contains("后台进程清理完成\n清理了 5 个后台进程"));

        click(activity, R.id.btn_analyze_storage);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        UiWait.until(this::controlsBack);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("存储空间分析报告:\n1. 应用数据占用较大"));
        assertEquals(90, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        assertEquals("分析进度: 90%", text(activity, R.id.tv_clean_progress));
    }
}
