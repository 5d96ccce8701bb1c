package tai.mengzhu.circle.activty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.*;
import static com.dashi.yhjm.R.id.*;

import android.app.AppOpsManager;
import android.os.Environment;
import android.os.Process;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhoneCleanActivityTest {
    private PhoneCleanActivity activity = start();

    private static PhoneCleanActivity start() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250); // blocks of 4096 bytes
        return Robolectric.buildActivity(PhoneCleanActivity.class).setup().get();
    }

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), new byte[size]).toFile();
    }

    private boolean idleAgain() {
        return activity.findViewById(ll_clean_controls).isShown();
    }

    private String size(long bytes) {
        return android.text.format.Formatter.formatFileSize(activity, bytes);
    }

    @Test
    public void showsStorageAndCleansCache() throws Exception {
        assertEquals("存储信息:\n总空间: " + size(4096000) + "\n已用空间: " + size(3072000) + "\n可用空间: "
                + size(1024000), text(activity, tv_storage_info));
        assertNull(ShadowToast.getTextOfLatestToast()); // all-files access is granted
        File[] files = {write(new File(activity.getCacheDir(), "a"), 1000),
                write(new File(activity.getCacheDir(), "sub/b"), 500),
                write(new File(activity.getExternalCacheDir(), "c"), 300)};
        click(activity, btn_clean_cache);
        assertShown("正在清理缓存...");
        assertFalse(idleAgain());
        until(this::idleAgain);
        assertShown("缓存清理完成\n清理了 " + size(1800) + " 的缓存");
        for (File file : files) assertFalse(file.exists());
    }

    @Test
    public void withoutAllFilesAccessATipAndTheOtherTwoJobs() throws Exception {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        activity = start();
        assertEquals("需要存储管理权限", ShadowToast.getTextOfLatestToast());
        click(activity, btn_clean_bg_processes);
        until(() -> dialogText().contains("后台进程清理完成\n清理了 5 个后台进程"));
        click(activity, btn_analyze_storage);
        until(this::idleAgain);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("存储空间分析报告:\n1. 应用数据占用较大"));
        assertEquals(90, ((ProgressBar) activity.findViewById(progress_bar)).getProgress()); // steps of 15
    }
}
