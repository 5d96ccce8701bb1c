package tai.mengzhu.circle;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app as Robolectric runs it in tests (Robolectric picks a Test-prefixed application up by
 * itself), with the host set up as a device is: there is a shared storage volume, and a
 * MediaPlayer call in the wrong state is reported rather than thrown.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getName());
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        super.onCreate();
    }
}
