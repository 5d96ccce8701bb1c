package tai.mengzhu.circle.activty;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.MediaPicks.*;
import static tai.mengzhu.circle.activty.UiWait.*;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dashi.yhjm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import tai.mengzhu.circle.App;

@RunWith(RobolectricTestRunner.class)
public class VideoTransformActivityTest {

    private static Activity pickVideo() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[3000]);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), METADATA_KEY_VIDEO_HEIGHT, "720");
        Activity a = Robolectric.buildActivity(VideoTransformActivity.class).setup().get();
        click(a, R.id.tv_select_video);
        assertEquals("video/*", pick(a, video).getType());
        return a;
    }

    private static File[] outputs() {
        return new File(App.getInstance().getSavePath()).listFiles((d, n) -> n.startsWith("video_"));
    }

    @Test
    public void convertsThenSharesAndSavesToGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity a = pickVideo();
        assertEquals("🎬 视频信息\n📄 文件名：clip.mp4\n💾 文件大小：2 KB\n🎞️ 视频格式：mp4\n📏 分辨率：1280×720\n"
                + "⏱️ 时长：00:01:05\n🎯 目标格式：MP4", text(a, R.id.tv_video_info));
        click(a, R.id.tv_target_format);
        ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        formats.performItemClick(null, 1, 1);
        idle();
        assertEquals("AVI", text(a, R.id.tv_target_format));
        assertTrue(text(a, R.id.tv_video_info).endsWith("目标格式：AVI"));

        click(a, R.id.btn_start);
        assertFalse(a.findViewById(R.id.btn_start).isEnabled());
        until(() -> text(a, R.id.tv_progress).matches("转换中：[1-9]\\d*%"));
        until(() -> "转换完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_save).getVisibility());
        File out = outputs()[0];
        assertTrue(out.getName().endsWith(".avi") && out.exists());

        click(a, R.id.btn_share);
        assertEquals("分享失败：没有可用的分享应用", ShadowToast.getTextOfLatestToast());
        ComponentName sharer = new ComponentName("com.example.share", "com.example.share.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        PackageManager pm = a.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(sharer);
        shadowOf(pm).addIntentFilterForActivity(sharer, filter);
        click(a, R.id.btn_share);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/avi", send.getType());
        assertEquals("com.dashi.yhjm.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        click(a, R.id.btn_save);
        ContentValues row = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(out.getName(), row.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals("video/avi", row.getAsString(MediaStore.Video.Media.MIME_TYPE));
        assertEquals("Movies/" + a.getString(R.string.app_name), row.getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getAbsolutePath()));
        idleFor(1000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelStopsTheRunningConversion() throws Exception {
        Activity a = pickVideo();
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要存储权限才能进行视频转换", ShadowToast.getTextOfLatestToast());

        click(a, R.id.btn_start);
        until(() -> text(a, R.id.tv_progress).matches("转换中：[1-9]\\d*%"));
        click(a, R.id.btn_cancel);
        assertEquals("转换已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.pb_progress).getVisibility());
        assertFalse(a.findViewById(R.id.btn_start).isEnabled());
        until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("runConversion")));
        assertEquals("转换已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.btn_save).getVisibility());
        assertEquals(0, outputs().length);
    }
}
