/*
 * Lets the user pick one or more documents through a system picker, lists their names, then zips
 * them on a background thread and copies the archive into a Downloads subfolder through
 * MediaStore. The launcher registered in init fills the parallel lists selectedUris and
 * selectedNames. The compress button checks free space, fixes a zip path under the app's save path
 * and starts a worker. The worker zips a snapshot of the URIs, copies the file and posts success
 * or an error back to the main looper. Progress and per-document failures reach the UI as
 * main-looper posts, and cancelling interrupts the worker, which checks the flag between
 * documents.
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
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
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

/**
 * 文档压缩页面
 * 选择多个文档进行压缩打包
 */
public class DocumentCompressActivity extends BaseActivity {
    
    /**
     * These view fields are filled by DocumentCompressActivity_ViewBinding, whose lookups throw if
     * an id is missing from the layout.
     */
    @BindView(com.dashi.yhjm.R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(com.dashi.yhjm.R.id.tv_selected_files)
    TextView tvSelectedFiles;
    @BindView(com.dashi.yhjm.R.id.pb_progress)
    ProgressBar pbProgress;
    @BindView(com.dashi.yhjm.R.id.tv_progress)
    TextView tvProgress;
    @BindView(com.dashi.yhjm.R.id.btn_select_documents)
    Button btnSelectDocuments;
    @BindView(com.dashi.yhjm.R.id.btn_compress)
    Button btnCompress;
    @BindView(com.dashi.yhjm.R.id.btn_cancel)
    Button btnCancel;
    
    /**
     * Parallel lists: index i of each describes the same document. The picker callback clears and
     * refills both together.
     */
    private List<Uri> selectedUris = new ArrayList<>();
    private List<String> selectedNames = new ArrayList<>();
    /**
     * Must be registered in init, since registerForActivityResult is only allowed before the
     * activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> pickerLauncher;
    
    /**
     * Both are replaced on every startCompression. The error callback compares compressThread with
     * its own worker to drop reports from an older, cancelled run.
     */
    private File zipFile;
    private Thread compressThread;
    
    @Override
    protected int getLayoutId() {
        return com.dashi.yhjm.R.layout.activity_document_compress;
    }
    
    @Override
    protected void init() {
        // 设置顶部栏
        topBar.setTitle("文档压缩");
        topBar.addLeftImageButton(com.dashi.yhjm.R.mipmap.icon_back_white, com.dashi.yhjm.R.id.qmui_topbar_item_left_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                
        // 注册结果处理的启动器
        pickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A dismissed picker or empty result keeps the previous selection. An accepted
                // result replaces it completely.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    selectedUris.clear();
                    selectedNames.clear();
                    // When several documents are picked they arrive in ClipData, which is checked
                    // first. For example, picking three files gives a count of 3 and three names.
                    if (data.getClipData() != null) {
                        // 多选
                        int count = data.getClipData().getItemCount();
                        for (int i = 0; i < count; i++) {
                            Uri uri = data.getClipData().getItemAt(i).getUri();
                            selectedUris.add(uri);
                            selectedNames.add(resolveFileName(uri));
                        }
                    } else if (data.getData() != null) {
                        // 单选
                        Uri uri = data.getData();
                        selectedUris.add(uri);
                        selectedNames.add(resolveFileName(uri));
                    }
                    // Also enables the compress button once anything was added.
                    refreshSelectedList();
                }
            }
        );
        
