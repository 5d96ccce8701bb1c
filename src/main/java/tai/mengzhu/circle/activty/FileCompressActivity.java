/*
 * Lets the user pick one or more files through a system picker, zips them on a background thread
 * into the app's save folder, then copies the zip through MediaStore into a Downloads subfolder
 * named after the app. The picked URIs and their display names sit in two parallel lists, which
 * the zip step and the button states read. Steps run in order: permission check, picker,
 * handleSelectionResult, startCompression, then compressInBackground. The worker posts progress,
 * success or error back to the main looper. Cancel and onDestroy interrupt the worker, which
 * checks for this only between files.
 */
package tai.mengzhu.circle.activty;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.dashi.yhjm.R;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.ad.BaseActivity;

public class FileCompressActivity extends BaseActivity {
    /**
     * Filled by FileCompressActivity_ViewBinding; each id must exist in the layout or binding
     * fails before init runs.
     */
    @BindView(com.dashi.yhjm.R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(com.dashi.yhjm.R.id.tv_selected_files)
    TextView tvSelectedFiles;
    @BindView(com.dashi.yhjm.R.id.pb_progress)
    ProgressBar pbProgress;
    @BindView(com.dashi.yhjm.R.id.tv_progress)
    TextView tvProgress;
    @BindView(com.dashi.yhjm.R.id.btn_select_files)
    Button btnSelectFiles;
    @BindView(com.dashi.yhjm.R.id.btn_compress)
    Button btnCompress;
    @BindView(com.dashi.yhjm.R.id.btn_cancel)
    Button btnCancel;

    /**
     * Parallel with selectedNames: index i of each list describes the same picked file. Both lists
     * are rebuilt together in handleSelectionResult and read on the main thread; the worker reads
     * a copy.
     */
    private List<Uri> selectedUris = new ArrayList<>();
    private List<String> selectedNames = new ArrayList<>();
    /**
     * Set in startCompression before the worker starts, which zips into it and then copies it to
     * Downloads.
     */
    private File outputFile;
    /**
     * The current worker. Cancel and onDestroy interrupt it, and compressInBackground compares
     * against it to tell a newer run from an older, cancelled one.
     */
    private Thread compressThread;
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected int getLayoutId() {
        return com.dashi.yhjm.R.layout.activity_file_compress;
    }

    @Override
    protected void init() {
        topBar.setTitle("文件压缩");
        topBar.addLeftImageButton(com.dashi.yhjm.R.mipmap.icon_back_white, com.dashi.yhjm.R.id.qmui_topbar_item_left_back)
        .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // AndroidX only allows registerForActivityResult before the activity is started, so this
        // registration cannot move into a click handler.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleSelectionResult);

        // Compress starts disabled; it is enabled once a pick arrives.
        resetControls();
    }

    @OnClick
    void onSelectFilesClick() {
        try {
            // Without READ_EXTERNAL_STORAGE the picker is not opened. onRequestPermissionsResult
            // calls this method again once the permission is granted.
            if (!hasStoragePermission()) {
                requestStoragePermission();
                return;
            }

            // 创建文件选择 Intent
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getContentIntent.setType("*/*");
            getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            getContentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContentIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            // 首先尝试直接打开文件选择器
            Intent chooserIntent = Intent.createChooser(getContentIntent, "选择文件");
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Three intents are tried in turn, each launched only if some activity resolves it:
            // ACTION_GET_CONTENT, then ACTION_OPEN_DOCUMENT, then ACTION_VIEW on the external
            // files collection. All three go through the same launcher, so any result lands in
            // handleSelectionResult.
            if (chooserIntent.resolveActivity(getPackageManager()) != null) {
                activityResultLauncher.launch(chooserIntent);
            } else {
                // 如果没有文件管理器，尝试使用文档浏览器
                Intent openDocumentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                openDocumentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                openDocumentIntent.setType("*/*");
                openDocumentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                openDocumentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                openDocumentIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                openDocumentIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooser = Intent.createChooser(openDocumentIntent, "选择文件");
                chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (chooser.resolveActivity(getPackageManager()) != null) {
                    activityResultLauncher.launch(chooser);
                } else {
                    // 如果都没有，尝试使用媒体文件浏览器
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(MediaStore.Files.getContentUri("external"));
                    Intent finalChooser = Intent.createChooser(intent, "选择文件管理器");

                    if (finalChooser.resolveActivity(getPackageManager()) != null) {
                        activityResultLauncher.launch(finalChooser);
                    } else {
                        Toast.makeText(this,
                                "无法打开文件选择器，请确保您的设备上有文件管理器应用并且已授予存储权限",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building or launching the intents is shown as a toast instead of
            // ending the click with an exception.
            e.printStackTrace();
            Toast.makeText(this, "打开文件选择器失败: " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void handleSelectionResult(ActivityResult result) {
        // A cancelled or data-less pick keeps the previous selection; only a successful result
        // clears both lists.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Intent data = result.getData();
            selectedUris.clear();
            selectedNames.clear();

            // Multiple picks arrive as ClipData, so it is checked first; a single pick may set
            // only getData.
            if (data.getClipData() != null) {
                // 多文件选择
                int count = data.getClipData().getItemCount();
                for (int i = 0; i < count; i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    selectedUris.add(uri);
                    selectedNames.add(getFileName(uri));
                }
            } else if (data.getData() != null) {
                // 单文件选择
                Uri uri = data.getData();
                selectedUris.add(uri);
                selectedNames.add(getFileName(uri));
            }

            // This also enables compress when at least one URI was kept.
            updateSelectedFilesText();
        }
    }

    @OnClick
    void onCompressClick() {
        if (selectedUris.isEmpty()) {
            Toast.makeText(this, "请先选择文件", Toast.LENGTH_SHORT).show();
            return;
        }

        startCompression();
    }

    private void startCompression() {
        // This is a rough estimate based on the file count, checked before any UI state changes.
        if (!hasEnoughSpace()) {
            Toast.makeText(this, "存储空间不足，无法完成压缩", Toast.LENGTH_SHORT).show();
            return;
        }

        // Select and compress are locked so that a second run or a new pick cannot start while the
        // worker uses outputFile; only cancel stays active.
        btnSelectFiles.setEnabled(false);
        btnCompress.setEnabled(false);
        btnCancel.setEnabled(true);
        pbProgress.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.VISIBLE);

        // The millisecond timestamp gives each run's zip its own name.
        String zipFileName = "compressed_" + System.currentTimeMillis() + ".zip";
        outputFile = new File(App.getInstance().getSavePath(), zipFileName);

        // outputFile must be set before start, because the worker reads the field.
        compressThread = new Thread(this::compressInBackground);
        compressThread.start();
    }

    private void compressInBackground() {
        try {
            // NORM_PRIORITY is 5, so the worker runs at priority 8.
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 3);
            // A copy: after a cancel this worker finishes its current file while a new pick may
            // already replace selectedUris.
            zipFiles(new ArrayList<>(selectedUris), outputFile);
            // This runs only after zipFiles returns normally. An InterruptedException from a
            // cancel skips the copy and goes to the catch.
            saveToDownloads(outputFile);
            // View changes must happen on the main thread, so results are posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(this::onCompressSuccess);
        } catch (Exception e) {
            e.printStackTrace();
            Thread worker = Thread.currentThread();
            // Dropped when a new run has started since this one was cancelled.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (compressThread == worker) onCompressError(e);
            });
        }
    }

    private void onCompressSuccess() {
        showCompletion();
    }

    private void onCompressError(Exception e) {
        showError(e.getMessage());
    }

    private void updateProgress(int progress, String currentFile) {
        // Runs on the main thread, through the posts made in zipFiles.
        pbProgress.setProgress(progress);
        tvProgress.setText("压缩中：" + currentFile + " (" + progress + "%)");
    }

    private void showCompletion() {
        pbProgress.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        btnCancel.setEnabled(false);

        // This is only the relative path given as RELATIVE_PATH in saveToDownloads, not a full
        // path.
        String savePath = Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.app_name);
        Toast.makeText(this,
                "压缩完成，文件已保存到: " + savePath,
                Toast.LENGTH_SHORT).show();

        // The activity closes one second after success, while the toast is still visible.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    private void showError(String error) {
        pbProgress.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        btnSelectFiles.setEnabled(true);
        // Unlike resetControls, a failure keeps compress enabled while files are still selected,
        // so the user can try again.
        btnCompress.setEnabled(!selectedUris.isEmpty());
        btnCancel.setEnabled(false);

        Toast.makeText(this,"压缩失败：" + error, Toast.LENGTH_SHORT).show();
    }

    private void zipFiles(List<Uri> uris, File outputFile) throws IOException, InterruptedException {
        // try-with-resources closes the zip stream on every exit, including a cancel.
        try (ZipOutputStream zos = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(outputFile)))) {

            // onCompressClick refuses an empty selection, so totalFiles is at least 1 and the
            // progress division below is defined.
            int totalFiles = uris.size();

            for (int i = 0; i < totalFiles; i++) {
                Uri uri = uris.get(i);
                // The entry name is worked out again here instead of being read from
                // selectedNames; for an unnamed file the fallback gets a new timestamp.
                String fileName = getFileName(uri);

                // Progress is posted before the file is read and already counts it as done. With 3
                // files the bar shows 33, 66, then 100 as the last file starts.
                final int progress = (i + 1) * 100 / totalFiles;
                new Handler(Looper.getMainLooper()).post(() ->
                        updateProgress(progress, fileName)
                );

                InputStream is = null;
                // A file that cannot be opened or read is logged and left out, and the loop moves
                // on to the next one.
                try {
                    is = getContentResolver().openInputStream(uri);
                    if (is == null) {
                        throw new IOException("无法打开文件: " + fileName);
                    }

                    // If two picks share a display name, ZipOutputStream throws a ZipException for
                    // the duplicate entry. The catch logs it, so only the first of them is zipped.
                    zos.putNextEntry(new ZipEntry(fileName));

                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) > 0) {
                        zos.write(buffer, 0, bytesRead);
                    }
                    zos.closeEntry();

                } catch (IOException e) {
                    Log.e("FileCompress", "处理文件失败: " + fileName, e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Log.e("FileCompress", "关闭文件流失败", e);
                        }
                    }
                }

