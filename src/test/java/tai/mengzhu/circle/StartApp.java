/*
 * Launches one activity under Robolectric and renders it to a PNG. Without -Dscreen it uses the
 * package's launch intent; otherwise it builds an explicit intent for the named class. The
 * activity is driven through setup, the main looper is drained, and the decor view is drawn into a
 * bitmap at the configured 360x760 dp size.
 */
package tai.mengzhu.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, from the launcher or from the screen named by -Dscreen (a class
 * in tai.mengzhu.circle.activty), and writes a PNG of it to -Dpng (target/screen.png by default).
 * Not a test: run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "");
        // For example, -Dscreen=BMICalculatorActivity gives the class
        // tai.mengzhu.circle.activty.BMICalculatorActivity.
        Intent intent = screen.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), "tai.mengzhu.circle.activty." + screen);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Draining the main looper runs work posted during create and resume, so the picture shows
        // the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes drawing produce real pixels. createBitmap needs a non-zero
        // width and height, which the layout pass in setup provides.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + type.getSimpleName() + "; screen written to " + System.getProperty("png", "target/screen.png"));
    }
}
