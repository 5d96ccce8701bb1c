package tai.mengzhu.circle;

import android.os.Environment;

import androidx.core.content.FileProvider;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import standin.media.FFprobe;

/**
 * The app as Robolectric runs it in tests (Robolectric picks a Test-prefixed application up by
 * itself), with the host set up as a device is: a mounted shared storage volume with the public
 * folders (Pictures, Movies) under its root, and a MediaPlayer that plays a file for its length
 * as ffprobe reads it and reports a call in the wrong state rather than throwing. Statics that
 * outlive a test are cleared as in a new process: FileProvider's roots (an earlier test's
 * temporary folders; Robolectric starts the provider at its first use) and ButterKnife's
 * debouncing (off when a test ended before its looper re-enabled clicks).
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ShadowMediaPlayer.setMediaInfoProvider(FFprobe::mediaInfo);
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        super.onCreate();
    }
}