                // Thread.interrupted clears the flag as it reads it. A cancel is seen only here,
                // so the file in progress is always finished first.
                if (Thread.interrupted()) {
                    throw new InterruptedException("压缩被取消");
                }
            }
        }
    }

    @OnClick
    void onCancelClick() {
        // Does nothing once the worker has ended, for example during the one-second delay after
        // success.
        if (compressThread != null && compressThread.isAlive()) {
            compressThread.interrupt();
            // resetControls disables compress although the selection stays;
            // updateSelectedFilesText enables it again after a new pick.
            resetControls();
            Toast.makeText(this, "压缩已取消", Toast.LENGTH_SHORT).show();
        }
    }

    private void resetControls() {
        pbProgress.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        btnSelectFiles.setEnabled(true);
        btnCompress.setEnabled(false);
        btnCancel.setEnabled(false);
    }

    private void updateSelectedFilesText() {
        if (selectedNames.isEmpty()) {
            tvSelectedFiles.setText("未选择文件");
        } else {
            // Two names a.txt and b.jpg give a header line "已选择 2 个文件：", then "1. a.txt" and "2.
            // b.jpg" on lines of their own; trim drops the final newline.
            StringBuilder sb = new StringBuilder();
            sb.append("已选择 ").append(selectedNames.size()).append(" 个文件：\n");
            for (int i = 0; i < selectedNames.size(); i++) {
                sb.append(i + 1).append(". ").append(selectedNames.get(i)).append("\n");
            }
            tvSelectedFiles.setText(sb.toString().trim());
        }

        btnCompress.setEnabled(!selectedUris.isEmpty());
    }
    /**
     * Takes a display name from whichever provider owns the URI. When none is found it falls back
     * to file_<millis>_<the URI's hash>, so unnamed files zipped in the same millisecond differ.
     */
    private String getFileName(Uri uri) {
        String result = "";

        // Document URIs from three known providers are handled by authority. A document URI from
        // any other provider keeps the empty result and gets the fallback name.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if (uri.getAuthority().equals("com.android.externalstorage.documents")) {
                // Ids look like volume:path, and only the primary volume is used. The name is the
                // whole path after the colon, so primary:Download/a.txt gives Download/a.txt,
                // which the zip stores as a folder holding a file.
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    result = split[1];
                }
            } else if (uri.getAuthority().equals("com.android.providers.media.documents")) {
                String[] split = docId.split(":");
                String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // A media id such as "image:42" becomes a lookup of _id = 42 in the matching media
                // table. Other types, such as "document:42" for a PDF, have no table of their own,
                // so the provider names its own document.
                result = contentUri == null ? queryDisplayName(uri, null, null)
                        : queryDisplayName(contentUri, "_id=?", new String[]{split[1]});
            } else if (uri.getAuthority().equals("com.android.providers.downloads.documents")) {
                // The Downloads provider names its own documents, whatever form their id takes.
                result = queryDisplayName(uri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Other content URIs ask their provider for DISPLAY_NAME directly.
            result = queryDisplayName(uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI uses the last segment of its path.
            result = new File(uri.getPath()).getName();
        }

        if (result.isEmpty()) {
            result = "file_" + System.currentTimeMillis() + "_" + Integer.toHexString(uri.hashCode());
        }

        return result;
    }

    /**
     * Returns DISPLAY_NAME from the first matching row. When the query gives no cursor, no row or
     * no such column it returns an empty string, and getFileName then uses its fallback name.
     */
    private String queryDisplayName(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DISPLAY_NAME},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (index != -1) {
                    return cursor.getString(index);
                }
            }
        } finally {
            // The cursor is closed on every path, including the early return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt makes the worker stop at its next check between files instead of zipping
        // the rest.
        if (compressThread != null && compressThread.isAlive()) {
            compressThread.interrupt();
        }
    }

    private boolean hasEnoughSpace() {
        long freeSpace = new File(App.getInstance().getSavePath()).getUsableSpace();
        // Each picked file counts as 1 MiB whatever its real size. With 3 files, the save folder
        // needs more than 3,145,728 free bytes.
        long requiredSpace = selectedUris.size() * 1024 * 1024; // 假设每个文件需要1MB
        return freeSpace > requiredSpace;
    }
    private void requestStoragePermission() {
        // Request code 1001 is the one checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // Only the first result, for READ_EXTERNAL_STORAGE, is checked. On a grant the picker
            // flow starts over.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onSelectFilesClick();
            } else {
                Toast.makeText(this, "需要存储权限才能选择文件", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * RELATIVE_PATH is honored by MediaStore from API 29. Runs on the worker; when the zip is not
     * copied whole it throws, so the worker reports a failure instead of the completion.
     */
    private void saveToDownloads(File sourceFile) throws IOException {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/zip");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.app_name));

            // The row is created first and filled afterwards; uri is null when MediaStore refuses
            // the insert.
            Uri uri = getContentResolver().insert(
                    MediaStore.Files.getContentUri("external_primary"), values);

            if (uri != null) {
                try (FileInputStream fis = new FileInputStream(sourceFile);
                     OutputStream os = getContentResolver().openOutputStream(uri)) {

                    if (os != null) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = fis.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                        // The only normal exit, reached once the whole zip has been copied; both
                        // streams then close.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are printed, then end in the same IOException below as a null URI or a
            // null stream do.
            e.printStackTrace();
        }
        throw new IOException("保存到下载目录失败");
    }
}
