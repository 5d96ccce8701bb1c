/*
 * End-to-end tests of video compression that build real clips with the ffmpeg tool, feed them to
 * the activity as a picker result, and check the outputs with ffprobe. pick builds the activity,
 * clicks the select button and answers the intent it started with a ClipData of file URIs. The
 * tests then wait on the main looper with UiWait.until while the activity's background work posts
 * its results back. The static helpers run, probe and video are reused by
 * VideoTransformActivityTest.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.*;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dashi.yhjm.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressActivityTest {
    /**
     * Each test gets a fresh directory for its clips, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Merges stderr into stdout and reads the output fully before waitFor, so the child cannot
     * block on a full pipe; a nonzero exit fails with that output as the message.
     */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** Width, height and duration in ms as ffprobe reads them; fails when it cannot. */
    static String[] probe(File f) throws Exception {
        // nw=1:nk=1 prints bare values one per line, with the stream fields first and then the
        // format duration, so the split gives width, height and seconds, e.g. "2.000000" becomes
        // 2000 ms.
        String[] v = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1:nk=1", f.getPath()).split("\\s+");
        return new String[]{v[0], v[1], String.valueOf(Math.round(Double.parseDouble(v[2]) * 1000))};
    }

    /** A video with sound, made with ffmpeg, of the size and length asked. */
    static File video(File dir, String name, String size, int seconds) throws Exception {
        File f = new File(dir, name);
        // There are two lavfi inputs, a test pattern of the given size and a sine tone, both
        // lasting the given seconds; MPEG-4 at -q:v 2 keeps the source large, so a compressed
        // output should come out smaller.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=s=" + size + ":d=" + seconds + ":r=30", "-f", "lavfi",
                "-i", "sine=d=" + seconds, "-c:v", "mpeg4", "-q:v", "2", "-c:a", "aac", "-shortest", f.getPath());
        return f;
    }

    static VideoCompressActivity pick(File... videos) {
        VideoCompressActivity a = Robolectric.buildActivity(VideoCompressActivity.class).setup().get();
        click(a, R.id.tv_select_video);
        // An empty label with the first file, then one item per further file, is how a
        // multi-select result carries several videos.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(videos[0]));
        for (int i = 1; i < videos.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(videos[i])));
        Intent data = new Intent();
        data.setClipData(clip);
        // Delivers RESULT_OK for the intent the select click started, as if the user had picked;
        // the idle call lets the screen update for the picked files.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, data);
        idle();
        return a;
    }

    @Test
    public void compressesTwoVideosAndSavesThemToTheGallery() throws Exception {
        File v1 = video(tmp.getRoot(), "a.mp4", "1920x1080", 2);
        File v2 = video(tmp.getRoot(), "b.mp4", "1280x720", 2);
        VideoCompressActivity a = pick(v1, v2);
        assertEquals("批量压缩 (2个视频)", text(a, R.id.tv_compress));
        click(a, R.id.tv_res_480p);
        click(a, R.id.tv_quality_low);
        click(a, R.id.tv_compress);
        // The user dismisses the tip and picks again while the batch runs: the batch goes on.
        until(() -> !text(a, R.id.tv_compress_progress).equals("压缩进度: 0%"));
        ShadowDialog.getLatestDialog().cancel();
        click(a, R.id.tv_select_video);
        MediaPicks.pick(a, v2, v1);

        File outDir = new File(a.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "压缩视频");
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "移木大师");
        RecyclerView done = a.findViewById(R.id.rv_compressed_videos);
        // The finished list turning visible marks the end of the batch.
        until(() -> done.getVisibility() == View.VISIBLE);
        assertShown("批量压缩完成，共压缩 2 个视频");
        File[] outs = outDir.listFiles();
        assertEquals(2, outs.length);
        // Lets updates posted to the list run before its row texts are read.
        idleFor(100);
        String sizes = texts(done);
        for (File out : outs) {
            assertTrue(out.length() < Math.min(v1.length(), v2.length()));
            String[] m = probe(out);
            // Both sources are 16:9, so the 480p choice should give 854x480 for each.
            assertEquals("854x480", m[0] + "x" + m[1]);
            assertEquals(2000, Long.parseLong(m[2]), 100);
            // The size label is the byte count over 1024 with one decimal, e.g. 51200 bytes shows
            // as "50.0 KB".
            assertTrue(sizes, sizes.contains(String.format(Locale.getDefault(), "%.1f KB", out.length() / 1024.0)));
        }

        // Saving runs off the UI thread: the click returns before anything is reported.
        a.findViewById(R.id.tv_save).performClick();
        // This is checked without idling the looper, so anything the save reports can only come
        // later from its worker.
        assertFalse(dialogText().contains("共保存"));
        until(() -> dialogText().contains("共保存 2 个视频到相册"));
        Set<String> inGallery = new HashSet<>();
        try (Cursor c = a.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            while (c.moveToNext()) inGallery.add(c.getString(0));
        }
        // Only the two compressed outputs are in MediaStore; the sources picked earlier add no
        // rows.
        assertEquals(Set.of(outs[0].getName(), outs[1].getName()), inGallery);
        for (File out : outs) assertEquals(out.length(), new File(gallery, out.getName()).length());
        // Gives a delayed finish time to run after the save report.
        idleFor(1000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusesWithoutVideoOrResultAndFailsOnUnreadableVideo() throws Exception {
        VideoCompressActivity empty = Robolectric.buildActivity(VideoCompressActivity.class).setup().get();
        click(empty, R.id.tv_compress);
        assertShown("请先选择视频");
        click(empty, R.id.tv_save);
        assertShown("请先压缩视频");

        // Not a video: the retriever cannot read it, so there is no size to compress to.
        File bad = tmp.newFile("bad.mp4");
        Files.write(bad.toPath(), new byte[4096]);
        VideoCompressActivity a = pick(bad);
        // A single pick shows the plain start label rather than the batch count.
        assertEquals("开始压缩", text(a, R.id.tv_compress));
        click(a, R.id.tv_compress);
        // The progress bar hiding marks the failed run's end.
        until(() -> a.findViewById(R.id.pb_compress).getVisibility() != View.VISIBLE);
        assertShown("压缩失败");
        assertEquals(View.GONE, a.findViewById(R.id.rv_compressed_videos).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_save).getVisibility());
    }
}
