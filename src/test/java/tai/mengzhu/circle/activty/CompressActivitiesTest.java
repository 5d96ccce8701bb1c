/*
 * Tests the two compress screens. Each test starts a screen through start, answers its chooser
 * through pick with URIs made by file, contentUri or download, then presses compress and reads the
 * zip back through compress. DownloadsDocuments acts as the Downloads and media document roots,
 * mapping document ids to cache files so the screens can query display names and open streams. The
 * downloads stream takes the bytes each screen copies into its first MediaStore insert and records
 * whether any write ran on the main looper. download only works after start(type, true), because
 * only that call sets downloadsDocuments.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.*;
import static com.dashi.yhjm.R.id.*;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tai.mengzhu.circle.App;

/** FileCompressActivity and DocumentCompressActivity. */
@RunWith(RobolectricTestRunner.class)
public class CompressActivitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only ever or-ed, so a single write on the main thread keeps it true for the rest of the
     * test.
     */
    private boolean copiedOnMainThread;
    /**
     * Registered in start as the target of the Downloads copy; compress compares its bytes with
     * the zip on disk.
     */
    private final ByteArrayOutputStream downloads = new ByteArrayOutputStream() {
        @Override
        public synchronized void write(byte[] b, int off, int len) {
            copiedOnMainThread |= Looper.getMainLooper().isCurrentThread();
            super.write(b, off, len);
        }
    };
    /**
     * Replaced by each start call, so one test can check a second screen, as failedCopyReported
     * and withoutPermissionOrPicker do.
     */
    private Activity activity;
    /**
     * Set only when start gets ready as true; download dereferences it.
     */
    private DownloadsDocuments downloadsDocuments;

    /** The system picker's Downloads and media roots: their documents, by id, named as they name them. */
    public static class DownloadsDocuments extends ContentProvider {
        /**
         * Serves ids such as "31" and "msf:32"; download sends ids starting with "document:" to
         * MEDIA instead.
         */
        static final String AUTHORITY = "com.android.providers.downloads.documents";
        static final String MEDIA = "com.android.providers.media.documents";
        /**
         * Keyed by the id that DocumentsContract.getDocumentId returns. One instance serves both
         * authorities, so both share this map.
         */
        final Map<String, File> documents = new HashMap<>();

        /**
         * Ignores the projection and returns one row holding only the file's name. The id must
         * have been put by download first.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{documents.get(DocumentsContract.getDocumentId(uri)).getName()});
            return cursor;
        }

        /**
         * The mode is ignored and the file is always opened read-only.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(documents.get(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * These members satisfy ContentProvider; the tests here rely only on query and openFile.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Starts the screen, with storage permission and the system's chooser if ready. */
    private void start(Class<? extends Activity> type, boolean ready) {
        // With ready false there is no permission, no chooser and no document provider, which is
        // how withoutPermissionOrPicker reaches the permission request and the picker failure.
        if (ready) {
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            // An activity answering ACTION_CHOOSER in the DEFAULT category lets a chooser intent
            // resolve; pick reads the real picker intent out of its EXTRA_INTENT.
            ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
            // A provider entry with the PROVIDER_INTERFACE filter is what DocumentsContract checks
            // to treat a URI as a document URI, so the URIs that download builds are recognised as
            // documents.
            for (String authority : new String[]{DownloadsDocuments.AUTHORITY, DownloadsDocuments.MEDIA}) {
                ComponentName documents = new ComponentName(authority, "Documents");
                shadowOf(app.getPackageManager()).addProviderIfNotPresent(documents).authority = authority;
                shadowOf(app.getPackageManager()).addIntentFilterForProvider(documents, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
            }
            // One instance is registered for both authorities, joined with ";" as in a manifest's
            // authorities attribute.
            downloadsDocuments = Robolectric.setupContentProvider(DownloadsDocuments.class,
                    DownloadsDocuments.AUTHORITY + ";" + DownloadsDocuments.MEDIA);
        }
        activity = Robolectric.buildActivity(type).setup().get();
        // the copy to Downloads goes to the first MediaStore insert
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Files.getContentUri("external_primary"), "1"), downloads);
    }

    /** Answers the chooser; returns the action and MIME type it was asked for. */
    private String pick(int button, Intent result, Uri... uris) {
        click(activity, button);
        // The started intent is the chooser; its request code and intent are needed to send the
        // result back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The first URI creates the ClipData and each later one is appended to it. With no URIs,
        // the result keeps whatever the caller set, such as setData.
        for (int i = 0; i < uris.length; i++) {
            if (i == 0) result.setClipData(ClipData.newRawUri("", uris[0]));
            else result.getClipData().addItem(new ClipData.Item(uris[i]));
        }
        // A null result stands for a cancel: code 0 is RESULT_CANCELED, while RESULT_OK is -1.
        shadowOf(activity).receiveResult(started.intent, result == null ? 0 : Activity.RESULT_OK, result);
        // Lets the screen finish handling the result before the caller reads the list on screen.
        idle();
        Intent picker = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return picker.getAction() + " " + picker.getType();
    }

    private Uri file(String name, String content) throws Exception {
        File file = new File(app.getFilesDir(), name);
        file.getParentFile().mkdirs();
        return Uri.fromFile(Files.write(file.toPath(), content.getBytes()).toFile());
    }

    private Uri contentUri(String name, String content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes());
        // getUriForFile throws IllegalArgumentException unless the authority is the app's declared
        // FileProvider and the cache file lies under a path it shares.
        return FileProvider.getUriForFile(app, "com.dashi.yhjm.fileprovider", file);
    }

    /** A document in the Downloads root under the id given, e.g. "31" or "msf:31", or in the media root for "document:31". */
    private Uri download(String id, String name, String content) throws Exception {
        // The name is what query reports as the display name; the id only selects the entry.
        File file = new File(app.getCacheDir(), "downloads/" + name);
        file.getParentFile().mkdirs();
        downloadsDocuments.documents.put(id, Files.write(file.toPath(), content.getBytes()).toFile());
        // "document:33" maps to the media authority; "31" and "msf:32" map to the Downloads
        // authority.
        return DocumentsContract.buildDocumentUri(id.startsWith("document:") ? DownloadsDocuments.MEDIA : DownloadsDocuments.AUTHORITY, id);
    }

    /** Returns the zip's entries, name to content, checking its copy in Downloads. */
    private Map<String, String> compress(String done, String prefix) throws Exception {
        click(activity, btn_compress);
        // String.valueOf turns a missing toast into "null", so startsWith does not throw while
        // polling.
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(done));
        assertEquals(done + "，文件已保存到: Download/移木大师", ShadowToast.getTextOfLatestToast());
        // Exactly one zip with this prefix must be in the app's save path, so the name is checked
        // by prefix and not in full.
        File[] zips = new File(App.getInstance().getSavePath()).listFiles((d, n) -> n.startsWith(prefix));
        assertEquals(1, zips.length);
        assertArrayEquals(Files.readAllBytes(zips[0].toPath()), downloads.toByteArray());
        assertFalse(copiedOnMainThread); // a large zip would freeze the screen
        Map<String, String> entries = new TreeMap<>();
        // A TreeMap sorts the entries by name, so toString gives a stable string such as
        // "{a.txt=alpha, b.txt=bravo}".
        try (ZipFile zip = new ZipFile(zips[0])) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                entries.put(e.getName(), new String(zip.getInputStream(e).readAllBytes()));
            }
        }
        // After a success the screen closes itself after a delay; failedCopyReported checks that a
        // failure keeps it open.
        idleFor(1000);
        assertTrue(activity.isFinishing());
        return entries;
    }

    @Test
    public void fileCompressZipsPickedFilesIntoDownloads() throws Exception {
        start(FileCompressActivity.class, true);
        // The five picks cover a plain file, a FileProvider URI, a numeric Downloads id, an "msf:"
        // id and a media "document:" id.
        assertEquals(Intent.ACTION_GET_CONTENT + " */*", pick(btn_select_files, new Intent(),
                file("a.txt", "alpha"), contentUri("b.txt", "bravo"), download("31", "report.pdf", "pdf"),
                download("msf:32", "notes.txt", "notes"), download("document:33", "manual.pdf", "manual")));
        assertEquals("已选择 5 个文件：\n1. a.txt\n2. b.txt\n3. report.pdf\n4. notes.txt\n5. manual.pdf", text(activity, tv_selected_files));
        Map<String, String> zip = compress("压缩完成", "compressed_");
        // Entry names are the display names from the providers, not the document ids.
        assertEquals("{a.txt=alpha, b.txt=bravo, manual.pdf=manual, notes.txt=notes, report.pdf=pdf}", zip.toString());
        // The first insert is the Downloads copy, and its RELATIVE_PATH decides the folder it
        // lands in.
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Download/移木大师", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void fileCompressKeepsSelectionOnCancelAndLeavesOutUnreadableAndRepeatedNames() throws Exception {
        start(FileCompressActivity.class, true);
        Uri a = file("a.txt", "alpha");
        // A single pick arrives through setData, not ClipData.
        pick(btn_select_files, new Intent().setData(a));
        // A cancelled pick must leave the earlier selection in place.
        pick(btn_select_files, null);
        assertEquals("已选择 1 个文件：\n1. a.txt", text(activity, tv_selected_files));
        // The missing path is left out without failing the zip. "x/a.txt" has the same name as
        // a.txt, so only the first a.txt's content, "alpha", is kept.
        pick(btn_select_files, new Intent(), a, Uri.fromFile(new File("/nonexistent/b.txt")), file("x/a.txt", "other"));
        assertEquals("{a.txt=alpha}", compress("压缩完成", "compressed_").toString());
    }

    @Test
    public void documentCompressZipsReadableDocumentsAndReportsTheOthers() throws Exception {
        start(DocumentCompressActivity.class, true);
        // The document screen asks for ACTION_OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT + " */*", pick(btn_select_documents, new Intent(),
                file("a.pdf", "pdf"), contentUri("b.doc", "doc"), Uri.fromFile(new File("/nonexistent/c.txt")),
                download("31", "report.pdf", "report"), download("msf:32", "notes.txt", "notes"),
                download("document:33", "manual.pdf", "manual")));
        // The missing c.txt is still listed, with its name taken from its path; compress reports
        // it by toast and leaves it out of the zip.
        assertEquals("已选择 6 个文档：\n1. a.pdf\n2. b.doc\n3. c.txt\n4. report.pdf\n5. notes.txt\n6. manual.pdf", text(activity, tv_selected_files));
        Map<String, String> zip = compress("文档压缩完成", "documents_");
        assertTrue(ShadowToast.showedToast("处理文档失败: c.txt"));
        assertEquals("{a.pdf=pdf, b.doc=doc, manual.pdf=manual, notes.txt=notes, report.pdf=report}", zip.toString());
    }

    private void failedCopyReported(Class<? extends Activity> type, int select) throws Exception {
        // Clears the toasts so the second run does not see the first run's message.
        ShadowToast.reset();
        start(type, true);
        // Replaces the media authority that MediaStore inserts go to, so the Downloads copy gets
        // no row and fails.
        Robolectric.setupContentProvider(PhoneCleanActivityTest.MediaProvider.class, "media"); // it inserts no row
        pick(select, new Intent(), file("a.txt", "alpha"));
        click(activity, btn_compress);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("压缩失败：保存到下载目录失败", ShadowToast.getTextOfLatestToast());
        // After a failure the screen stays open and compress is enabled again, so the user can
        // retry.
        idleFor(1000);
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(btn_compress).isEnabled());
    }

    @Test
    public void aFailedCopyToDownloadsIsReported() throws Exception {
        failedCopyReported(FileCompressActivity.class, btn_select_files);
        failedCopyReported(DocumentCompressActivity.class, btn_select_documents);
    }

    private void permissionAskedDeniedThenGranted(int button, String denied) {
        click(activity, button);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The screens ask for storage permission with request code 1001.
        assertEquals(1001, request.requestCode);
        // -1 is PERMISSION_DENIED for both permissions, which must produce the screen's denial
        // toast.
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{-1, -1});
        assertEquals(denied, ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // 0 is PERMISSION_GRANTED, so the screen goes on to open its picker. That fails here
        // because no chooser was registered.
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{0, 0});
    }

    @Test
    public void withoutPermissionOrPicker() {
        start(FileCompressActivity.class, false);
        permissionAskedDeniedThenGranted(btn_select_files, "需要存储权限才能选择文件");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法打开文件选择器"));
        // Grants stay on the application shadow, so the permission is denied again to make the
        // second screen ask for it.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        start(DocumentCompressActivity.class, false);
        permissionAskedDeniedThenGranted(btn_select_documents, "需要存储权限才能选择文档");
        assertShown("无法打开文档选择器");
    }
}
