package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test support: the main looper, clicks that let it run, waits for other threads, texts on screen. */
final class UiWait {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** ButterKnife's debouncing listener needs the looper run between clicks. */
    static void click(Activity activity, int... ids) {
        for (int id : ids) {
            click(activity.findViewById(id));
        }
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (threads and AsyncTasks post their results to it). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
        }
    }

    /** Clicks the button, leaves the screen while the AsyncTasks the click started wait, then runs them. */
    static void leaveWhileWorking(ActivityController<? extends Activity> controller, int button) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        click(controller.get(), button);
        controller.pause().stop().destroy();
        held.forEach(Runnable::run);
        idle();
    }

    /** The view and all views inside it, depth first. */
    static List<View> tree(View view) {
        List<View> all = new ArrayList<>(List.of(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(tree(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    /** The texts in the view and inside it, each followed by "\n". */
    static String texts(View view) {
        StringBuilder s = new StringBuilder();
        for (View v : tree(view)) {
            if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        }
        return s.toString();
    }

    /** The texts in the latest dialog, e.g. a QMUITipDialog's tip word. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    static void assertShown(String tip) {
        String shown = dialogText();
        assertTrue(shown, shown.contains(tip));
    }
}