        // The selection is empty at this point, so compress and cancel both start disabled.
        resetControls();
    }
    
    @OnClick
    void onSelectDocumentsClick() {
        try {
            // 检查存储权限
            if (!hasReadStoragePermission()) {
                // onRequestPermissionsResult calls this method again if the grant succeeds, so the
                // picker opens without a second click.
                requestStoragePermission();
                return;
            }
            
            // 构建支持更多样式的文档选择意图列表
            List<Intent> intentList = new ArrayList<>();
            
            // 首选的 Intent
            Intent openIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            // CATEGORY_OPENABLE limits results to URIs that openInputStream can read, which
            // zipDocuments depends on.
            openIntent.addCategory(Intent.CATEGORY_OPENABLE);
            openIntent.setType("*/*");  // 允许所有文件类型
            openIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intentList.add(openIntent);
            
            // 备用 Intent 1: 使用 ACTION_GET_CONTENT
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getContentIntent.setType("*/*");
            getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intentList.add(getContentIntent);
            
            // 备用 Intent 2: 使用 ACTION_VIEW
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(MediaStore.Files.getContentUri("external"));
            intentList.add(viewIntent);
            
            // 备用 Intent 3: 使用 ACTION_PICK
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setData(MediaStore.Files.getContentUri("external"));
            intentList.add(pickIntent);
            
            // Intents are tried in list order. The first whose chooser resolves to an activity is
            // launched, and the rest are skipped.
            boolean launched = false;
            for (Intent intent : intentList) {
                try {
                    Intent chooser = Intent.createChooser(intent, "选择文档");
                    if (chooser.resolveActivity(getPackageManager()) != null) {
                        pickerLauncher.launch(chooser);
                        launched = true;
                        break;
                    }
                } catch (Exception e) {
                    Log.e("DocumentCompress", "尝试打开文档选择器失败", e);
                }
            }
            
            // Reached only when no intent in the list could be launched.
            if (!launched) {
                // 如果所有尝试都失败，显示错误对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("无法打开文档选择器");
                builder.setMessage("您的设备上可能没有安装文件管理器应用。请安装一个文件管理器应用后重试，或者尝试使用其他方式访问您的文档。");
                builder.setPositiveButton("确定", null);
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "打开文档选择器失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    // 检查读取存储权限
    private boolean hasReadStoragePermission() {
        // Only the read permission is checked, although requestStoragePermission asks for read and
        // write.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
    
    // 处理存储权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // 1001 is the request code used by requestStoragePermission. Only the first result is
        // checked, which is READ_EXTERNAL_STORAGE because it is listed first there.
        if (requestCode == 1001) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，重新尝试选择文档
                onSelectDocumentsClick();
            } else {
                Toast.makeText(this, "需要存储权限才能选择文档", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @OnClick
    void onCompressClick() {
        // Also guards against the click arriving while the list is empty, in case the button state
        // is out of date.
        if (selectedUris.isEmpty()) {
            Toast.makeText(this, "请先选择文档", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 开始压缩
        startCompression();
    }
    
    @OnClick
    void onCancelClick() {
        // Interrupting only sets a flag, which zipDocuments checks after each document, so the
        // current document is finished first. The worker then throws and reaches onCompressError
        // on the main thread, unless a new run has started by then.
        if (compressThread != null && compressThread.isAlive()) {
            compressThread.interrupt();
            resetControls();
            Toast.makeText(this, "压缩已取消", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Returns the controls to the idle state. Compress is enabled only while a selection exists.
     */
    private void resetControls() {
        pbProgress.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        btnSelectDocuments.setEnabled(true);
        btnCompress.setEnabled(!selectedUris.isEmpty());
        btnCancel.setEnabled(false);
    }
    
    private void refreshSelectedList() {
        if (selectedNames.isEmpty()) {
            tvSelectedFiles.setText("未选择文档");
        } else {
            // For names a.pdf and b.doc this builds "已选择 2 个文档：\n1. a.pdf\n2. b.doc\n". trim then
            // drops the final newline.
            StringBuilder sb = new StringBuilder();
            sb.append("已选择 ").append(selectedNames.size()).append(" 个文档：\n");
            for (int i = 0; i < selectedNames.size(); i++) {
                sb.append((i + 1)).append(". ").append(selectedNames.get(i)).append("\n");
            }
            tvSelectedFiles.setText(sb.toString().trim());
        }
        btnCompress.setEnabled(!selectedUris.isEmpty());
    }
    
    /**
     * Returns a display name, falling back to "document_<millis>_<the URI's hash>", so unnamed
     * documents zipped in the same millisecond differ. It is called both when picking and again
     * while zipping, so fallback names can differ between the list and the archive.
     */
    private String resolveFileName(Uri uri) {
        // Starts empty so that every branch which finds nothing falls through to the generated
        // name below.
        String fileName = "";
        if (DocumentsContract.isDocumentUri(this, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            // A docId such as "primary:Documents/a.pdf" yields "Documents/a.pdf", folders
            // included, and the zip entry then keeps them as folders. A non-primary volume leaves
            // the name empty.
            if (uri.getAuthority().equals("com.android.externalstorage.documents")) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    fileName = split[1];
                }
            } else if (uri.getAuthority().equals("com.android.providers.media.documents")) {
                // A docId such as "image:42" selects the image table and the row with _id 42. Other
                // types, such as "document:42" for a PDF, have no table of their own, so the
                // provider names its own document.
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }else if ("video".equals(type)) {
                    contentUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }else if ("audio".equals(type)) {
                    contentUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The number after the colon is bound as an argument rather than concatenated into
                // the selection.
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                fileName = contentUri == null ? queryDisplayName(uri, null, null)
                        : queryDisplayName(contentUri, selection, selectionArgs);
            } else if (uri.getAuthority().equals("com.android.providers.downloads.documents")) {
                // The Downloads provider names its own documents, whatever form their id takes.
                fileName = queryDisplayName(uri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Any other content URI is asked for its own display name.
            fileName = queryDisplayName(uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // For file URIs the last path segment is the name.
            fileName = new File(uri.getPath()).getName();
        }
        if (fileName.isEmpty()) {
            // For example, "document_1700000000000_1a2b3c".
            fileName = "document_" + System.currentTimeMillis() + "_" + Integer.toHexString(uri.hashCode());
        }
        return fileName;
    }

    /**
     * Returns the DISPLAY_NAME of the first row, or "" when the cursor is null or empty, or the
     * column is absent. The finally block closes the cursor on every path, including the early
     * return.
     */
    private String queryDisplayName(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (columnIndex != -1) {
                    return cursor.getString(columnIndex);
                }
            }
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    // 估算压缩所需空间大小（字节），每个文档按 2MB 计
    private long getRequiredSpace() {
        // Three documents give 3 × 2 × 1024 × 1024 = 6291456 bytes.
        return selectedUris.size() * 2 * 1024 * 1024;
    }
    
    // 检查可用存储空间是否足够
    private boolean hasEnoughStorage() {
        // Measures free space on the volume holding the save path, where the zip is first written.
        File externalDir = new File(App.getInstance().getSavePath());
        long availableSpace = externalDir.getUsableSpace();
        long requiredSpace = getRequiredSpace();
        // Strictly greater, so exactly equal space counts as too little.
        return availableSpace > requiredSpace;
    }
    
    private void startCompression() {
        // 检查存储空间
        if (!hasEnoughStorage()) {
            Toast.makeText(this, "存储空间不足，无法完成压缩", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 显示进度条
        btnSelectDocuments.setEnabled(false);
        btnCompress.setEnabled(false);
        btnCancel.setEnabled(true);
        pbProgress.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.VISIBLE);
        
        // 创建压缩文件
        String zipFileName = "documents_" + System.currentTimeMillis() + ".zip";
        // The zip is first written under App.getInstance().getSavePath(). The worker then copies it to
        // Downloads.
        zipFile = new File(App.getInstance().getSavePath(), zipFileName);
        
        // 开始压缩线程
        compressThread = new Thread(() -> {
            try {
                // 提高线程优先级
                Thread.currentThread().setPriority(8);
                
                // The worker iterates a copy: after a cancel it finishes its current document
                // while a new pick may already replace selectedUris.
                zipDocuments(new ArrayList<>(selectedUris), zipFile);
                // 将压缩文件保存到Download目录
                saveToDownloads(zipFile);
                
                // 压缩完成，在主线程更新UI
                new Handler(Looper.getMainLooper()).post(() -> {
                    onCompressDone();
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Captured here because inside the posted lambda currentThread would be the main
                // thread.
                Thread worker = Thread.currentThread();
                // 在主线程显示错误信息, unless a new run has started since this one was cancelled
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (compressThread == worker) onCompressError(e);
                });
            }
        });
        // Errors end in onCompressError and success ends in onCompressDone, both on the main
        // thread.
        compressThread.start();
    }
    
    private void onCompressDone() {
        finishWithSuccess();
    }
    
    private void onCompressError(Exception e) {
        showCompressFailure(e.getMessage());
    }
    
    /**
     * Writes one entry per source, named by resolveFileName. A document that fails to open or copy
     * is logged and toasted but not rethrown, so later documents are still added. If two documents
     * resolve to the same name, ZipOutputStream rejects the second entry with a ZipException,
     * which this catch also handles. Only an interrupt aborts the loop.
     */
    private void zipDocuments(List<Uri> sources, File destFile) throws IOException, InterruptedException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
        try {
            int totalFiles = sources.size();
            int processedFiles = 0;
            
            for (Uri uri : sources) {
                String entryName = resolveFileName(uri);
                
                processedFiles++;
                // Integer percentage posted before the document is read. For three documents it
                // goes 33, 66, 100, so 100% appears while the last one is still being copied.
                final int progress = (processedFiles * 100) / totalFiles;
                // 在主线程更新进度
                new Handler(Looper.getMainLooper()).post(() -> {
                    updateProgress(progress, entryName);
                });
                
                InputStream inputStream = null;
                try {
                    inputStream = getContentResolver().openInputStream(uri);
                    if (inputStream == null) {
                        throw new IOException("无法打开文档: " + entryName);
                    }
                    zipOutputStream.putNextEntry(new ZipEntry(entryName));
                    byte[] buffer = new byte[8192];
                    int length;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((length = inputStream.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, length);
                    }
                    zipOutputStream.closeEntry();
                } catch (IOException e) {
                    Log.e("DocumentCompress", "处理文档失败: " + entryName, e);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        showProcessError(entryName);
                    });
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.e("DocumentCompress", "关闭文件流失败", e);
                        }
                    }
                }
                // Thread.interrupted also clears the flag. It is checked after every document,
                // including ones that failed.
                if (Thread.interrupted()) {
                    throw new InterruptedException("压缩被取消");
                }
            }
        } finally {
            // Closing writes the zip's central directory. This also runs on cancel, so the archive
            // keeps the documents finished so far.
            zipOutputStream.close();
        }
    }
    
    private void updateProgress(int progress, String fileName) {
        pbProgress.setProgress(progress);
        tvProgress.setText("压缩中：" + fileName + " (" + progress + "%)");
    }
    
    private void showProcessError(String fileName) {
        Toast.makeText(this, "处理文档失败: " + fileName, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Buttons are not re-enabled because the activity closes one second later.
     */
    private void finishWithSuccess() {
        pbProgress.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        btnCancel.setEnabled(false);
        
        // The worker reached here only after saveToDownloads copied the zip to this path.
        String successMessage = "文档压缩完成，文件已保存到: " + 
                              Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.app_name);
        Toast.makeText(this, successMessage, Toast.LENGTH_SHORT).show();
        
        // 延迟返回
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
    
    /**
     * Throws when the zip is not copied whole, so the worker reports a failure instead of success.
     */
    private void saveToDownloads(File sourceFile) throws IOException {
        // Inserts a MediaStore row in Downloads/<app_name> and then streams the zip bytes into it.
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Files.FileColumns.DISPLAY_NAME, sourceFile.getName());
            contentValues.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/zip");
            contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.app_name));

            Uri externalContentUri = MediaStore.Files.getContentUri("external_primary");
            Uri contentUri = getContentResolver().insert(externalContentUri, contentValues);

            // A null row URI or null output stream falls through to the throw below. Exceptions
            // are caught, logged and turned into the same IOException.
            if (contentUri != null) {
                try (InputStream inputStream = new FileInputStream(sourceFile);
                     OutputStream outputStream = getContentResolver().openOutputStream(contentUri)) {
                
                    if (outputStream != null) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                        // The only normal exit. try-with-resources closes both streams before
                        // returning.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DocumentCompress", "保存文件失败", e);
        }
        throw new IOException("保存到下载目录失败");
    }
    
    /**
     * Same control reset as resetControls, plus a toast with the failure message.
     */
    private void showCompressFailure(String errorMessage) {
        pbProgress.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        btnSelectDocuments.setEnabled(true);
        btnCompress.setEnabled(!selectedUris.isEmpty());
        btnCancel.setEnabled(false);
        Toast.makeText(this, "压缩失败：" + errorMessage, Toast.LENGTH_SHORT).show();
    }
    
    // 请求存储权限
    private void requestStoragePermission() {
        String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // The result is delivered to onRequestPermissionsResult with this code.
        ActivityCompat.requestPermissions(this, permissions, 1001);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 确保在Activity销毁时清理线程
        if (compressThread != null && compressThread.isAlive()) {
            compressThread.interrupt();
        }
    }
}
