package tai.mengzhu.circle;

import android.app.Application;

import java.io.File;

/**
 * The application. getSavePath() is the folder the tools write their results to before they
 * copy them to shared storage.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public String getSavePath() {
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
