/*
 * Tests ImageCompressActivity from picking through compressing and saving. MediaPicks makes the
 * source JPEG, answers the picker and checks the saved file, while UiWait presses buttons and
 * waits on the screen's background work. The tests also cover a compress press with no image,
 * leaving during compression, and a picker answer that reaches a recreated screen.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.MediaPicks.*;
import static tai.mengzhu.circle.activty.UiWait.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dashi.yhjm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressActivityTest {

    @Test
    public void picksCompressesAndSavesThenOpensViewer() throws Exception {
        // A 400x300 image, blue for x below 200 and red from there on.
        File photo = jpeg("photo.jpg", 400, 300, 200);
        ImageCompressActivity a = Robolectric.buildActivity(ImageCompressActivity.class).setup().get();
        click(a, R.id.tv_select_image);
        pick(a, photo);
        // The size shown is in whole KB, from integer division of the byte length by 1024.
        assertEquals("原始大小: " + photo.length() / 1024 + " KB", text(a, R.id.tv_original_size));

        click(a, R.id.tv_compress);
        // The save button appears only once compression has finished.
        until(() -> a.findViewById(R.id.tv_save).getVisibility() == View.VISIBLE);
        // The compressed size varies, so only its format is checked, in B or KB.
        assertTrue(text(a, R.id.tv_compressed_size).matches("压缩后大小: \\d+ (B|KB)"));
        // The ratio may be negative when the output is larger than the input.
        assertTrue(text(a, R.id.tv_compress_ratio).matches("压缩比例: -?\\d+\\.\\d%"));

        click(a, R.id.tv_save);
        // The saved JPEG keeps the 400x300 size, so compression here changes quality, not
        // dimensions.
        savedJpeg(pictures("移木大师/压缩"), "compressed_", 400, 300);
        // The viewer opens after a delay: nothing has started at 900 ms, and by 1100 ms it has.
        idleFor(900);
        assertNull(shadowOf(a).getNextStartedActivity());
        idleFor(200);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("com.dashi.yhjm.fileprovider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void compressNeedsAPickedImage() {
        ImageCompressActivity a = Robolectric.buildActivity(ImageCompressActivity.class).setup().get();
        click(a, R.id.tv_select_image);
        cancelPick(a);
        // Pressed after a cancelled pick, compress shows only the prompt dialog and never reveals
        // save.
        click(a, R.id.tv_compress);
        assertEquals("请先选择图片\n", dialogText());
        assertEquals(View.GONE, a.findViewById(R.id.tv_save).getVisibility());
    }

    @Test
    public void leavingWhileCompressingShowsNothing() throws Exception {
        ActivityController<ImageCompressActivity> c = Robolectric.buildActivity(ImageCompressActivity.class).setup();
        click(c.get(), R.id.tv_select_image);
        pick(c.get(), jpeg("photo.jpg", 400, 300, 200));
        // The controller is kept so the screen can be left while compression is still running.
        leaveWhileWorking(c, R.id.tv_compress);
        assertEquals("正在压缩...\n", dialogText());
    }

    @Test
    public void pickAnsweredAfterTheScreenWasRecreatedLoads() throws Exception {
        File photo = jpeg("photo.jpg", 400, 300, 200);
        ActivityController<ImageCompressActivity> c = Robolectric.buildActivity(ImageCompressActivity.class).setup();
        click(c.get(), R.id.tv_select_image);
        int requestCode = shadowOf(c.get()).getNextStartedActivityForResult().requestCode;
        // The request code is kept from the old screen because the result registry of the
        // recreated screen still answers it.
        c.recreate();  // while the system picker is open; the system answers the new screen
        c.get().getActivityResultRegistry().dispatchResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        assertEquals("原始大小: " + photo.length() / 1024 + " KB", text(c.get(), R.id.tv_original_size));
    }
}
