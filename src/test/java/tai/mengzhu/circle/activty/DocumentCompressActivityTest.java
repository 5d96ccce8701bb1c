package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.FileCompressActivityTest.file;
import static tai.mengzhu.circle.activty.FileCompressActivityTest.zipContents;
import static tai.mengzhu.circle.activty.UiWait.click;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dashi.yhjm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DocumentCompressActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void zipsPickedDocumentsAndSavesToDownloads() throws IOException {
        FileCompressActivityTest.installChooser(app);
        DocumentCompressActivity activity = Robolectric.buildActivity(DocumentCompressActivity.class).setup().get();
        click(activity, R.id.btn_select_documents);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, inner.getAction());
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(file(app.getFilesDir(), "a.pdf", "pdf")));
        clip.addItem(new ClipData.Item(FileCompressActivityTest.contentUri(file(app.getCacheDir(), "b.doc", "doc"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(app.getFilesDir(), "gone.txt"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked);
        UiWait.idle();
        assertEquals("已选择 3 个文档：\n1. a.pdf\n2. b.doc\n3. gone.txt", UiWait.text(activity, R.id.tv_selected_files));

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Files.getContentUri("external_primary"), "1"), saved);
        click(activity, R.id.btn_compress);
        UiWait.until(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("文档压缩完成"));
        assertTrue(ShadowToast.showedToast("处理文档失败: gone.txt")); // reported, then left out
        assertEquals("文档压缩完成，文件已保存到: Download/" + app.getString(R.string.app_name),
                ShadowToast.getTextOfLatestToast());
        Map<String, String> zip = zipContents("documents_");
        assertEquals(2, zip.size());
        assertEquals("pdf", zip.get("a.pdf"));
        assertEquals("doc", zip.get("b.doc"));
        assertTrue(saved.size() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionThenNoPickerAvailable() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DocumentCompressActivity activity = Robolectric.buildActivity(DocumentCompressActivity.class).setup().get();
        click(activity, R.id.btn_select_documents);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{-1, -1});
        assertEquals("需要存储权限才能选择文档", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{0, 0});
        assertTrue(UiWait.dialogText().contains("无法打开文档选择器"));
    }
}
