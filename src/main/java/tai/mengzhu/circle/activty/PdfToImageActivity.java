/*
 * Converts a PDF picked through the system chooser into one PNG per page in app-specific external
 * Pictures storage, and can later copy those PNGs into the shared gallery through MediaStore.
 * onActivityResult passes the chosen Uri to convertPdfToImages, which renders pages on a plain
 * Thread with PdfRenderer and posts progress and outcome back through runOnUiThread. imageFiles is
 * shared by that thread and the save path: each conversion clears it and adds one file per page.
 * The converting flag blocks a second conversion until success or resetProgressUi clears it. A
 * save that lacks the legacy storage permission resumes from onRequestPermissionsResult.
 */
package tai.mengzhu.circle.activty;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tai.mengzhu.circle.ad.BaseActivity;

public class PdfToImageActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.tv_select_pdf)
    TextView tvSelectPdf;
    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.btn_save)
    Button btnSave;

    /**
     * Uri from the latest successful pick.
     */
    private Uri selectedPdfUri;
    /**
     * PNG files written by the latest conversion, in page order; appended from the worker thread
     * and read by the save path.
     */
    private List<File> imageFiles = new ArrayList<>();
    /**
     * Read and written only on the main thread; true from conversion start until its success or
     * failure is posted back.
     */
    private boolean converting = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf_to_image;
    }

    @Override
    protected void init() {
        topbar.setTitle("PDF转图片");
        topbar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // 初始状态
        pbProgress.setVisibility(View.GONE);
        // Progress and save stay hidden until a conversion starts or finishes.
        tvProgress.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
    }

    @OnClick
    void onSelectPdfClick() {
        // CATEGORY_OPENABLE limits the chooser to Uris that can be opened as streams, which
        // openFileDescriptor needs later; request code 1001 is matched in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择PDF文件"), 1001);
    }

    @OnClick
    void onSaveClick() {
        // Also reached after a failed conversion, because resetProgressUi does not clear
        // imageFiles but hides the button.
        if (imageFiles.isEmpty()) {
            showResultDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "没有可保存的图片");
            return;
        }

        // 检查存储权限
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1003 is matched in onRequestPermissionsResult, which calls
            // saveAllImages on grant.
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1003);
            return;
        }

        // 保存所有图片到相册
        saveAllImages();
    }

    /**
     * Copies each PNG independently, so one failure does not stop the rest. With 5 pages and 4
     * copies, the tip reports 4 and the screen closes one second later; with 0 copies it shows the
     * fail tip and stays open.
     */
    private void saveAllImages() {
        int successCount = 0;
        for (File file : imageFiles) {
            if (saveImageToGallery(file)) {
                successCount++;
            }
        }

        // Runs on the main thread, so the Handler below posts finish() to the main looper.
        if (successCount > 0) {
            showResultDialog(QMUITipDialog.Builder.ICON_TYPE_SUCCESS, "成功保存 " + successCount + " 张图片到相册");

            // 自动关闭页面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } else {
            showResultDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "保存失败");
        }
    }

    // 将图片保存到系统相册
    private boolean saveImageToGallery(File imageFile) {
        // Returns true only when a MediaStore row was created and the file bytes were copied into
        // it; every other path returns false, and any exception is logged and swallowed.
        try {
            Log.i("PdfToImageActivity", "Attempting to save image: " + imageFile.getAbsolutePath());
            Log.i("PdfToImageActivity", "Image size: " + imageFile.length() + " bytes");

            // 检查文件是否存在且可读
            if (!imageFile.exists() || !imageFile.canRead()) {
                Log.e("PdfToImageActivity", "Image file does not exist or is not readable");
                return false;
            }

            // These are the raw MediaStore column names for display name, MIME type, description
            // and relative path. relative_path exists only on Android 10 and later; earlier ones
            // reject an insert that names it.
            ContentValues values = new ContentValues();
            values.put("_display_name", imageFile.getName());
            values.put("mime_type", "image/png");
            values.put("description", "PDF转换的图片");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put("relative_path", Environment.DIRECTORY_PICTURES + File.separator + "PDF转图片");
            }

            // 插入图片到MediaStore
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the provider refuses the row; nothing has been written yet,
            // so there is nothing to clean up.
            if (uri == null) {
                Log.e("PdfToImageActivity", "Failed to create MediaStore entry");
                return false;
            }

            if (copyFileToUri(imageFile, uri)) {
                // The scan is given the private source path and PNG type, not the MediaStore Uri;
                // its callback only logs.
                Log.i("PdfToImageActivity", "Image saved to MediaStore: " + uri.toString());

                // 通知系统图片已添加
                MediaScannerConnection.scanFile(this,
                        new String[] { imageFile.getAbsolutePath() },
                        new String[] { "image/png" },
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri newUri) {
                                Log.i("PdfToImageActivity", "Media scanner completed for: " + path);
                            }
                        });
                return true;
            }

            // 复制失败时删除空条目
            Log.e("PdfToImageActivity", "Failed to copy file to MediaStore");
            // Removes the row created above so a failed copy leaves no empty gallery entry.
            getContentResolver().delete(uri, null, null);
            return false;
        } catch (Exception e) {
            Log.e("PdfToImageActivity", "Error saving image to gallery", e);
            return false;
        }
    }

    /**
     * try-with-resources closes both streams on every path; a null output stream or any exception
     * yields false.
     */
    private boolean copyFileToUri(File sourceFile, Uri destUri) {
        try (FileInputStream in = new FileInputStream(sourceFile);
             OutputStream out = getContentResolver().openOutputStream(destUri)) {
            if (out == null) {
                return false;
            }

            byte[] buffer = new byte[8192];
            int bytesRead;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }

            out.flush();
            return true;
        } catch (Exception e) {
            Log.e("PdfToImageActivity", "Error copying file to Uri: " + e.getMessage());
            return false;
        }
    }

    // 显示结果对话框
    private void showResultDialog(int type, String message) {
        // A conversion that ends after the screen closed shows nothing on its dead window.
        if (isDestroyed()) {
            return;
        }
        // Tips from this method close after 1.5 seconds, not the 1 second used by the image
        // compress screen.
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(type);
        builder.setTipWord(message);
        final QMUITipDialog dialog = builder.create();
        dialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 1500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 1003 is handled; an empty grantResults, as after an interrupted request,
        // counts as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1003) { // 存储权限请求
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，可以保存图片
                saveAllImages(); // 调用保存方法
            } else {
                // 权限被拒绝
                showResultDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "需要存储权限才能保存图片");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK or CANCELED is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001 && data != null) {
                selectedPdfUri = data.getData();
                if (selectedPdfUri != null) {
                    convertPdfToImages(selectedPdfUri);
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the chooser only shows an info tip; earlier results in imageFiles are
            // kept.
            if (requestCode == 1001) {
                showResultDialog(QMUITipDialog.Builder.ICON_TYPE_INFO, "已取消文件选择");
            }
        }
    }

    private void convertPdfToImages(final Uri pdfUri) {
        // A pick that arrives during a conversion is dropped, though selectedPdfUri has already
        // been replaced.
        if (converting)
            return;
        converting = true;

        // 显示进度
        pbProgress.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.VISIBLE);
        tvProgress.setText("正在转换...");
        btnSave.setVisibility(View.GONE);

        // 清空之前的图片文件
        imageFiles.clear();

        // Everything inside run executes off the main thread, so every view change is posted back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取 PDF 文件描述符
                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(pdfUri, "r");
                    // openFileDescriptor normally throws rather than returning null for a bad Uri;
                    // either way the UI is reset and converting cleared.
                    if (pfd == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResultDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "无法打开PDF文件");
                                resetProgressUi();
                            }
                        });
                        return;
                    }

                    // 使用 Android 内置 PdfRenderer
                    PdfRenderer renderer = new PdfRenderer(pfd);
                    // Zero pages skip the loop and still report success, leaving imageFiles empty,
                    // so a save click shows the nothing-to-save tip.
                    int pageCount = renderer.getPageCount();

                    // 创建输出目录
                    File outputDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PDF转图片");
                    if (!outputDir.exists()) {
                        outputDir.mkdirs();
                    }

                    // 转换每一页
                    for (int i = 0; i < pageCount; i++) {
                        // Each page is rendered at its PdfRenderer width and height in points,
                        // 1/72 inch each, so an A4 page becomes about 595×842 pixels, roughly 2 MB
                        // in ARGB_8888.
                        final int currentPage = i + 1;

                        // 更新进度
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Integer percentage of pages started: page 3 of 8 gives 300 / 8 =
                                // 37.
                                int progress = (currentPage * 100) / pageCount;
                                pbProgress.setProgress(progress);
                                tvProgress.setText("转换第 " + currentPage + " 页，共 " + pageCount + " 页");
                            }
                        });

                        // 打开页面
                        PdfRenderer.Page page = renderer.openPage(i);

                        // 创建 Bitmap
                        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);

                        // 渲染页面到 Bitmap
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                        // 保存为 PNG
                        String fileName = "pdf_page_" + currentPage + ".png";
                        // File names depend only on page number, so a new conversion overwrites
                        // same-numbered pages from an earlier one.
                        File imageFile = new File(outputDir, fileName);
                        // PdfRenderer draws onto the fresh, transparent bitmap without filling a
                        // background, so blank areas stay transparent in the PNG.
                        saveBitmapAsPng(bitmap, imageFile);
                        // Added only after the write returned; a throw skips this and goes to the
                        // catch block.
                        imageFiles.add(imageFile);

                        // 关闭页面
                        page.close();
                        bitmap.recycle();
                    }

                    // 关闭渲染器
                    renderer.close();
                    // Both are closed only on the success path.
                    pfd.close();

                    // 转换完成
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pbProgress.setVisibility(View.GONE);
                            tvProgress.setVisibility(View.GONE);
                            btnSave.setVisibility(View.VISIBLE);
                            showResultDialog(QMUITipDialog.Builder.ICON_TYPE_SUCCESS, "PDF转换成功");
                            converting = false;
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, including a corrupt or password-protected PDF, lands here;
                    // pages already written stay in imageFiles, but the save button is hidden.
                    Log.e("PdfToImageActivity", "Error converting PDF", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showResultDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, "转换失败: " + e.getMessage());
                            resetProgressUi();
                        }
                    });
                }
            }
        }).start();
    }

    // 将 Bitmap 保存为 PNG 文件
    private void saveBitmapAsPng(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();
    }

    // 重置进度界面
    private void resetProgressUi() {
        // Shared by both failure paths; it also clears converting so a new pick can start a
        // conversion.
        pbProgress.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
        converting = false;
    }
}
