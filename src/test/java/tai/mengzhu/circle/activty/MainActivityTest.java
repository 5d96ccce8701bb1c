/*
 * Checks that the launcher intent opens MainActivity and that each of the 17 entries in its tool
 * list starts a screen that stays open once built from that intent. Entries are clicked in order,
 * and each started intent is taken from the shadow before the next click.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dashi.yhjm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @SuppressWarnings("unchecked")
    @Test
    public void launcherOpensEveryScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView tools = main.findViewById(R.id.lv_tools);
        // Adding or removing a tool changes this count.
        assertEquals(17, tools.getCount());
        for (int i = 0; i < tools.getCount(); i++) {
            // No item view is passed; the position and id are both i.
            tools.performItemClick(null, i, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The screen class comes from the started intent, so the same intent and its extras
            // reach the new screen.
            Activity screen = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            UiWait.idle();
            // The message names the class of the screen that closed itself.
            assertFalse(intent.getComponent().getClassName(), screen.isFinishing());
        }
    }
}
