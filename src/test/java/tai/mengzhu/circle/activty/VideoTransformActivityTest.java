/*
 * Tests the format conversion screen with real ffmpeg clips: pick a video, choose a target format
 * from a list dialog, convert, then share and save to MediaStore, plus the cancel and
 * unreadable-input paths. It reuses video, probe and run from VideoCompressActivityTest, pick from
 * MediaPicks and the looper helpers from UiWait. Outputs are found by their video_ prefix in the
 * app's save path, so the failure tests can check that none was left behind.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.MediaPicks.*;
import static tai.mengzhu.circle.activty.UiWait.*;
import static tai.mengzhu.circle.activty.VideoCompressActivityTest.*;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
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
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import tai.mengzhu.circle.App;

@RunWith(RobolectricTestRunner.class)
public class VideoTransformActivityTest {

    private static Activity pickVideo(File video) {
        Activity a = Robolectric.buildActivity(VideoTransformActivity.class).setup().get();
        click(a, R.id.tv_select_video);
        assertEquals("video/*", pick(a, video).getType());
        return a;
    }

    private static File[] outputs() {
        // Conversion outputs are the files in the app's save path whose names start with video_.
        return new File(App.getInstance().getSavePath()).listFiles((d, n) -> n.startsWith("video_"));
    }

    private static void chooseFormat(Activity a, int position) {
        click(a, R.id.tv_target_format);
        ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A null view still makes the list call its item click listener with the position;
        // position 2 is MOV, as the next assertion shows.
        formats.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void convertsToAnotherFormatThenSharesAndSavesItsBytesToTheGallery() throws Exception {
        // The storage permission is granted before setup so conversion is not held back waiting
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = video(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4", "320x240", 2);
        Activity a = pickVideo(video);
        // The size is the file length over 1024 with integer division, a 2-second clip reads
        // 00:00:02, and the target starts as MP4.
        assertEquals("🎬 视频信息\n📄 文件名：clip.mp4\n💾 文件大小：" + video.length() / 1024 + " KB\n🎞️ 视频格式：mp4\n"
                + "📏 分辨率：320×240\n⏱️ 时长：00:00:02\n🎯 目标格式：MP4", text(a, R.id.tv_video_info));
        chooseFormat(a, 2);
        assertEquals("MOV", text(a, R.id.tv_target_format));
        assertTrue(text(a, R.id.tv_video_info).endsWith("目标格式：MOV"));

        click(a, R.id.btn_start);
        // Start stays disabled while the conversion runs.
        assertFalse(a.findViewById(R.id.btn_start).isEnabled());
        until(() -> "转换完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_save).getVisibility());
        File out = outputs()[0];
        assertTrue(out.getName().endsWith(".mov"));
        // ffprobe names the whole mov/mp4 family this way, so this proves the container kind and
        // the .mov check proves the extension.
        assertEquals("mov,mp4,m4a,3gp,3g2,mj2", run("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "default=nw=1:nk=1", out.getPath()));
        String[] size = probe(out);
        assertEquals("320x240", size[0] + "x" + size[1]);
        // Allows 200 ms of drift in the duration after conversion.
        assertEquals(2000, Integer.parseInt(size[2]), 200);

        click(a, R.id.btn_share);
        // With no app able to take ACTION_SEND the app reports failure, so a fake sharer with a
        // matching filter is registered next.
        assertEquals("分享失败：没有可用的分享应用", ShadowToast.getTextOfLatestToast());
        ComponentName sharer = new ComponentName("com.example.share", "com.example.share.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        PackageManager pm = a.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(sharer);
        shadowOf(pm).addIntentFilterForActivity(sharer, filter);
        click(a, R.id.btn_share);
        // The started activity is a chooser, and the real send intent is inside its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/quicktime", send.getType());
        // The stream is shared through the app's FileProvider authority, not as a file URI.
        assertEquals("com.dashi.yhjm.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        click(a, R.id.btn_save);
        // The first insert the resolver saw is the gallery row for the converted file.
        ContentValues row = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(out.getName(), row.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals("video/quicktime", row.getAsString(MediaStore.Video.Media.MIME_TYPE));
        assertEquals("Movies/" + a.getString(R.string.app_name), row.getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        // Reads back the inserted row, taken to have id 1 as the first insert, and compares its
        // bytes with the output file.
        try (InputStream saved = a.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1))) {
            assertArrayEquals(Files.readAllBytes(out.toPath()), saved.readAllBytes());
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getAbsolutePath()));
        // Gives a delayed finish time to run after saving.
        idleFor(1000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelStopsTheRunningFFmpegAndLeavesNoFile() throws Exception {
        Activity a = Robolectric.buildActivity(VideoTransformActivity.class).setup().get();
        // Answers the permission request the activity made at start-up with a denial.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要存储权限才能进行视频转换", ShadowToast.getTextOfLatestToast());
        click(a, R.id.btn_start);
        assertEquals("请先选择视频文件", ShadowToast.getTextOfLatestToast());

        click(a, R.id.tv_select_video);
        // A 20-second 720p clip keeps ffmpeg busy long enough to cancel mid-run.
        pick(a, video(a.getFilesDir(), "long.mp4", "1280x720", 20));
        chooseFormat(a, 2);
        click(a, R.id.btn_start);
        // The pattern needs a nonzero percent, e.g. "转换中：7%", so the conversion has really
        // started.
        until(() -> text(a, R.id.tv_progress).matches("转换中：[1-9]\\d*%"));
        click(a, R.id.btn_cancel);
        assertEquals("转换已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.pb_progress).getVisibility());
        assertFalse(a.findViewById(R.id.btn_start).isEnabled());
        // Waits until no child process is left and no thread still has runConversion on its stack,
        // so the cancelled work has truly ended before the UI and files are checked.
        until(() -> ProcessHandle.current().children().count() == 0 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("runConversion")));
        idle();
        // A killed process must not surface afterwards as a conversion failure.
        assertFalse(texts(a.getWindow().getDecorView()).contains("转换失败"));
        assertEquals(View.GONE, a.findViewById(R.id.btn_save).getVisibility());
        assertEquals(0, outputs().length);
    }

    @Test
    public void aFileFFmpegCannotReadShowsTheErrorAndLeavesNoFile() throws Exception {
        File notVideo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.mp4");
        // 3000 zero bytes under an .mp4 name are something ffmpeg cannot read.
        Files.write(notVideo.toPath(), new byte[3000]);
        Activity a = pickVideo(notVideo);
        click(a, R.id.btn_start);
        until(() -> texts(a.getWindow().getDecorView()).contains("转换失败："));
        assertEquals(View.GONE, a.findViewById(R.id.pb_progress).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_save).getVisibility());
        assertEquals(0, outputs().length);
    }
}
