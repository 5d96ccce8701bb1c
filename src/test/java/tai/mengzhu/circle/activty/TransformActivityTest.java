/*
 * Robolectric tests for TransformActivity, which converts an audio file to another format over a
 * cropped range. Before each test an external ffmpeg builds a 5 s sine WAV in a temporary folder,
 * and write permission is granted. The helpers drag the crop handles in milliseconds, pick a
 * format from the popup and press convert, then check the tip on screen. The tests cover a real
 * conversion checked with ffprobe, stopping playback on teardown, and each refusal and failure
 * tip.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.MediaPicks.pick;
import static tai.mengzhu.circle.activty.UiWait.*;
import static tai.mengzhu.circle.activty.VideoCompressActivityTest.run;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dashi.yhjm.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import lib.media.picker.entity.MediaModel;
import tai.mengzhu.circle.App;
import tai.mengzhu.circle.view.CropView;

@RunWith(RobolectricTestRunner.class)
public class TransformActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File wav;

    /** A 5 s sine WAV. */
    @Before
    public void setUp() throws Exception {
        wav = new File(tmp.getRoot(), "tone.wav");
        // run() starts an external process, so ffmpeg must be installed on the machine running the
        // tests.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=d=5", wav.getPath());
        // The permission is granted in advance so the activity never stops to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Drags the crop handle at fromMs to toMs as a finger would. */
    static void drag(CropView crop, int fromMs, int toMs) {
        // Each handle is taken as a third of the view's height wide, so the track between them
        // maps 0–5000 ms. For a 600×90 view, h = 30 and track = 540, so 1000 ms lands at 30 + 1000
        // × 540 / 5000 = 138.
        float h = crop.getHeight() / 3f;
        float track = crop.getWidth() - 2 * h;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // DOWN goes to fromMs to grab that handle, while MOVE and UP go to toMs.
            float x = h + (i == 0 ? fromMs : toMs) * track / 5000;
            crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], x, crop.getHeight() / 2f, 0));
        }
    }

    /** Opens the format popup and taps the item at position. */
    static void chooseFormat(Activity a, int position) {
        click(a, R.id.qib_format);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) tree(content).stream().filter(v -> v instanceof ListView).findFirst().get())
                .performItemClick(null, position, position);
        idle();
    }

    /** Taps 转换; the tip shows at once, or when ffmpeg is done (wait). */
    static void assertTip(Activity a, String tip, boolean wait) throws InterruptedException {
        click(a, R.id.btn_transform);
        // When waiting, the screen is polled until the tip appears, because the conversion runs in
        // the background.
        if (wait) until(() -> texts(a.getWindow().getDecorView()).contains(tip));
        String shown = texts(a.getWindow().getDecorView());
        // On failure the assertion message shows all the text on screen.
        assertTrue(shown, shown.contains(tip));
    }

    @Test
    public void convertsPickedWavCropToMp3() throws Exception {
        TransformActivity a = Robolectric.buildActivity(TransformActivity.class).setup().get();
        a.findViewById(R.id.ll_select).performClick();
        pick(a, wav);
        assertEquals("tone.wav", text(a, R.id.tv_music_name));
        // The length is read from the picked file: five seconds.
        assertEquals("全部：00:00:05", text(a, R.id.tv_all));

        CropView crop = a.findViewById(R.id.crop_view);
        drag(crop, 0, 1000);
        drag(crop, 5000, 4000);
        // The handles now sit at 1000 and 4000 ms, giving 3 s.
        assertEquals("已选：00:00:03", text(a, R.id.tv_crop));
        chooseFormat(a, 0);
        // Position 0 is MP3.
        assertEquals("MP3", text(a, R.id.qib_format));

        a.findViewById(R.id.btn_transform).performClick();
        until(a::isFinishing);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // Exactly one MP3 must be in the save path, so each run needs an empty save path.
        File[] mp3 = new File(App.getInstance().getSavePath()).listFiles((d, n) -> n.endsWith(".mp3"));
        assertEquals(1, mp3.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp3[0].getPath()));
        String[] probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=duration",
                "-of", "default=nw=1:nk=1", mp3[0].getPath()).split("\\s+");
        assertEquals("mp3", probe[0]);
        // The output lasts 3 s, give or take 0.1 s, which matches the chosen range.
        assertEquals(3.0, Double.parseDouble(probe[1]), 0.1);
    }

    @Test
    public void leavingWhilePlayingStopsTheTimerAndReleasesThePlayer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransformActivity.class)
                .putExtra("Model", new MediaModel("tone.wav", wav.getPath(), wav.length(), 5000, 0, 0));
        ActivityController<TransformActivity> c = Robolectric.buildActivity(TransformActivity.class, intent).setup();
        click(c.get(), R.id.qib_play);
        // The fields are read by reflection, so their names must match those in the activity.
        MediaPlayer player = ReflectionHelpers.getField(c.get(), "player");
        ScheduledThreadPoolExecutor timer = ReflectionHelpers.getField(c.get(), "scheduler");
        assertTrue(player.isPlaying());
        c.pause().stop().destroy();
        assertTrue(timer.isShutdown());
        // After the full teardown the timer is shut down and the player has been released, which
        // is its END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void refusesMissingFileSameFormatShortCropAndReportsFailure() throws Exception {
        TransformActivity a = Robolectric.buildActivity(TransformActivity.class).setup().get();
        // No file has been chosen yet, so the tip appears at once.
        assertTip(a, "请先选择音频文件", false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransformActivity.class)
                .putExtra("Model", new MediaModel("tone.wav", wav.getPath(), wav.length(), 5000, 0, 0));
        a = Robolectric.buildActivity(TransformActivity.class, intent).setup().get();
        idle();
        assertEquals("全部：00:00:05", text(a, R.id.tv_all));
        chooseFormat(a, 1);
        assertEquals("WAV", text(a, R.id.qib_format));
        // Position 1 is WAV, the source's own format, so the conversion is refused.
        assertTip(a, "未改变格式，无需转换", false);

        chooseFormat(a, 3);
        CropView crop = a.findViewById(R.id.crop_view);
        drag(crop, 5000, 900);
        // The end handle at 900 ms leaves only 0–900 ms, which is under one second.
        assertTip(a, "裁剪时长最短1秒钟", false);

        // The file is gone by the time ffmpeg runs: its failure is reported on the screen.
        drag(crop, 900, 3000);
        assertTrue(wav.delete());
        assertTip(a, "音频有误或已被处理过！", true);
        assertFalse(a.isFinishing());
    }
}
